/**
 * Stand-in for TUIKit's ChatManagerKit: the open chat's messages. Loads history a page at a time, sends (the row
 * shows sending, then sent or failed), revokes, adds incoming messages, follows read receipts and revokes, and marks
 * the chat read while it is open.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ChatManagerKit extends V2TIMAdvancedMsgListener {
    private static final String TAG = "ChatManagerKit";
    private static final int PAGE = 20;
    private ChatInfo mCurrentChatInfo;
    private ChatProvider mCurrentProvider;
    private boolean mIsMore;
    private boolean mIsLoading;

    protected abstract boolean isGroup();

    public void setCurrentChatInfo(ChatInfo info) {
        mCurrentChatInfo = info;
        mCurrentProvider = new ChatProvider();
        mIsMore = true;
        mIsLoading = false;
        V2TIMManager.getMessageManager().addAdvancedMsgListener(this);
    }

    public ChatInfo getCurrentChatInfo() {
        return mCurrentChatInfo;
    }

    public void destroyChat() {
        mCurrentChatInfo = null;
        mCurrentProvider = null;
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(this);
    }

    /** The page before lastMessage (null: the newest page); the callback gets the provider. */
    public void loadChatMessages(V2TIMMessage lastMessage, IUIKitCallBack callBack) {
        ChatInfo chat = mCurrentChatInfo;
        ChatProvider provider = mCurrentProvider;
        if (chat == null || (lastMessage != null && (!mIsMore || mIsLoading))) return;
        mIsLoading = true;
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                if (chat != mCurrentChatInfo) return;
                mIsLoading = false;
                mIsMore = list.size() == PAGE;
                List<MessageInfo> infos = new ArrayList<>();
                for (V2TIMMessage m : list) if (!shows(provider, m)) infos.add(MessageInfoUtil.convertTIMMessage(m));
                Collections.reverse(infos);
                provider.addOlder(infos, lastMessage == null);
                markRead();
                if (callBack != null) callBack.onSuccess(provider);
            }

            @Override
            public void onError(int code, String desc) {
                mIsLoading = false;
                if (callBack != null) callBack.onError(TAG, code, desc);
            }
        };
        if (isGroup()) V2TIMManager.getMessageManager().getGroupHistoryMessageList(chat.getId(), PAGE, lastMessage, cb);
        else V2TIMManager.getMessageManager().getC2CHistoryMessageList(chat.getId(), PAGE, lastMessage, cb);
    }

    /** The page before the oldest row shown. */
    public void loadMore() {
        if (mCurrentProvider == null || mCurrentProvider.getDataSource().isEmpty()) return;
        loadChatMessages(mCurrentProvider.getDataSource().get(0).getTimMessage(), null);
    }

    public void sendMessage(MessageInfo info, boolean retry, IUIKitCallBack callBack) {
        ChatInfo chat = mCurrentChatInfo;
        ChatProvider provider = mCurrentProvider;
        if (info == null || chat == null) return;
        info.setGroup(isGroup());
        info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        if (retry && provider.getDataSource().contains(info)) provider.update(info);
        else provider.add(info);
        V2TIMManager.getMessageManager().sendMessage(info.getTimMessage(), isGroup() ? null : chat.getId(), isGroup() ? chat.getId() : null,
                V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage msg) {
                        info.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                        info.setMsgTime(msg.getTimestamp());
                        provider.update(info);
                        if (callBack != null) callBack.onSuccess(info);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        info.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                        provider.update(info);
                        if (callBack != null) callBack.onError(TAG, code, desc);
                    }
                });
    }

    public void revokeMessage(int position, MessageInfo info) {
        // The position argument is ignored here, and a successful revoke changes no row in this
        // stub, so the row becomes a revoke tip only when onRecvMessageRevoked arrives; TUIKit
        // turns the row into a revoke tip as soon as this call succeeds.
        V2TIMManager.getMessageManager().revokeMessage(info.getTimMessage(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage("撤回失败");
            }
        });
    }

    /** The messages of the @ infos are loaded (the whole history is in memory): the callback gets the provider. */
    public void getAtInfoChatMessages(long atInfoMsgSeq, V2TIMMessage lastMessage, IUIKitCallBack callBack) {
        // This stub ignores atInfoMsgSeq and lastMessage and loads nothing: it hands back whatever
        // rows are already held, or error code -1 when no chat is open. TUIKit fetches the history
        // around the @ message instead.
        if (mCurrentProvider == null) callBack.onError(TAG, -1, "no chat");
        else callBack.onSuccess(mCurrentProvider);
    }

    @Override
    public void onRecvNewMessage(V2TIMMessage msg) {
        if (!isCurrent(msg)) return;
        if (shows(mCurrentProvider, msg)) return;
        mCurrentProvider.add(MessageInfoUtil.convertTIMMessage(msg));
        markRead();
    }

    @Override
    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
        if (mCurrentChatInfo == null || isGroup()) return;
        for (V2TIMMessageReceipt r : receiptList) {
            // No row's peer-read flag is changed here. Because indexOf(null) is -1, update(null)
            // only redraws the whole list. TUIKit marks the chat's own sent messages as read by
            // the peer.
            if (r.getUserID().equals(mCurrentChatInfo.getId())) mCurrentProvider.update(null);
        }
    }

    @Override
    public void onRecvMessageRevoked(String msgID) {
        if (mCurrentProvider == null) return;
        for (MessageInfo info : mCurrentProvider.getDataSource()) {
            if (info.getTimMessage() != null && msgID.equals(info.getTimMessage().getMsgID())) {
                info.setStatus(MessageInfo.MSG_STATUS_REVOKE);
                mCurrentProvider.update(info);
            }
        }
    }

    /** A message that came in while its page loaded is shown once. */
    private static boolean shows(ChatProvider provider, V2TIMMessage msg) {
        for (MessageInfo shown : provider.getDataSource()) if (shown.getTimMessage() == msg) return true;
        return false;
    }

    private boolean isCurrent(V2TIMMessage msg) {
        if (mCurrentChatInfo == null) return false;
        String id = mCurrentChatInfo.getId();
        return isGroup() ? id.equals(msg.getGroupID()) : msg.getGroupID() == null && id.equals(msg.getUserID());
    }

    private void markRead() {
        if (isGroup()) V2TIMManager.getMessageManager().markGroupMessageAsRead(mCurrentChatInfo.getId(), null);
        else V2TIMManager.getMessageManager().markC2CMessageAsRead(mCurrentChatInfo.getId(), null);
    }
}
