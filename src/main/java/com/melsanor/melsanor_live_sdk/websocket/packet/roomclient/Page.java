/*
 * Courseware page state: the image and its size, the board size, the scroll position and the
 * traces drawn on the page. offline and liveId have setters and no constructor sets them, so they
 * are filled in after the page is obtained.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

import java.util.HashMap;
import java.util.Map;

/**
 * 课件页：图片地址、尺寸、画板尺寸、滚动位置（百分比）与该页上的笔迹。
 */
public class Page extends BaseOperation {
    private int iCoursewareId;
    private int iPageId;
    private int iType;
    private String sUrl;
    private int iWidth;
    private int iHeight;
    private int iTabulaWidth;
    private int iTabulaHeight;
    /**
     * On the percent scale, a page 2000 px tall with a value of 25 is scrolled to 500 px.
     */
    private int iScrollPosition;
    private long iColor;
    /**
     * Starts as an empty HashMap keyed by Integer. getTraces returns this live map, so callers add
     * or remove traces in place, because there is no setter.
     */
    private Map<Integer, Trace> traces = new HashMap<>();
    private boolean offline;
    private long liveId;

    public int getiCoursewareId() { return iCoursewareId; }
    public int getiPageId() { return iPageId; }
    public int getiType() { return iType; }
    public String getsUrl() { return sUrl; }
    public int getiWidth() { return iWidth; }
    public int getiHeight() { return iHeight; }
    public int getiTabulaWidth() { return iTabulaWidth; }
    public int getiTabulaHeight() { return iTabulaHeight; }
    public int getiScrollPosition() { return iScrollPosition; }
    public void setiScrollPosition(int iScrollPosition) { this.iScrollPosition = iScrollPosition; }
    public long getiColor() { return iColor; }
    public Map<Integer, Trace> getTraces() { return traces; }
    public boolean isOffline() { return offline; }
    public void setOffline(boolean offline) { this.offline = offline; }
    public long getLiveId() { return liveId; }
    public void setLiveId(long liveId) { this.liveId = liveId; }
}
