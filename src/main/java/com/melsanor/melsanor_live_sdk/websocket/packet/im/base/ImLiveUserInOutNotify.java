/*
 * Typed IM push whose DataBean has no fields, so only cmd and result carry information.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im.base;

/**
 * 用户进出聊天室通知（cmd 10）。
 */
public class ImLiveUserInOutNotify extends ImLiveBaseResponse<ImLiveUserInOutNotify.DataBean> {
    public static class DataBean {
    }
}
