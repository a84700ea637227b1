/*
 * Scroll operation for one courseware page; as a BaseOperation it also carries a sequence
 * timestamp.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 课件页滚动到 iScrollPosition（百分比）。
 */
public class PageScrollNotify extends BaseOperation {
    private int iCoursewareId;
    private int iPageId;
    private int iScrollPosition;

    public int getiCoursewareId() { return iCoursewareId; }
    public int getiPageId() { return iPageId; }
    public int getiScrollPosition() { return iScrollPosition; }
}
