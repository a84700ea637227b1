/*
 * Extends BaseVideoHttpRes with the room info, the array of playback URLs, and a map from Long
 * keys to arrays of ClientMsgBody. All three fields are read only through getters.
 */
package com.melsanor.melsanor_live_sdk.offline.entity;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ClientMsgBody;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.BaseVideoHttpRes;

import java.util.Map;

/**
 * 离线课程的全部数据（/video/getfullmsg、/video/thirdGetFullMsg），也是保存在本地的 course_info：房间信息、回放地址与全部课件信令。
 */
public class VideoFullMessageEntity extends BaseVideoHttpRes {
    private RoomInfo roomInfo;
    private PlaybackUrlInfo[] videoPlayUrls;
    /**
     * Several messages can share one key, so each value is an array.
     */
    private Map<Long, ClientMsgBody[]> sequenceMap;

    public RoomInfo getRoomInfo() { return roomInfo; }
    public PlaybackUrlInfo[] getVideoPlayUrls() { return videoPlayUrls; }
    public Map<Long, ClientMsgBody[]> getSequenceMap() { return sequenceMap; }
}
