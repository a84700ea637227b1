/*
 * Read-only inserted clip apart from its url, which setPlayUrl can replace. Times are doubles, so
 * iStartTime 10.5 plus iDuration 4.5 ends at 15.0.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 插播片段：地址、类型、起点与时长（秒）及课程时间戳。
 */
public class SharedPlaybackUrlInfo {
    private String sUrl;
    private int eUrlType;
    private double iStartTime;
    private double iDuration;
    private long lSequence;

    public String getPlayUrl() { return sUrl; }
    public void setPlayUrl(String playUrl) { sUrl = playUrl; }
    public int geteUrlType() { return eUrlType; }
    public double getiStartTime() { return iStartTime; }
    public double getiDuration() { return iDuration; }
    public long getlSequence() { return lSequence; }
}
