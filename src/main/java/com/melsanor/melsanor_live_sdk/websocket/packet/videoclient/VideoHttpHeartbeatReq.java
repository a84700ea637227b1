/*
 * Heartbeat body with the room, the token and a playing flag; bPlaying uses 0 for playing, the
 * reverse of the usual boolean-as-int convention.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

/**
 * 点播心跳：bPlaying 0 播放中，1 未播放。
 */
public class VideoHttpHeartbeatReq {
    private long iRoomId;
    private String token;
    private int bPlaying;

    public VideoHttpHeartbeatReq(long iRoomId, String token, int bPlaying) {
        this.iRoomId = iRoomId;
        this.token = token;
        this.bPlaying = bPlaying;
    }
}
