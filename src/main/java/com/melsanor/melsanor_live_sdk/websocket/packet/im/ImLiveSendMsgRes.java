/*
 * Holds the server's record of a sent message. Every DataBean field has both a getter and a
 * setter, so the same bean can be built locally or changed after parsing before it goes into the
 * chat list.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

/**
 * 发送消息的响应（cmd 4）：服务端记下的消息（App 也用它作聊天列表的条目）。
 */
public class ImLiveSendMsgRes extends ImLiveBaseResponse<ImLiveSendMsgRes.DataBean> {
    public static class DataBean {
        private String name;
        private String msgData;
        private String portrait;
        /**
         * A String here, while ImLiveSendMsgReq sends msgType as an int, so comparisons must use
         * the string form, for example "1" rather than 1.
         */
        private String msgType;
        private String pictureUrl;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getMsgData() { return msgData; }
        public void setMsgData(String msgData) { this.msgData = msgData; }
        public String getPortrait() { return portrait; }
        public void setPortrait(String portrait) { this.portrait = portrait; }
        public String getMsgType() { return msgType; }
        public void setMsgType(String msgType) { this.msgType = msgType; }
        public String getPictureUrl() { return pictureUrl; }
        public void setPictureUrl(String pictureUrl) { this.pictureUrl = pictureUrl; }
    }
}
