/*
 * Extends the video login reply with one extra token field, read through getToken.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

/**
 * 第三方平台点播登录响应（/video/thirdLogin）：另带之后请求使用的 token。
 */
public class ThridPartyVideoLoginRes extends VideoLoginRes {
    private String token;

    public String getToken() { return token; }
}
