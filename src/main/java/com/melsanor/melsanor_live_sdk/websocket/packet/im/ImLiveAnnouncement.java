/*
 * Its data type is an empty DataBean, so any fields in the data payload are skipped when Gson
 * parses it.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

/**
 * 系统公告（cmd 21）。
 */
public class ImLiveAnnouncement extends ImLiveBaseResponse<ImLiveAnnouncement.DataBean> {
    public static class DataBean {
    }
}
