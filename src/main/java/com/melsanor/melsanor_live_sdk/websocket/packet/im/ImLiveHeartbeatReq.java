/*
 * Request carrying a cmd and a DataBean of user token and live id; the DataBean fields are set
 * only in its constructor and have no getters, so they are read only when the object is
 * serialized.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseRequest;

/**
 * IM 心跳（cmd 1）。
 */
public class ImLiveHeartbeatReq extends ImLiveBaseRequest<ImLiveHeartbeatReq.DataBean> {
    public ImLiveHeartbeatReq(int cmd, DataBean data) {
        super(cmd, data);
    }

    public static class DataBean {
        private String userToken;
        private long liveId;

        public DataBean(String userToken, long liveId) {
            this.userToken = userToken;
            this.liveId = liveId;
        }
    }
}
