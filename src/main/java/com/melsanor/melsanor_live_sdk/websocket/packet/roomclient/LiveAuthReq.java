/*
 * Request body for room auth: the constructor sets the common fields, and liveId or invitation is
 * then set through its setter according to type.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * /auth 请求：type 2 按直播 id，3 按邀请码。
 */
public class LiveAuthReq {
    private int type;
    private String token;
    private String loginName;
    private String appType;
    private int platform;
    /**
     * A boxed Long, so it stays null when a type 3 request never sets it; serializers that drop
     * nulls then omit it.
     */
    private Long liveId;
    private String invitation;

    public LiveAuthReq(int type, String token, String loginName, String appType, int platform) {
        this.type = type;
        this.token = token;
        this.loginName = loginName;
        this.appType = appType;
        this.platform = platform;
    }

    public void setLiveId(Long liveId) { this.liveId = liveId; }
    public void setInvitation(String invitation) { this.invitation = invitation; }
}
