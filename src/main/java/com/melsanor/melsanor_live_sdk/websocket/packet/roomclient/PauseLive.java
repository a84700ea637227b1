/*
 * Read-only push for pausing class, carrying only its sequence timestamp.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 暂停通知。
 */
public class PauseLive {
    private long lSequence;

    public long getlSequence() { return lSequence; }
}
