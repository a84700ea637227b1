/*
 * Extends BaseVideoHttpRes with one field, the array of PlaybackUrlInfo entries for the media,
 * which is exposed only through a getter.
 */
package com.melsanor.melsanor_live_sdk.offline.entity;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.BaseVideoHttpRes;

/**
 * 离线媒体地址（/video/getmedia、/video/thirdGetMedia）。
 */
public class MediaOfflineEntity extends BaseVideoHttpRes {
    private PlaybackUrlInfo[] mediaPlayUrls;

    public PlaybackUrlInfo[] getMediaPlayUrls() { return mediaPlayUrls; }
}
