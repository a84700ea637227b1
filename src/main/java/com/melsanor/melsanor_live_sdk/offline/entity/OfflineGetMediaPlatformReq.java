/*
 * Same shape as the full-message platform request: one PlatformInitParam field, set in the
 * constructor and with no accessor.
 */
package com.melsanor.melsanor_live_sdk.offline.entity;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

/**
 * 第三方平台取离线媒体地址。
 */
public class OfflineGetMediaPlatformReq {
    private PlatformInitParam platform;

    public OfflineGetMediaPlatformReq(PlatformInitParam platform) {
        this.platform = platform;
    }
}
