/*
 * Common base of video replies: getErr is null when the reply had no err, and non-null when it
 * reports a failure.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error;

/**
 * 点播接口响应的公共部分：出错时带 err。
 */
public class BaseVideoHttpRes {
    private Error err;

    public Error getErr() { return err; }
}
