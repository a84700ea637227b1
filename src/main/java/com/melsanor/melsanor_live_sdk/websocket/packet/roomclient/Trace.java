/*
 * One drawn stroke or shape on a courseware page, ordered like the other operations by its
 * sequence. Only points has a setter, so the point array can be replaced while every other field
 * stays read-only.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 一笔笔迹：iType 1 路径 2 直线 3 虚线 4 箭头 5 矩形 6 椭圆 7 文字，坐标为 0..10000。
 */
public class Trace extends BaseOperation {
    private int iId;
    private int iCoursewareId;
    private int iPageId;
    private int iType;
    private long iColor;
    private int penWidth;
    /**
     * A short, so font sizes above 32767 cannot be stored.
     */
    private short fontSize;
    private String sText;
    /**
     * Null until it is parsed or set through setPoints.
     */
    private Point[] points;

    public int getiId() { return iId; }
    public int getiCoursewareId() { return iCoursewareId; }
    public int getiPageId() { return iPageId; }
    public int getiType() { return iType; }
    public long getiColor() { return iColor; }
    public int getPenWidth() { return penWidth; }
    public short getFontSize() { return fontSize; }
    public String getsText() { return sText; }
    public Point[] getPoints() { return points; }
    public void setPoints(Point[] points) { this.points = points; }
}
