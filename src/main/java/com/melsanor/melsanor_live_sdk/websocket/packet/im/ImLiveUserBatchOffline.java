/*
 * Read-only server push reporting a group of users leaving at once: the room id and a count, both
 * read through the data bean's getters.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

/**
 * 批量下线（cmd 12）：房间与人数。
 */
public class ImLiveUserBatchOffline extends ImLiveBaseResponse<ImLiveUserBatchOffline.DataBean> {
    public static class DataBean {
        private long liveId;
        private int number;

        public long getLiveId() { return liveId; }
        public int getNumber() { return number; }
    }
}
