/*
 * Room snapshot from login replies. Status and IM id have setters so callers can update them after
 * parsing; the other fields are read-only.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 房间信息：状态 iStatus（1 未开始 2 直播中 3 暂停 4 结束）、当前课件页、拉流地址；伪直播时带资源 id 与观看进度。
 */
public class RoomInfo {
    private long iRoomId;
    private int iStatus;
    private long iImId;
    private Page page;
    private PlayUrlInfo[] streamPullUrls;
    /**
     * These two fields are 0 when the reply omits them, which is the default for long fields.
     */
    private long iResourceId;
    private long lWatchSequence;

    public long getiRoomId() { return iRoomId; }
    public int getiStatus() { return iStatus; }
    public void setiStatus(int iStatus) { this.iStatus = iStatus; }
    public long getiImId() { return iImId; }
    public void setiImId(long iImId) { this.iImId = iImId; }
    public Page getPage() { return page; }
    public PlayUrlInfo[] getStreamPullUrls() { return streamPullUrls; }
    public long getiResourceId() { return iResourceId; }
    public long getlWatchSequence() { return lWatchSequence; }
}
