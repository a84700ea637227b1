/*
 * Raffle result built on the client, holding the sequence, the prize name and a win flag, all set
 * in the constructor, with no getters.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 本人的抽奖结果。
 */
public class RaffleResult {
    private long lSequence;
    private String name;
    private boolean winner;

    public RaffleResult(long lSequence, String name, boolean winner) {
        this.lSequence = lSequence;
        this.name = name;
        this.winner = winner;
    }
}
