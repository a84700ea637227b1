/*
 * Login body pairing the platform parameters with the pseudo-live parameters; both are set once in
 * the constructor and have no getters.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 伪直播登录点播：平台参数与伪直播参数。
 */
public class PseudoLoginRequest {
    private PlatformInitParam platform;
    private PseudoInitParam pseudo;

    public PseudoLoginRequest(PlatformInitParam platform, PseudoInitParam pseudo) {
        this.platform = platform;
        this.pseudo = pseudo;
    }
}
