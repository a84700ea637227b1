/*
 * Reports the connection state of the video socket and the IM socket through
 * WebSocketClient.State, the online user count, and the begin, pause, continue and end packets of
 * a live session. It also reports a kick-out from the video socket with its reason code, and
 * SuiTangKao notices.
 */
package com.melsanor.melsanor_live_sdk.listener;

import com.melsanor.melsanor_live_sdk.websocket.WebSocketClient;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.BeginLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ContinueLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.EndLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PauseLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.SuiTangKaoNotify;

/**
 * 直播间事件（主线程回调）。
 */
public interface OnLiveListener {
    void onVideoWebSocketStateChanged(WebSocketClient.State state);

    void onImWebSocketStateChanged(WebSocketClient.State state);

    void onUserCountChange(int count);

    void onBeginLive(BeginLive beginLive);

    void onEndLive(EndLive endLive);

    void onPauseLive(PauseLive pauseLive);

    void onContinueLive(ContinueLive continueLive);

    void onVideoKickOutNotify(int reason);

    void onReceiveSuiTangKaoNotify(SuiTangKaoNotify notify);
}
