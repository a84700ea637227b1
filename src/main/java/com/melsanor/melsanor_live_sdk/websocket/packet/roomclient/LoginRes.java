/*
 * Read-only room login reply with a result code, the user id, a session token and the room's info.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 直播间登录响应。
 */
public class LoginRes {
    private int iCode;
    private int iUserId;
    private String sToken;
    private RoomInfo roomInfo;

    public int getiCode() { return iCode; }
    public int getiUserId() { return iUserId; }
    public String getsToken() { return sToken; }
    /**
     * Null when the reply carried no roomInfo, so check it before reading status or page.
     */
    public RoomInfo getRoomInfo() { return roomInfo; }
}
