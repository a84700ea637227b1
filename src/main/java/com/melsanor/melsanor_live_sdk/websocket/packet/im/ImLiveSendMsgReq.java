/*
 * Builds the chat send request: a DataBean filled through setters with the room id, text, message
 * type and userToken is passed with the command number to the base request.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseRequest;

/**
 * 发送消息（cmd 4）：msgType 1 为文字。
 */
public class ImLiveSendMsgReq extends ImLiveBaseRequest<ImLiveSendMsgReq.DataBean> {
    public ImLiveSendMsgReq(int cmd, DataBean data) {
        super(cmd, data);
    }

    public static class DataBean {
        private long liveId;
        private String msgData;
        private int msgType;
        /**
         * Left null if never set, because the bean gives it no default.
         */
        private String userToken;

        public void setLiveId(long liveId) { this.liveId = liveId; }
        public void setMsgData(String msgData) { this.msgData = msgData; }
        public void setMsgType(int msgType) { this.msgType = msgType; }
        public void setUserToken(String userToken) { this.userToken = userToken; }
    }
}
