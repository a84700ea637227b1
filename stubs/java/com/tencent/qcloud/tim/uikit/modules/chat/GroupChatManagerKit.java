/** Stand-in for TUIKit's GroupChatManagerKit: the open group chat, and the group notices the app hands on. */
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class GroupChatManagerKit extends ChatManagerKit {
    private static final GroupChatManagerKit INSTANCE = new GroupChatManagerKit();

    public static GroupChatManagerKit getInstance() {
        return INSTANCE;
    }

    @Override
    protected boolean isGroup() {
        return true;
    }

    public void notifyJoinGroupRefused(String groupID) {
        ToastUtil.toastShortMessage("加入群组" + groupID + "的申请被拒绝");
    }

    /** A notice the server pushed to a group: shown while that group's chat is open. */
    public void notifyGroupRESTCustomSystemData(String groupID, byte[] customData) {
        ChatInfo chat = getCurrentChatInfo();
        if (chat != null && groupID.equals(chat.getId())) ToastUtil.toastShortMessage(new String(customData));
    }
}
