/*
 * Sends the third-party PlatformInitParam object as-is as the data of an IM request, together with
 * the command number.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseRequest;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

/**
 * 第三方平台 IM 登录（cmd 80），数据为平台参数。
 */
public class ImLivePlatformLoginReq extends ImLiveBaseRequest<PlatformInitParam> {
    public ImLivePlatformLoginReq(int cmd, PlatformInitParam data) {
        super(cmd, data);
    }
}
