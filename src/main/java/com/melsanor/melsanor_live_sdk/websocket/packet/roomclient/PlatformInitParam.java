/*
 * Third-party entry parameters that also serve as an auth result. The constructor stores every
 * field and then sets the launcher mode to THIRD_PARTY, so each instance reports that mode without
 * any further call.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.launch.LauncherMode;

/**
 * 第三方平台进入直播间/回放的参数（合作方 id、签名、时间戳与用户信息），本身即鉴权结果。
 */
public class PlatformInitParam extends AuthResult {
    private String sign;
    private int partnerId;
    private long liveId;
    private String userId;
    /**
     * userName has no getter, unlike most of the other fields.
     */
    private String userName;
    private int userRole;
    private String userAvatar;
    /**
     * As an int, ts is capped at 2147483647, far below current millisecond epoch values, so it
     * cannot hold milliseconds.
     */
    private int ts;

    public PlatformInitParam(String sign, int partnerId, long liveId, String userId, String userName,
                             int userRole, String userAvatar, int ts) {
        this.sign = sign;
        this.partnerId = partnerId;
        this.liveId = liveId;
        this.userId = userId;
        this.userName = userName;
        this.userRole = userRole;
        this.userAvatar = userAvatar;
        this.ts = ts;
        setMode(LauncherMode.THIRD_PARTY);
    }

    public String getSign() { return sign; }
    public int getPartnerId() { return partnerId; }
    public long getLiveId() { return liveId; }
    public String getUserId() { return userId; }
    public int getUserRole() { return userRole; }
    public String getUserAvatar() { return userAvatar; }
    public int getTs() { return ts; }
}
