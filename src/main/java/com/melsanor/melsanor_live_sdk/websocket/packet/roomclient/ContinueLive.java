/*
 * Read-only push for resuming class, carrying only its sequence timestamp.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 继续上课通知。
 */
public class ContinueLive {
    private long lSequence;

    public long getlSequence() { return lSequence; }
}
