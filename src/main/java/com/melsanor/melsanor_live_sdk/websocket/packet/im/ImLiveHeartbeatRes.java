package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

/**
 * IM 心跳响应（cmd 1）。
 */
public class ImLiveHeartbeatRes extends ImLiveBaseResponse<Object> {
}
