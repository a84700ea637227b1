/** Stand-in for TUIKit's MessageInfoUtil: builds outgoing MessageInfos (text, image, video, file) and turns IM messages into MessageInfos. */
package com.tencent.qcloud.tim.uikit.modules.message;

import android.net.Uri;

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;

import java.io.File;
import java.util.List;

public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        return outgoing(mm().createTextMessage(text));
    }

    public static MessageInfo buildTextAtMessage(List<String> atUserList, String text) {
        return outgoing(mm().createTextAtMessage(text, atUserList));
    }

    /** The image as picked (the stand-in does not compress). */
    public static MessageInfo buildImageMessage(Uri uri, boolean compressed) {
        return outgoing(mm().createImageMessage(FileUtil.getPathFromUri(uri)));
    }

    /** duration in milliseconds. */
    public static MessageInfo buildVideoMessage(String imgPath, String videoPath, int width, int height, long duration) {
        return outgoing(mm().createVideoMessage(videoPath, "mp4", (int) (duration / 1000), imgPath));
    }

    public static MessageInfo buildFileMessage(Uri uri) {
        String path = FileUtil.getPathFromUri(uri);
        return outgoing(mm().createFileMessage(path, new File(path).getName()));
    }

    /** A received or listed message: a chat controller's own MessageInfo for it first, else the built-in one. */
    public static MessageInfo convertTIMMessage(V2TIMMessage msg) {
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            for (TUIChatControllerListener l : TUIKitListenerManager.getInstance().getChatListeners()) {
                MessageInfo info = l.createCommonInfoFromTimMessage(msg);
                if (info == null) continue;
                int type = info.getMsgType();
                fromTimMessage(info, msg).setMsgType(type);
                return info;
            }
        }
        return fromTimMessage(new MessageInfo(), msg);
    }

    /** Fills info from msg: type, status, sender, summary and the local path of its image, video or file. */
    public static MessageInfo fromTimMessage(MessageInfo info, V2TIMMessage msg) {
        info.setTimMessage(msg);
        info.setFromUser(msg.getSender());
        boolean self = msg.getSender() == null || msg.isSelf(); // not sent yet: one's own
        info.setSelf(self);
        info.setGroup(msg.getGroupID() != null);
        info.setMsgTime(msg.getTimestamp());
        int status = msg.getStatus();
        info.setStatus(status == V2TIMMessage.V2TIM_MSG_STATUS_SENDING ? MessageInfo.MSG_STATUS_SENDING
                : status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL ? MessageInfo.MSG_STATUS_SEND_FAIL
                : status == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED ? MessageInfo.MSG_STATUS_REVOKE
                : MessageInfo.MSG_STATUS_SEND_SUCCESS);
        switch (msg.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
                info.setExtra(msg.getTextElem().getText());
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                info.setMsgType(MessageInfo.MSG_TYPE_IMAGE);
                info.setDataPath(msg.getImageElem().getPath());
                info.setExtra("[图片]");
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                info.setMsgType(MessageInfo.MSG_TYPE_VIDEO);
                info.setDataPath(msg.getVideoElem().getSnapshotPath());
                info.setExtra("[视频]");
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                info.setMsgType(MessageInfo.MSG_TYPE_FILE);
                info.setExtra("[文件]");
                if (self) {
                    info.setDataPath(msg.getFileElem().getPath());
                } else {
                    File local = new File(new File(TUIKit.getAppContext().getCacheDir(), "file"), msg.getMsgID() + "_" + msg.getFileElem().getFileName());
                    info.setDataPath(local.getAbsolutePath());
                    if (info.getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS) {
                        info.setStatus(local.exists() ? MessageInfo.MSG_STATUS_DOWNLOADED : MessageInfo.MSG_STATUS_UN_DOWNLOAD);
                    }
                }
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS:
                info.setMsgType(MessageInfo.MSG_TYPE_TIPS);
                info.setExtra(tipsText(msg.getGroupTipsElem()));
                break;
            // Sound, face, location and other element types also land here as custom rows, where
            // TUIKit gives them types of their own.
            default:
                info.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
                String desc = msg.getCustomElem() == null ? null : msg.getCustomElem().getDescription();
                info.setExtra(desc == null ? "[自定义消息]" : desc);
        }
        return info;
    }

    private static String tipsText(V2TIMGroupTipsElem tips) {
        StringBuilder names = new StringBuilder();
        for (V2TIMGroupMemberInfo m : tips.getMemberList()) {
            if (names.length() > 0) names.append("，");
            names.append(m.getNickName() == null || m.getNickName().isEmpty() ? m.getUserID() : m.getNickName());
        }
        switch (tips.getType()) {
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN: return names + "加入群组";
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_QUIT: return names + "退出群组";
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED: return names + "被踢出群组";
            // Only join, quit and kick are named here; TUIKit also words other events, such as
            // invites, admin changes and group info changes.
            default: return "群资料已变更";
        }
    }

    private static MessageInfo outgoing(V2TIMMessage msg) {
        MessageInfo info = fromTimMessage(new MessageInfo(), msg);
        info.setFromUser(V2TIMManager.getInstance().getLoginUser());
        info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        return info;
    }

    private static V2TIMMessageManager mm() {
        return V2TIMManager.getMessageManager();
    }
}
