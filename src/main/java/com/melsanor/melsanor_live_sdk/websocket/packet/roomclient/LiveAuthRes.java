package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * /auth 响应：rs 0 成功，addr 为 websocket 地址（不含协议），token 为直播 token。
 */
public class LiveAuthRes {
    private int rs;
    private String error;
    private String addr;
    private String token;

    public int getRs() { return rs; }
    public String getError() { return error; }
    public String getAddr() { return addr; }
    public String getToken() { return token; }
}
