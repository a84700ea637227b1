/*
 * Unlike the heartbeat request, this DataBean starts empty and is filled by setters; if a setter
 * is never called, liveId stays 0 and userToken stays null when the request is sent.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseRequest;

/**
 * IM 退出（cmd 3）。
 */
public class ImLiveLogOutReq extends ImLiveBaseRequest<ImLiveLogOutReq.DataBean> {
    public ImLiveLogOutReq(int cmd, DataBean data) {
        super(cmd, data);
    }

    public static class DataBean {
        private long liveId;
        private String userToken;

        public void setLiveId(long liveId) { this.liveId = liveId; }
        public void setUserToken(String userToken) { this.userToken = userToken; }
    }
}
