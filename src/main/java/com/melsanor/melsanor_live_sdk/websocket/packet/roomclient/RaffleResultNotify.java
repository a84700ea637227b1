/*
 * Read-only raffle outcome. Checking whether a given user id won means scanning winners, which is
 * null if the field is absent.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 互动抽奖结果：奖品名与中奖用户 id。
 */
public class RaffleResultNotify {
    private long lSequence;
    private String name;
    private int[] winners;

    public long getlSequence() { return lSequence; }
    public String getName() { return name; }
    public int[] getWinners() { return winners; }
}
