/*
 * Live delivery gives one Promote per call; playback delivery gives an array.
 */
package com.melsanor.melsanor_live_sdk.listener;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote;

/**
 * 推荐商品：直播中逐条推送，回放登录时一次给出。
 */
public interface PromotesListener {
    void onLivePromotesNotify(Promote promote);

    void onPlaybackPromotesNotify(Promote[] promotes);
}
