/** Stand-in for Tencent IM's V2TIMConversation: one user's view of a C2C or group chat (unread, last message, @ infos). */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    String conversationID;
    int type;
    String userID;
    String groupID;
    int unreadCount;
    V2TIMMessage lastMessage;
    List<V2TIMGroupAtInfo> groupAtInfoList = new ArrayList<>();
    transient List<V2TIMMessage> messages = new ArrayList<>();
    transient long lastSeq;

    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /**
     * The SDK gives a group's name else its ID, and for C2C a friend remark, nickname, then user
     * ID; this stub has no remarks and gives the group ID only for an unknown group.
     */
    public String getShowName() {
        if (type == V2TIM_GROUP) {
            V2TIMGroupInfo g = IMHost.groups.get(groupID);
            return g == null ? groupID : g.groupName;
        }
        String nick = IMHost.profile(userID).nickName;
        return nick == null || nick.isEmpty() ? userID : nick;
    }

    public String getFaceUrl() {
        if (type == V2TIM_GROUP) {
            V2TIMGroupInfo g = IMHost.groups.get(groupID);
            return g == null ? null : g.faceUrl;
        }
        return IMHost.profile(userID).faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }

    /** What the SDK hands out: a fresh object per query, not the live store entry. */
    V2TIMConversation snapshot() {
        V2TIMConversation c = new V2TIMConversation();
        c.conversationID = conversationID;
        c.type = type;
        c.userID = userID;
        c.groupID = groupID;
        c.unreadCount = unreadCount;
        c.lastMessage = lastMessage;
        c.groupAtInfoList = new ArrayList<>(groupAtInfoList);
        return c;
    }
}
