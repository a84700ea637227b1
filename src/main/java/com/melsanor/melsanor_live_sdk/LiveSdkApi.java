package com.melsanor.melsanor_live_sdk;

import android.view.ViewGroup;

import com.melsanor.melsanor_live_sdk.listener.OnAuthListener;
import com.melsanor.melsanor_live_sdk.room.BaseLiveRoom;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.ShortVideoLoginParam;

/**
 * Entry point for live and playback rooms. The VideoPlayerController constructors are
 * package-private, so callers outside this package reach the controller through getVideoPlayer().
 */
public interface LiveSdkApi {
    /**
     * @param videoContainer 视频容器
     * @param pptContainer   课件容器
     * @param liveId         直播间ID
     * @param body           网校课程API请求公共参数
     * @Description: 进入直播间
     */
    void startLive(ViewGroup videoContainer, ViewGroup pptContainer, String liveId, PlatformInitParam body);

    /**
     * @param videoContainer 视频容器
     * @param pptContainer   课件容器
     * @param liveId         直播间ID
     * @param userId         用户id
     * @param accessToken    接口调用凭证
     * @Description: 进入直播间
     */
    void startLiveWithAuth(ViewGroup videoContainer, ViewGroup pptContainer,
                           String liveId, String userId, String accessToken,
                           boolean isQualityClass, String baseUrl, OnAuthListener listener);

    /**
     * @param videoContainer 视频容器
     * @param pptContainer   课件容器
     * @param isLive         是否为直播
     * @param recordId       回放ID
     * @param body           网校课程API请求公共参数
     * @Description: 进入回放
     */
    void startPlayback(ViewGroup videoContainer, ViewGroup pptContainer, boolean isLive,
                       String recordId, PlatformInitParam body);

    /**
     * @param videoContainer 视频容器
     * @param platformId     场次id
     * @param studentId      学号
     * @param accessToken    登录凭证
     * @param listener       鉴权监听器
     * @Description: 进入回放
     */
    void startPlaybackWithAuth(ViewGroup videoContainer, String platformId,
                               String studentId, String accessToken, OnAuthListener listener);

    void release();

    BaseLiveRoom getRoomApi();
    /**
     * @Description: 获取播放器控制器
     */
    VideoPlayerController getVideoPlayer();

    void resume();

    /**
     * @param videoContainer 视频容器
     * @param pptContainer   ppt容器
     * @param liveId         直播id
     * @param studentId      学生id
     * @param accessToken    登录token
     * @param listener       鉴权监听
     */
    void restartLive(ViewGroup videoContainer, ViewGroup pptContainer, String liveId,
                     String studentId, String accessToken, boolean isQualityClass, String baseUrl, OnAuthListener listener);

    /**
     * 点播重进直播间
     *
     * @param videoContainer 视频容器
     * @param platformId     场次id
     * @param studentId      学习卡号
     * @param accessToken    登录凭证
     * @param listener       鉴权监听
     */
    void restartPlayback(ViewGroup videoContainer, String platformId,
                         String studentId, String accessToken, OnAuthListener listener);

    void setPlayMode(int videoMode);

    void loginShortVideo(final ShortVideoLoginParam loginParam);
}
