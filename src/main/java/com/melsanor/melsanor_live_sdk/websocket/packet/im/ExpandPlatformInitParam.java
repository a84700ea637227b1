/*
 * Adds no fields or behavior; it passes all eight values straight to PlatformInitParam and can be
 * used wherever that type is expected.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

/**
 * IM 登录时可用的扩展平台参数（与 PlatformInitParam 同字段）。
 */
public class ExpandPlatformInitParam extends PlatformInitParam {
    public ExpandPlatformInitParam(String sign, int partnerId, long liveId, String userId, String userName,
                                   int userRole, String userAvatar, int ts) {
        super(sign, partnerId, liveId, userId, userName, userRole, userAvatar, ts);
    }
}
