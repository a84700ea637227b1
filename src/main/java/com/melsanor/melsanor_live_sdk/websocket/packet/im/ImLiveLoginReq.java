/*
 * Builds the IM login request: the caller fills a DataBean through its setters and hands it, with
 * the command number, to the base request that holds both.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseRequest;

/**
 * IM 登录（cmd 2）：直播 id 与登录 token。
 */
public class ImLiveLoginReq extends ImLiveBaseRequest<ImLiveLoginReq.DataBean> {
    public ImLiveLoginReq(int cmd, DataBean data) {
        super(cmd, data);
    }

    /**
     * Has setters only and no getters, so its values cannot be read back from the bean itself.
     */
    public static class DataBean {
        private long liveId;
        private String userToken;

        public void setLiveId(long liveId) { this.liveId = liveId; }
        public void setUserToken(String userToken) { this.userToken = userToken; }
    }
}
