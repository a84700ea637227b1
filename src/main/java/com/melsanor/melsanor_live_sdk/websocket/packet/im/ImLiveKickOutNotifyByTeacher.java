/*
 * Its DataBean is empty, so Gson discards any data fields when parsing.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

/**
 * 老师踢人（cmd 19）。
 */
public class ImLiveKickOutNotifyByTeacher extends ImLiveBaseResponse<ImLiveKickOutNotifyByTeacher.DataBean> {
    public static class DataBean {
    }
}
