/**
 * Stand-in for Tencent's IM cloud, which the served imsdk reaches through native code: the in-memory store behind
 * V2TIMManager and its managers (accounts, profiles, groups and members, each user's conversations and messages),
 * and the hooks a run or a test calls for what other people do: seed users and groups, deliver their messages
 * (receiveC2CMessage / receiveGroupMessage), read receipts, kicks, bans, dismissals, forced offline.
 * Callbacks and listeners are told on the main thread, as the SDK does.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IMHost {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_MUTED = 10017;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_MSG_NOT_FOUND = 10030;
    static final int ERR_REVOKE_TIME_LIMIT = 20016;
    /**
     * Fixed here; in the cloud the revoke window defaults to two minutes and can be changed in the
     * IM console.
     */
    static final long REVOKE_LIMIT_SECONDS = 120;
    static final int MEMBER_PAGE = 20;

    static String loginUser = "";
    static int loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
    static V2TIMSDKListener sdkListener;
    static V2TIMGroupListener groupListener;
    static V2TIMConversationListener conversationListener;
    static final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    static final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    static final Map<String, V2TIMGroupInfo> groups = new LinkedHashMap<>();
    /** user id -> conversation id ("c2c_<peer>" / "group_<id>") -> that user's conversation */
    static final Map<String, Map<String, V2TIMConversation>> views = new HashMap<>();
    private static long clockOffset;
    private static long lastMsgID;
    private static long lastC2CSeq;

    private IMHost() {
    }

    // ---- hooks for a run or a test: what the other people and the cloud do ----

    /** Forgets every account, group, message and listener; logged out. */
    public static void reset() {
        loginUser = "";
        loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
        sdkListener = null;
        groupListener = null;
        conversationListener = null;
        msgListeners.clear();
        users.clear();
        groups.clear();
        views.clear();
        clockOffset = 0;
    }

    /** Time passes in the cloud (what it stamps and checks, e.g. the revoke limit). */
    public static void passTime(long seconds) {
        clockOffset += seconds;
    }

    public static void addUser(String userID, String nickName, String faceUrl, String selfSignature) {
        V2TIMUserFullInfo u = profile(userID);
        u.nickName = nickName;
        u.faceUrl = faceUrl;
        u.selfSignature = selfSignature;
    }

    /** Seeds a group with its members (no tips, no events), unless it is there; true when it was new. */
    public static boolean addGroup(String groupID, String groupName, String faceUrl, String... memberIDs) {
        if (groups.containsKey(groupID)) return false;
        V2TIMGroupInfo g = new V2TIMGroupInfo();
        g.groupID = groupID;
        g.groupName = groupName;
        g.faceUrl = faceUrl;
        g.members.addAll(Arrays.asList(memberIDs));
        groups.put(groupID, g);
        return true;
    }

    /** userID joins: a join tip in the group, onMemberEnter for the logged-in member. */
    public static void addGroupMember(String groupID, String userID) {
        V2TIMGroupInfo g = groups.get(groupID);
        if (g == null || g.members.contains(userID)) return;
        g.members.add(userID);
        tips(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN, userID, userID);
        if (isMember(g)) {
            post(() -> { if (groupListener != null) groupListener.onMemberEnter(groupID, Collections.singletonList(member(userID))); });
        }
    }

    /** opUserID removes userID: a kick tip, onMemberKicked for the logged-in member (also when it is the one kicked). */
    public static void kickGroupMember(String groupID, String opUserID, String userID) {
        V2TIMGroupInfo g = groups.get(groupID);
        if (g == null || !g.members.contains(userID)) return;
        boolean told = isMember(g);
        tips(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED, opUserID, userID);
        g.members.remove(userID);
        if (told) {
            post(() -> { if (groupListener != null) groupListener.onMemberKicked(groupID, member(opUserID), Collections.singletonList(member(userID))); });
        }
    }

    /** An admin forbids userID to speak in the group (or lets them speak again). */
    public static void muteGroupMember(String groupID, String userID, boolean muted) {
        V2TIMGroupInfo g = groups.get(groupID);
        if (g == null) return;
        if (muted) g.muted.add(userID);
        else g.muted.remove(userID);
    }

    /** The group ends: its conversations go, onGroupDismissed for the logged-in member. */
    public static void dismissGroup(String groupID, String opUserID) {
        V2TIMGroupInfo g = groups.remove(groupID);
        if (g == null) return;
        for (String m : g.members) {
            Map<String, V2TIMConversation> v = views.get(m);
            if (v != null) v.remove("group_" + groupID);
        }
        if (isMember(g)) {
            post(() -> { if (groupListener != null) groupListener.onGroupDismissed(groupID, member(opUserID)); });
        }
    }

    /** A C2C message from fromUserID to toUserID (e.g. a teacher's reply or a pushed custom message). */
    public static V2TIMMessage receiveC2CMessage(String fromUserID, String toUserID, V2TIMMessage msg) {
        msg.receiver = toUserID;
        msg.groupID = null;
        stamp(msg, fromUserID);
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        store(msg);
        return msg;
    }

    /** A group message from fromUserID; atUserIDs are the members it mentions. */
    public static V2TIMMessage receiveGroupMessage(String fromUserID, String groupID, V2TIMMessage msg, String... atUserIDs) {
        msg.receiver = null;
        msg.groupID = groupID;
        msg.groupAtUserList = atUserIDs.length == 0 ? null : Arrays.asList(atUserIDs);
        stamp(msg, fromUserID);
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        store(msg);
        return msg;
    }

    /** userID has read the logged-in user's messages: they turn peer-read, a read receipt goes to the listeners. */
    public static void peerRead(String userID) {
        V2TIMConversation c = view(loginUser, "c2c_" + userID, false);
        if (c == null) return;
        for (V2TIMMessage m : c.messages) if (m.isSelf()) m.peerRead = true;
        V2TIMMessageReceipt r = new V2TIMMessageReceipt();
        r.userID = userID;
        r.timestamp = now();
        post(() -> { for (V2TIMAdvancedMsgListener l : msgListeners) l.onRecvC2CReadReceipt(Collections.singletonList(r)); });
    }

    /** The account logged in elsewhere: logged out here, the SDK listener is told. */
    public static void kickOffline() {
        if (loginOut()) post(() -> { if (sdkListener != null) sdkListener.onKickedOffline(); });
    }

    /** The account's sig expired: logged out, the SDK listener is told. */
    public static void expireUserSig() {
        if (loginOut()) post(() -> { if (sdkListener != null) sdkListener.onUserSigExpired(); });
    }

    // ---- the SDK side ----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    static void done(V2TIMCallback cb, int code) {
        post(() -> {
            if (cb == null) return;
            if (code == 0) cb.onSuccess();
            else cb.onError(code, desc(code));
        });
    }

    static <T> void done(V2TIMValueCallback<T> cb, int code, T value) {
        post(() -> {
            if (cb == null) return;
            if (code == 0) cb.onSuccess(value);
            else cb.onError(code, desc(code));
        });
    }

    static String desc(int code) {
        switch (code) {
            case ERR_NOT_LOGGED_IN: return "not logged in";
            case ERR_NOT_MEMBER: return "not a member of the group";
            case ERR_MUTED: return "muted in the group";
            case ERR_GROUP_NOT_FOUND: return "group not found";
            case ERR_MSG_NOT_FOUND: return "message not found";
            case ERR_REVOKE_TIME_LIMIT: return "revoke time limit exceeded";
            default: return "invalid parameters";
        }
    }

    static boolean loggedIn() {
        return loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    private static boolean loginOut() {
        if (!loggedIn()) return false;
        loginUser = "";
        loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
        return true;
    }

    static boolean isMember(V2TIMGroupInfo g) {
        return loggedIn() && g.members.contains(loginUser);
    }

    static V2TIMUserFullInfo profile(String userID) {
        V2TIMUserFullInfo u = users.get(userID);
        if (u == null) {
            u = new V2TIMUserFullInfo();
            u.userID = userID;
            users.put(userID, u);
        }
        return u;
    }

    static V2TIMGroupMemberFullInfo member(String userID) {
        V2TIMUserFullInfo u = profile(userID);
        V2TIMGroupMemberFullInfo m = new V2TIMGroupMemberFullInfo();
        m.userID = userID;
        m.nickName = u.nickName;
        m.faceUrl = u.faceUrl;
        m.nameCard = "";
        return m;
    }

    static V2TIMMessage newMessage(int elemType) {
        V2TIMMessage m = new V2TIMMessage();
        m.msgID = "msg-" + (++lastMsgID);
        m.elemType = elemType;
        return m;
    }

    static String conversationID(V2TIMMessage m, String owner) {
        if (m.groupID != null) return "group_" + m.groupID;
        return "c2c_" + (owner.equals(m.sender) ? m.receiver : m.sender);
    }

    static V2TIMConversation view(String owner, String conversationID, boolean create) {
        Map<String, V2TIMConversation> v = views.get(owner);
        if (v == null) {
            if (!create) return null;
            views.put(owner, v = new LinkedHashMap<>());
        }
        V2TIMConversation c = v.get(conversationID);
        if (c == null && create) {
            c = new V2TIMConversation();
            c.conversationID = conversationID;
            boolean group = conversationID.startsWith("group_");
            c.type = group ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C;
            if (group) c.groupID = conversationID.substring(6);
            else c.userID = conversationID.substring(4);
            v.put(conversationID, c);
        }
        return c;
    }

    private static void stamp(V2TIMMessage msg, String sender) {
        V2TIMUserFullInfo u = profile(sender);
        msg.sender = sender;
        msg.nickName = u.nickName;
        msg.faceUrl = u.faceUrl;
        msg.timestamp = now();
        V2TIMGroupInfo g = msg.groupID == null ? null : groups.get(msg.groupID);
        msg.seq = g != null ? ++g.lastSeq : ++lastC2CSeq;
    }

    static void tips(V2TIMGroupInfo g, int type, String opUserID, String userID) {
        V2TIMMessage m = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS);
        V2TIMGroupTipsElem t = new V2TIMGroupTipsElem();
        t.type = type;
        t.opMember = member(opUserID);
        t.memberList.add(member(userID));
        m.groupTipsElem = t;
        m.groupID = g.groupID;
        stamp(m, opUserID);
        m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        store(m);
    }

    /** Files msg in the conversations of its sender and receivers; the logged-in user's listeners are told. */
    static void store(V2TIMMessage msg) {
        Set<String> owners = new LinkedHashSet<>();
        if (msg.groupID != null) {
            V2TIMGroupInfo g = groups.get(msg.groupID);
            if (g != null) owners.addAll(g.members);
        } else {
            owners.add(msg.sender);
            owners.add(msg.receiver);
        }
        for (String owner : owners) {
            String id = conversationID(msg, owner);
            boolean isNew = view(owner, id, false) == null;
            V2TIMConversation c = view(owner, id, true);
            c.messages.add(msg);
            c.lastMessage = msg;
            boolean incoming = !owner.equals(msg.sender);
            if (incoming && msg.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS) c.unreadCount++;
            if (incoming && msg.groupAtUserList != null && msg.groupAtUserList.contains(owner)) {
                V2TIMGroupAtInfo at = new V2TIMGroupAtInfo();
                at.seq = msg.seq;
                at.atType = V2TIMGroupAtInfo.V2TIM_AT_ME;
                c.groupAtInfoList.add(at);
            }
            if (owner.equals(loginUser) && loggedIn()) {
                changed(c, isNew);
                boolean tip = msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS;
                if (incoming || tip) post(() -> { for (V2TIMAdvancedMsgListener l : msgListeners) l.onRecvNewMessage(msg); });
            }
        }
    }

    static void changed(V2TIMConversation c, boolean isNew) {
        post(() -> {
            if (conversationListener == null) return;
            if (isNew) conversationListener.onNewConversation(Collections.singletonList(c));
            else conversationListener.onConversationChanged(Collections.singletonList(c));
        });
    }

    static String send(V2TIMMessage msg, String receiver, String groupID, V2TIMSendCallback<V2TIMMessage> cb) {
        V2TIMGroupInfo g = TextUtils.isEmpty(groupID) ? null : groups.get(groupID);
        int code = 0;
        if (!loggedIn()) code = ERR_NOT_LOGGED_IN;
        else if (TextUtils.isEmpty(receiver) == TextUtils.isEmpty(groupID)) code = ERR_INVALID_PARAMETERS;
        else if (!TextUtils.isEmpty(groupID) && g == null) code = ERR_GROUP_NOT_FOUND;
        else if (g != null && !g.members.contains(loginUser)) code = ERR_NOT_MEMBER;
        else if (g != null && g.muted.contains(loginUser)) code = ERR_MUTED;
        if (code != 0) {
            msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            done(cb, code, null);
            return msg.msgID;
        }
        msg.receiver = g == null ? receiver : null;
        msg.groupID = g == null ? null : groupID;
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        stamp(msg, loginUser);
        store(msg);
        post(() -> {
            msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            if (cb == null) return;
            cb.onProgress(100);
            cb.onSuccess(msg);
        });
        return msg.msgID;
    }

    static void revoke(V2TIMMessage msg, V2TIMCallback cb) {
        V2TIMConversation c = msg == null || !loggedIn() ? null : view(loginUser, conversationID(msg, loginUser), false);
        int code = 0;
        if (!loggedIn()) code = ERR_NOT_LOGGED_IN;
        else if (c == null || !c.messages.contains(msg)) code = ERR_MSG_NOT_FOUND;
        else if (!msg.isSelf()) code = ERR_INVALID_PARAMETERS;
        else if (now() - msg.timestamp > REVOKE_LIMIT_SECONDS) code = ERR_REVOKE_TIME_LIMIT;
        done(cb, code);
        if (code != 0) return;
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
        post(() -> { for (V2TIMAdvancedMsgListener l : msgListeners) l.onRecvMessageRevoked(msg.msgID); });
        changed(c, false);
    }

    /** The logged-in user has read a conversation: no unread, no @ infos, the peer's messages read. */
    static void markRead(String conversationID, V2TIMCallback cb) {
        V2TIMConversation c = loggedIn() ? view(loginUser, conversationID, false) : null;
        if (c != null) {
            c.unreadCount = 0;
            c.groupAtInfoList.clear();
            for (V2TIMMessage m : c.messages) if (!m.isSelf()) m.peerRead = true;
            changed(c, false);
        }
        done(cb, loggedIn() ? 0 : ERR_NOT_LOGGED_IN);
    }

    static void history(String conversationID, int count, V2TIMMessage last, V2TIMValueCallback<List<V2TIMMessage>> cb) {
        if (!loggedIn()) {
            done(cb, ERR_NOT_LOGGED_IN, null);
            return;
        }
        V2TIMConversation c = view(loginUser, conversationID, false);
        List<V2TIMMessage> all = c == null ? Collections.<V2TIMMessage>emptyList() : c.messages;
        int end = last == null ? all.size() : Math.max(0, all.indexOf(last));
        List<V2TIMMessage> page = new ArrayList<>(all.subList(Math.max(0, end - count), end));
        Collections.reverse(page);
        done(cb, 0, page);
    }
}
