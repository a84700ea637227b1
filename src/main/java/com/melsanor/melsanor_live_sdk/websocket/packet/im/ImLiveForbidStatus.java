/*
 * Shares the empty DataBean pattern: any data fields sent are dropped during parsing.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

/**
 * 禁言状态（cmd 8 全员，cmd 14 个人）。
 */
public class ImLiveForbidStatus extends ImLiveBaseResponse<ImLiveForbidStatus.DataBean> {
    public static class DataBean {
    }
}
