/*
 * Read-only push with replacement pull urls; the array is null if the field was absent.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 切换 CDN：新的拉流地址。
 */
public class ChangeCdnNotify {
    private PlayUrlInfo[] streamPullUrls;

    public PlayUrlInfo[] getStreamPullUrls() { return streamPullUrls; }
}
