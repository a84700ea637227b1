/*
 * Shared base for courseware operations, holding the sequence timestamp and an operation type that
 * is assigned locally.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 课件操作基类：按时间戳 lSequence（毫秒）排队执行，operationType 1 画线 2 擦除 3 翻页 4 滚动。
 */
public class BaseOperation {
    private long lSequence;
    /**
     * Marked transient, so serializers that honor the modifier skip it; it must be set with
     * setOperationType after parsing.
     */
    private transient int operationType;

    public long getSequence() { return lSequence; }
    public void setSequence(long sequence) { lSequence = sequence; }
    public int getOperationType() { return operationType; }
    public void setOperationType(int operationType) { this.operationType = operationType; }
}
