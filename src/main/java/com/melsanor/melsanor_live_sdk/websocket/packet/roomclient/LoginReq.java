/*
 * Room login body holding only the session token, which is set once in the constructor.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 内链登录：会话 token。
 */
public class LoginReq {
    private String sToken;

    public LoginReq(String sToken) {
        this.sToken = sToken;
    }
}
