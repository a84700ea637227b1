/*
 * Request body for the page shown at one course time in a room, with the session token; all fields
 * are set in the constructor only.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

/**
 * 取某一课程时间点（毫秒）所在的课件页。
 */
public class GetPage {
    private long lSequence;
    private long iRoomId;
    private String token;

    public GetPage(long lSequence, long iRoomId, String token) {
        this.lSequence = lSequence;
        this.iRoomId = iRoomId;
        this.token = token;
    }
}
