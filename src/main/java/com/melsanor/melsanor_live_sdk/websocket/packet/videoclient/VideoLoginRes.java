/*
 * Video login reply carrying a code, the user id, an ended flag, room info, play urls and
 * promotes.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;

/**
 * 点播登录响应（/video/login）：房间信息、回放地址、推荐商品；ended 为课程已结束。
 */
public class VideoLoginRes extends BaseVideoHttpRes {
    private int iCode;
    private int iUserId;
    private boolean ended;
    private RoomInfo roomInfo;
    /**
     * Has no default, so it is null when the reply omits it.
     */
    private PlaybackUrlInfo[] videoPlayUrls;
    /**
     * Starts as an empty array, so iterating without a null check works when the reply omits
     * promotes, unless the parser writes null.
     */
    private Promote[] promotes = new Promote[0];

    public int getiCode() { return iCode; }
    public int getiUserId() { return iUserId; }
    public boolean isEnded() { return ended; }
    public RoomInfo getRoomInfo() { return roomInfo; }
    public PlaybackUrlInfo[] getVideoPlayUrls() { return videoPlayUrls; }
    public Promote[] getPromotes() { return promotes; }
}
