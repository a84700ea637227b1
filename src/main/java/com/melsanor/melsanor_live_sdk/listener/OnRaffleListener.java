/*
 * The begin callback carries a RaffleNotify packet and the result callback a RaffleResult, each
 * passed unchanged.
 */
package com.melsanor.melsanor_live_sdk.listener;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RaffleNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RaffleResult;

/**
 * 互动抽奖开始与本人结果。
 */
public interface OnRaffleListener {
    void onRaffleBeginNotify(RaffleNotify notify);

    void onRaffleResultNotify(RaffleResult result);
}
