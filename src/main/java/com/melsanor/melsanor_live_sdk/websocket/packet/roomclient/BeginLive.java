/*
 * Read-only push for the start of class, carrying only its sequence timestamp.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 上课通知。
 */
public class BeginLive {
    private long lSequence;

    public long getlSequence() { return lSequence; }
}
