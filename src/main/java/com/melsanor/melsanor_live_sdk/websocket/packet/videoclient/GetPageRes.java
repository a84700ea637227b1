/*
 * Page reply that shares err with the other video replies; page is null if the reply omits it.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;

/**
 * 课件页响应。
 */
public class GetPageRes extends BaseVideoHttpRes {
    private Page page;

    public Page getPage() { return page; }
}
