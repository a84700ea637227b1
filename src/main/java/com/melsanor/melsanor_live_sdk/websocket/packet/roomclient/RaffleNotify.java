/*
 * Read-only push for the start of a raffle, carrying only its sequence timestamp.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 互动抽奖开始。
 */
public class RaffleNotify {
    private long lSequence;

    public long getlSequence() { return lSequence; }
}
