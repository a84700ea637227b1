/*
 * Runs the chat side of one live room over a WebSocket, exchanging JSON packets that carry a
 * numeric cmd. When the connection opens, it logs in with either a platform payload (third-party
 * auth) or the initial token. A successful login response stores the server-issued userToken,
 * which later heartbeats, sends and logout reuse, and it starts the heartbeat timer. Each incoming
 * text is parsed once to read its cmd, then parsed again into the matching packet type and passed
 * to the listener. Login failure, a kick or a room dissolve sets ended, which stops reconnects.
 */
package com.melsanor.melsanor_live_sdk.channel;

import android.content.Context;

import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.launch.LauncherMode;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.websocket.WebSocketClient;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ExpandPlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveAnnouncement;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveChatRoomDissolveNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveForbidStatus;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveHeartbeatReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveHeartbeatRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveKickOutNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveKickOutNotifyByTeacher;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveLogOutReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveLoginReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveLoginRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLivePlatformLoginReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveReceiveMsgNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveSendMsgReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveSendMsgRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveUserBatchOffline;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseRequest;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveUserInOutNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

/**
 * 直播间 IM 信道
 */

public class ImLiveChannel extends WebSocketChannel<ImLiveBaseRequest> {
    private String logTag = ImLiveChannel.class.getSimpleName();

    private ImLiveChannelListener listener;
    /**
     * Only the default constructor sets this; it is the token sent in the non-platform login
     * request.
     */
    private String initToken;
    /**
     * Null until a successful login response supplies it; heartbeat, send and logout requests all
     * carry this value.
     */
    private String userToken;
    private long liveId;
    /**
     * Once true it stays true, and canReconnect returns false from then on.
     */
    private boolean ended;
    /**
     * Stays null unless the auth result's mode is THIRD_PARTY, so isThirdPartyMode depends on this
     * field alone.
     */
    private PlatformInitParam platformParam;

    public interface ImLiveChannelListener {
        void onImLoginFailed(int code, String message);

        void onImLoginSuccess(ImLiveLoginRes.DataBean data);

        void onUserInOutNotify(ImLiveUserInOutNotify.DataBean data);

        void onKickOut(ImLiveKickOutNotify.DataBean data);

        void onKickOutByTeacher(ImLiveKickOutNotifyByTeacher.DataBean data);

        void onReceiveMsgNotify(ImLiveReceiveMsgNotify.DataBean data);

        void onChatRoomDissolve();

        void onForbidStatusNotify(ImLiveForbidStatus.DataBean data, boolean forbidAll);

        void onAnnouncementNotify(ImLiveAnnouncement.DataBean data);

        void onStateChanged(WebSocketClient.State state);

        void onUserBatchOffline(int number);

        void onSendMsgSuccess(ImLiveSendMsgRes.DataBean data);

        void onSendMsgFailed(int result, ImLiveSendMsgRes.DataBean data);
    }

    // default
    public ImLiveChannel(ImLiveChannelListener listener, Context context, String host,
            long heartBeatPeriodMillis, String initToken, long liveId) {
        super(context, heartBeatPeriodMillis);
        setHost(host);
        this.listener = listener;
        this.initToken = initToken;
        this.liveId = liveId;
    }

    // third party
    public ImLiveChannel(ImLiveChannelListener listener, Context context, String host,
            long heartbeatPeriod, AuthResult authResult, long liveId) {
        super(context, heartbeatPeriod);
        setHost(host);
        this.listener = listener;
        this.liveId = liveId;
        // The cast is only attempted for THIRD_PARTY results; for any other mode platformParam
        // stays null.
        if (authResult.getMode() == LauncherMode.THIRD_PARTY) {
            platformParam = (PlatformInitParam) authResult;
        }
    }

    @Override
    void onConnected() {
        // Chooses the login packet by mode: the ExpandPlatformInitParam subtype goes to its own
        // constructor overload, and the token login uses cmd 2, which matches the login response
        // case in onRawMessage.
        if (isThirdPartyMode()) {
            if (platformParam instanceof ExpandPlatformInitParam) {
                send(new ImLivePlatformLoginReq(80, (ExpandPlatformInitParam) platformParam));
            } else {
                send(new ImLivePlatformLoginReq(80, platformParam));
            }
        } else {
            final ImLiveLoginReq.DataBean data = new ImLiveLoginReq.DataBean();
            data.setLiveId(liveId);
            data.setUserToken(initToken);
            send(new ImLiveLoginReq(2, data));
        }
    }

    @Override
    void onStateChanged(WebSocketClient.State state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    void send(final ImLiveBaseRequest request) {
        // Requests are dropped, not queued, when the executor is unavailable or the socket is not
        // connected, so callers get no error for a lost send.
        if (isExecutorUnavailable() || !isConnected()) {
            return;
        }

        // JSON serialization and the socket write happen on the executor thread rather than the
        // caller's; an exception from handing over the task is only logged.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String message = JsonUtils.toJson(request);
                    // Reads the field once so the null check and the send use the same client
                    // reference.
                    WebSocketClient currentClient = client;
                    if (currentClient != null) {
                        currentClient.send(message);
                    }
                }
            });
        } catch (Exception e) {
            Logger2.error(logTag, e.getMessage());
        }
    }

    @Override
    void onRawMessage(String message) {
        try {
            // This first parse only needs the cmd; each handler parses the full message again into
            // its own packet class. Cmd values not listed in the switch are ignored.
            ImLiveBaseResponse response = JsonUtils.fromJson(message,
                    ImLiveBaseResponse.class);
            switch (response.getCmd()) {
                case 2: // im 登录返回
                    handleLoginResponse(message);
                    break;
                case 1: // im 心跳返回
                    handleHeartbeatResponse(message);
                    break;
                case 10: // 用户进出
                    handleUserInOut(message);
                    break;
                case 4: // 发送消息返回
                    handleSendMsgResponse(message);
                    break;
                case 5: // 接收消息通知
                    handleReceiveMsg(message);
                    break;
                case 11: // 聊天室解散
                    handleChatRoomDissolve(message);
                    break;
                case 8: // 全员禁言
                    handleForbidStatus(message, true);
                    break;
                case 14: // 个人禁言
                    handleForbidStatus(message, false);
                    break;
                case 9: // 用户被踢通知
                    handleKickOut(message);
                    break;
                case 19: // 老师踢人
                    handleKickOutByTeacher(message);
                    break;
                case 21: // 系统公告
                    handleAnnouncement(message);
                    break;
                case 12:
                    handleUserBatchOffline(message);
                default:
                    break;
            }
        } catch (Exception e) {
            // A malformed packet or a handler exception is logged here, so it never reaches the
            // socket callback.
            Logger2.error(logTag, e);
        }
    }

    @Override
    public void onHeartbeat() {
        // Relies on userToken from the login response; the heartbeat timer is started only in
        // handleLoginResponse.
        final ImLiveHeartbeatReq.DataBean data = new ImLiveHeartbeatReq.DataBean(userToken,
                liveId);
        send(new ImLiveHeartbeatReq(1, data));
    }

    private void handleHeartbeatResponse(String msg) {
        ImLiveHeartbeatRes response = JsonUtils.fromJson(msg, ImLiveHeartbeatRes.class);
        // Only result 0 counts as an acknowledgement; any other result leaves the timer without an
        // ack for this beat.
        if (response.getResult() == 0) {
            heartbeatTimer.onHeartbeatAck();
        }
    }

    private void handleLoginResponse(String msg) {
        ImLiveLoginRes response = JsonUtils.fromJson(msg, ImLiveLoginRes.class);
        int result = response.getResult();
        // On result 0 with null data, the listener is not notified and userToken stays unchanged.
        if (result == 0) {
            final ImLiveLoginRes.DataBean data = response.getData();
            if (data != null) {
                // Portraits are resolved in place before the data reaches the listener, so the
                // listener sees resolved URLs.
                resolvePortraits(data);

                userToken = data.getUserToken();
                if (listener != null) {
                    listener.onImLoginSuccess(data);
                }
            }
            // Heartbeats start only after a successful login, so onHeartbeat never runs before
            // userToken is assigned. The timer starts even when data is absent.
            heartbeatTimer.start();
        } else {
            // Set before the listener is told, so any reconnect check made from the callback
            // already sees the channel as ended.
            ended = true;
            if (listener != null) {
                // Maps known codes to fixed messages; for example, result 15 reports 签名错误, and an
                // unlisted code such as 7 reports the generic 登录失败.
                if (result == 2) {
                    listener.onImLoginFailed(result, "参数错误");
                } else if (result == 3) {
                    listener.onImLoginFailed(result, "直播间不存在");
                } else if (result == 15) {
                    listener.onImLoginFailed(result, "签名错误");
                } else if (result == 16) {
                    listener.onImLoginFailed(result, "partnerId不存在");
                } else {
                    listener.onImLoginFailed(result, "登录失败");
                }
            }
        }
    }

    private void resolvePortraits(ImLiveLoginRes.DataBean dataBean) {
        // Rewrites the user's portrait and each history message's portrait through resolveUrl; a
        // null or empty message list skips the loop.
        dataBean.setPortrait(CommonUtils2.resolveUrl(dataBean.getPortrait()));
        if (dataBean.getMessageData() != null && dataBean.getMessageData().size() != 0) {
            for (ImLiveLoginRes.DataBean.MessageDataBean messageData : dataBean.getMessageData()) {
                messageData.setPortrait(CommonUtils2.resolveUrl(messageData.getPortrait()));
            }
        }
    }

    private void handleUserInOut(String msg) {
        ImLiveUserInOutNotify response = JsonUtils.fromJson(msg,
                ImLiveUserInOutNotify.class);
        final ImLiveUserInOutNotify.DataBean data = response.getData();
        if (listener != null && data != null) {
            listener.onUserInOutNotify(data);
        }
    }

    private void handleSendMsgResponse(String msg) {
        ImLiveSendMsgRes response = JsonUtils.fromJson(msg, ImLiveSendMsgRes.class);
        if (listener != null && response != null) {
            final ImLiveSendMsgRes.DataBean data = response.getData();
            // Success needs both result 0 and data; a result of 0 with null data is reported as
            // onSendMsgFailed(0, null).
            if (response.getResult() == 0 && data != null) {
                data.setPortrait(CommonUtils2.resolveUrl(data.getPortrait()));
                listener.onSendMsgSuccess(data);
            } else {
                listener.onSendMsgFailed(response.getResult(), data);
            }
        }
    }

    private void handleReceiveMsg(String msg) {
        final ImLiveReceiveMsgNotify response = JsonUtils.fromJson(msg,
                ImLiveReceiveMsgNotify.class);
        if (response == null) {
            return;
        }

        final ImLiveReceiveMsgNotify.DataBean data = response.getData();
        if (listener != null && data != null) {
            // The portrait URL is resolved in place before the data reaches the listener.
            data.setPortrait(CommonUtils2.resolveUrl(data.getPortrait()));
            listener.onReceiveMsgNotify(data);
        }
    }

    private void handleChatRoomDissolve(String msg) {
        final ImLiveChatRoomDissolveNotify response = JsonUtils.fromJson(msg,
                ImLiveChatRoomDissolveNotify.class);
        // Only a dissolve for this channel's liveId ends it; notices for other rooms are ignored.
        if (listener != null && response.getData().getLiveId() == liveId) {
            ended = true;
            listener.onChatRoomDissolve();
        }
    }

    private void handleForbidStatus(String msg, boolean forbidAll) {
        ImLiveForbidStatus response = JsonUtils.fromJson(msg,
                ImLiveForbidStatus.class);
        final ImLiveForbidStatus.DataBean data = response.getData();
        if (listener != null && data != null) {
            // Cmd 8 and cmd 14 share this packet class; the forbidAll flag passed by onRawMessage
            // is the only thing that tells them apart.
            listener.onForbidStatusNotify(data, forbidAll);
        }
    }

    private void handleKickOut(String msg) {
        final ImLiveKickOutNotify response = JsonUtils.fromJson(msg,
                ImLiveKickOutNotify.class);
        final ImLiveKickOutNotify.DataBean data = response.getData();
        // Filtered by liveId like the dissolve notice; ended is set after the listener returns.
        if (listener != null && data != null && data.getLiveId() == liveId) {
            listener.onKickOut(data);
            ended = true;
        }
    }

    private void handleKickOutByTeacher(String msg) {
        final ImLiveKickOutNotifyByTeacher response = JsonUtils.fromJson(msg,
                ImLiveKickOutNotifyByTeacher.class);
        final ImLiveKickOutNotifyByTeacher.DataBean data = response.getData();
        // Unlike handleKickOut, there is no liveId check here; any teacher kick with data ends the
        // channel.
        if (listener != null && data != null) {
            listener.onKickOutByTeacher(data);
            ended = true;
        }
    }

    private void handleAnnouncement(String msg) {
        final ImLiveAnnouncement response = JsonUtils.fromJson(msg,
                ImLiveAnnouncement.class);
        final ImLiveAnnouncement.DataBean data = response.getData();
        if (listener != null && data != null) {
            listener.onAnnouncementNotify(data);
        }
    }

    @Override
    public boolean canReconnect() {
        // Reconnects only when the base class allows it and no terminal event has been seen.
        return super.canReconnect() && !ended;
    }

    @Override
    public void release() {
        // Logout goes first, while the base state is still intact, because send drops requests
        // when the executor is unavailable or the socket is disconnected. Clearing the listener
        // next keeps late responses from reaching it.
        sendLogout();
        listener = null;
        super.release();
    }

    private boolean isThirdPartyMode() {
        // Checks the mode again even though the constructor already filtered it, so a null or
        // non-third-party param both count as token mode.
        return platformParam != null && platformParam.getMode() == LauncherMode.THIRD_PARTY;
    }

    private void sendLogout() {
        // Third-party sessions send no logout packet; only token logins send cmd 3.
        if (!isThirdPartyMode()) {
            // 退出登录
            final ImLiveLogOutReq.DataBean data = new ImLiveLogOutReq.DataBean();
            data.setLiveId(liveId);
            data.setUserToken(userToken);
            send(new ImLiveLogOutReq(3, data));
        }
    }

    public void sendText(String msgData) {
        // Same as sendMessage with msgType 1.
        sendMessage(msgData, 1);
    }

    public void sendMessage(String msgData, int msgType) {
        // Before login succeeds, userToken is still null in this request; the outcome comes back
        // asynchronously through onSendMsgSuccess or onSendMsgFailed.
        final ImLiveSendMsgReq.DataBean data = new ImLiveSendMsgReq.DataBean();
        data.setLiveId(liveId);
        data.setMsgData(msgData);
        data.setMsgType(msgType);
        data.setUserToken(userToken);
        send(new ImLiveSendMsgReq(4, data));
    }

    private void handleUserBatchOffline(String msg) {
        final ImLiveUserBatchOffline response = JsonUtils.fromJson(msg,
                ImLiveUserBatchOffline.class);
        final ImLiveUserBatchOffline.DataBean data = response.getData();
        // Only reports counts for this room's liveId; the listener receives just the number, not
        // the data object.
        if (listener != null && data != null && data.getLiveId() == liveId) {
            listener.onUserBatchOffline(data.getNumber());
        }
    }

}
