/*
 * The data holds only liveId, filled by Gson; when it is absent from the JSON, getLiveId returns
 * 0.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

/**
 * 用户被踢出（cmd 9）。
 */
public class ImLiveKickOutNotify extends ImLiveBaseResponse<ImLiveKickOutNotify.DataBean> {
    public static class DataBean {
        private long liveId;

        public long getLiveId() { return liveId; }
    }
}
