/*
 * Carries a chat message pushed by the server: the sender's name, the text, a portrait and an
 * identity code, inside the base response's data.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

/**
 * 收到房间内他人的消息（cmd 5）；userIdentity 1 学员 2 老师，其它为助教。
 */
public class ImLiveReceiveMsgNotify extends ImLiveBaseResponse<ImLiveReceiveMsgNotify.DataBean> {
    public static class DataBean {
        private String name;
        private String msgData;
        private String portrait;
        private int userIdentity;

        public String getName() { return name; }
        public String getMsgData() { return msgData; }
        public String getPortrait() { return portrait; }
        public void setPortrait(String portrait) { this.portrait = portrait; }
        /**
         * Plain int with no range check; a missing value reads as 0, which per the class comment
         * falls into the assistant case.
         */
        public int getUserIdentity() { return userIdentity; }
    }
}
