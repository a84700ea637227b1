/*
 * Holds the video id as a String, set once in the constructor, with no getter.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

/**
 * 短视频登录参数：要播放的短视频 id。
 */
public class ShortVideoLoginParam {
    private String videoId;

    public ShortVideoLoginParam(String videoId) {
        this.videoId = videoId;
    }
}
