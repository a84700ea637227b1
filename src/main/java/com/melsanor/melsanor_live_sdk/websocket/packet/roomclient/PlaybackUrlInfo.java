/*
 * Replay media description. getsUrl and getPlayUrl read the same field, and setPlayUrl is its only
 * setter, so a url rewritten there is what both getters return afterwards.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 回放地址：主视频地址、时长（秒）、起始时间戳，主视频分段与插播片段；离线媒体另带类型（2 音频）与文件大小。
 */
public class PlaybackUrlInfo {
    private String sUrl;
    /**
     * A double of seconds despite the i prefix, so fractional lengths such as 12.5 are kept.
     */
    private double iDuration;
    private long lSequence;
    private int eMediaType;
    private long lFileSize;
    private SequenceInfo[] sequenceInfos;
    private SharedPlaybackUrlInfo[] sharedPlaybackUrlInfos;

    public String getsUrl() { return sUrl; }
    public String getPlayUrl() { return sUrl; }
    public void setPlayUrl(String playUrl) { sUrl = playUrl; }
    public double getiDuration() { return iDuration; }
    public long getlSequence() { return lSequence; }
    public int geteMediaType() { return eMediaType; }
    public long getlFileSize() { return lFileSize; }
    public SequenceInfo[] getSequenceInfos() { return sequenceInfos; }
    public SharedPlaybackUrlInfo[] getSharedPlaybackUrlInfos() { return sharedPlaybackUrlInfos; }
}
