/*
 * Read-only push for the end of class, carrying only its sequence timestamp.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 下课通知。
 */
public class EndLive {
    private long lSequence;

    public long getlSequence() { return lSequence; }
}
