/*
 * Wraps the platform init parameters as the only field of the request, keeping the reference it is
 * given.
 */
package com.melsanor.melsanor_live_sdk.offline.entity;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

/**
 * 第三方平台取离线课程全部数据。
 */
public class OfflineFullMsgPlatformReq {
    private PlatformInitParam platform;

    public OfflineFullMsgPlatformReq(PlatformInitParam platform) {
        this.platform = platform;
    }
}
