/*
 * Room login body for third-party entry, which wraps the platform parameters in a single field
 * named platform.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 第三方平台登录点播：平台参数。
 */
public class LoginReqPlatform {
    private PlatformInitParam platform;

    public LoginReqPlatform(PlatformInitParam platform) {
        this.platform = platform;
    }
}
