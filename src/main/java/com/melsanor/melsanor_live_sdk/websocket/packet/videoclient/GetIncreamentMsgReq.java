/*
 * Request body for a window of signals: lSequence 60000 with iDuration 30 asks for the span from
 * 60000 to 90000 ms, because the duration is in seconds.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

/**
 * 取从 lSequence（毫秒）起 iDuration 秒内的课件信令。
 */
public class GetIncreamentMsgReq {
    private long lSequence;
    private int iDuration;
    private long iRoomId;
    private String token;

    public GetIncreamentMsgReq(long lSequence, int iDuration, long iRoomId, String token) {
        this.lSequence = lSequence;
        this.iDuration = iDuration;
        this.iRoomId = iRoomId;
        this.token = token;
    }
}
