/** Stand-in for Tencent IM's V2TIMManager (served imsdk needs native libraries and the cloud): init, login state, profiles and groups of the in-memory IM (IMHost). */
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGES = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATIONS = new V2TIMConversationManager();
    private static final V2TIMGroupManager GROUPS = new V2TIMGroupManager();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGES;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATIONS;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUPS;
    }

    /**
     * This stub ignores context, sdkAppID and config and always returns true; the real SDK uses
     * them to set itself up and can fail.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        IMHost.sdkListener = listener;
        return true;
    }

    /** Logs in at once on a non-empty id and sig (the stand-in cannot check a sig); LOGINING until the callback. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            IMHost.done(callback, IMHost.ERR_INVALID_PARAMETERS);
            return;
        }
        IMHost.loginStatus = V2TIM_STATUS_LOGINING;
        IMHost.post(() -> {
            IMHost.loginUser = userID;
            IMHost.loginStatus = V2TIM_STATUS_LOGINED;
            IMHost.profile(userID);
            if (callback != null) callback.onSuccess();
        });
    }

    public void logout(V2TIMCallback callback) {
        IMHost.loginUser = "";
        IMHost.loginStatus = V2TIM_STATUS_LOGOUT;
        IMHost.done(callback, 0);
    }

    public int getLoginStatus() {
        return IMHost.loginStatus;
    }

    public String getLoginUser() {
        return IMHost.loginUser;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (!IMHost.loggedIn()) {
            IMHost.done(callback, IMHost.ERR_NOT_LOGGED_IN);
            return;
        }
        V2TIMUserFullInfo self = IMHost.profile(IMHost.loginUser);
        if (info.nickName != null) self.nickName = info.nickName;
        if (info.faceUrl != null) self.faceUrl = info.faceUrl;
        if (info.selfSignature != null) self.selfSignature = info.selfSignature;
        IMHost.done(callback, 0);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        for (String id : userIDList) list.add(IMHost.profile(id));
        IMHost.done(callback, IMHost.loggedIn() ? 0 : IMHost.ERR_NOT_LOGGED_IN, list);
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        IMHost.groupListener = listener;
    }

    /** Joins the group; an unknown group (a live room) is made on the first join. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (!IMHost.loggedIn()) {
            IMHost.done(callback, IMHost.ERR_NOT_LOGGED_IN);
            return;
        }
        if (!IMHost.groups.containsKey(groupID)) IMHost.addGroup(groupID, groupID, null);
        IMHost.addGroupMember(groupID, IMHost.loginUser);
        IMHost.done(callback, 0);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        V2TIMGroupInfo g = IMHost.groups.get(groupID);
        int code = !IMHost.loggedIn() ? IMHost.ERR_NOT_LOGGED_IN : g == null ? IMHost.ERR_GROUP_NOT_FOUND
                : !g.members.contains(IMHost.loginUser) ? IMHost.ERR_NOT_MEMBER : 0;
        if (code == 0) {
            g.members.remove(IMHost.loginUser);
            IMHost.tips(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_QUIT, IMHost.loginUser, IMHost.loginUser);
        }
        IMHost.done(callback, code);
    }
}
