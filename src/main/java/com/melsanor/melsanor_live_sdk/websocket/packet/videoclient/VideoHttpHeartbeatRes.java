/*
 * Heartbeat reply that reuses the room HeartBeat type, so the user count is read through
 * getHeartBeat().getiUserCount().
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.HeartBeat;

/**
 * 点播心跳响应。
 */
public class VideoHttpHeartbeatRes extends BaseVideoHttpRes {
    private HeartBeat heartBeat;

    public HeartBeat getHeartBeat() { return heartBeat; }
}
