/*
 * Read-only quiz push carrying only a sequence timestamp.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 随堂考通知。
 */
public class SuiTangKaoNotify {
    private long lSequence;

    public long getlSequence() { return lSequence; }
}
