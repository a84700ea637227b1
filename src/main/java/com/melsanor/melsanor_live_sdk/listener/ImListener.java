/*
 * Callback set for the chat-room connection: the login outcome, room-wide notices (dissolve,
 * announcement, mute status, user join and leave, kick-out, batch offline count), the result of
 * sending a message, incoming messages, and the fetched video message records.
 */
package com.melsanor.melsanor_live_sdk.listener;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveAnnouncement;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveForbidStatus;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveLoginRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveReceiveMsgNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveSendMsgRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.PullVideoMsgRecord;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveUserInOutNotify;

import java.util.List;

/**
 * 聊天室事件（主线程回调）。
 */
public interface ImListener {
    void onChatRoomDissolve();

    void onImLoginSuccess(ImLiveLoginRes.DataBean data);

    void onImLoginFailed(int code, String msg);

    /**
     * forbidAll arrives alongside the status data as a separate flag.
     */
    void onForbidStatusNotify(ImLiveForbidStatus.DataBean data, boolean forbidAll);

    void onAnnouncementNotify(ImLiveAnnouncement.DataBean data);

    void onUserInOutNotify(ImLiveUserInOutNotify.DataBean data);

    void onImKickOutNotify(int reason);

    void onSendMsgSuccess(ImLiveSendMsgRes.DataBean data);

    /**
     * A send failure carries the response data as well as the code.
     */
    void onSendMsgFailed(int code, ImLiveSendMsgRes.DataBean data);

    void onUserBatchOffline(int count);

    void onVideoMsgRecordFetch(List<PullVideoMsgRecord.MessageRecord> records);

    /**
     * A failed record fetch reports only a message, with no code, unlike the login and send
     * failures.
     */
    void onVideoMsgRecordFetchFailed(String msg);

    void onReceiveMsgNotify(ImLiveReceiveMsgNotify.DataBean data);
}
