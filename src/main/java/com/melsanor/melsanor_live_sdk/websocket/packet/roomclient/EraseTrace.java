/*
 * Names a courseware and a page, plus the ids of the traces to remove there; traceIds is null if
 * the field is absent.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 擦除某页上的若干笔迹。
 */
public class EraseTrace extends BaseOperation {
    private int iCoursewareId;
    private int iPageId;
    private int[] traceIds;

    public int getiCoursewareId() { return iCoursewareId; }
    public int getiPageId() { return iPageId; }
    public int[] getTraceIds() { return traceIds; }
}
