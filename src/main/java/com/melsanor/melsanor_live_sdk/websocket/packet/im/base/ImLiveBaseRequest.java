/*
 * Generic envelope that pairs a command number with a typed payload; both are set once in the
 * constructor and have no getters.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im.base;

/**
 * IM 请求：命令字 cmd 与数据 data。
 */
public class ImLiveBaseRequest<D> {
    private int cmd;
    private D data;

    public ImLiveBaseRequest(int cmd, D data) {
        this.cmd = cmd;
        this.data = data;
    }
}
