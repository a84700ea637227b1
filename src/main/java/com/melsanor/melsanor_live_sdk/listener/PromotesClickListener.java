/*
 * Passes the DataBean of the clicked item, not the whole Promote packet.
 */
package com.melsanor.melsanor_live_sdk.listener;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote;

/**
 * 点击推荐商品。
 */
public interface PromotesClickListener {
    void onPromoteClick(Promote.DataBean item);
}
