/*
 * Read-only segment: with iStart 30.0 and iDuration 60.0 it covers seconds 30 to 90 of the source
 * video.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 主视频的一段：源视频内起点与时长（秒），及该段开始时的课程时间戳。
 */
public class SequenceInfo {
    private double iStart;
    private double iDuration;
    private long lSequence;

    public double getiStart() { return iStart; }
    public double getiDuration() { return iDuration; }
    public long getlSequence() { return lSequence; }
}
