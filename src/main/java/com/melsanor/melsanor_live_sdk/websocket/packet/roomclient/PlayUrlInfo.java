/*
 * Pull url paired with its video type code; both are set once in the constructor and have no
 * setters.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 直播拉流地址，eUrlType 为视频类型。
 */
public class PlayUrlInfo {
    private String sUrl;
    private int eUrlType;

    public PlayUrlInfo(String sUrl, int eUrlType) {
        this.sUrl = sUrl;
        this.eUrlType = eUrlType;
    }

    public String getsUrl() { return sUrl; }
    public int geteUrlType() { return eUrlType; }
}
