/*
 * Generic read-only envelope for IM replies and pushes; subclasses fix D to their own DataBean,
 * and getData returns null when no data was filled in.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im.base;

/**
 * IM 响应或通知：命令字 cmd、结果码 result（0 成功）与数据 data。
 */
public class ImLiveBaseResponse<D> {
    private int cmd;
    private int result;
    private D data;

    public int getCmd() { return cmd; }
    public int getResult() { return result; }
    public D getData() { return data; }
}
