/*
 * Short-video login body pairing the session token with the video parameters; both are set in the
 * constructor and have no getters.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.ShortVideoLoginParam;

/**
 * 内链登录短视频。
 */
public class ShortVideoLoginReq {
    private String sToken;
    private ShortVideoLoginParam shortVideo;

    public ShortVideoLoginReq(String sToken, ShortVideoLoginParam shortVideo) {
        this.sToken = sToken;
        this.shortVideo = shortVideo;
    }
}
