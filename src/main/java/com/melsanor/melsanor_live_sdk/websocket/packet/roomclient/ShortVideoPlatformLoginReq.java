/*
 * Third-party short-video login body, shaped like ShortVideoLoginReq but with platform parameters
 * in place of the session token, set once in the constructor.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.ShortVideoLoginParam;

/**
 * 第三方平台登录短视频。
 */
public class ShortVideoPlatformLoginReq {
    private PlatformInitParam platform;
    private ShortVideoLoginParam shortVideo;

    public ShortVideoPlatformLoginReq(PlatformInitParam platform, ShortVideoLoginParam shortVideo) {
        this.platform = platform;
        this.shortVideo = shortVideo;
    }
}
