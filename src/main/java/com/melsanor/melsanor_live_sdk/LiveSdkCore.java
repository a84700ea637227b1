/*
 * Builds and tears down a playback session from three parts: a VideoPlayerController for the
 * views, a BaseLiveRoom for the data source, and a PlayerBridge joining them. Each start or
 * restart method checks the containers, sets up logging and reporting, creates the player, picks
 * the room type (live room, group-study controller, playback room or a downloaded offline course),
 * then wires the callbacks and starts the room. setPlayMode and loginShortVideo only store values
 * that later starts read, so they must be called before a start to take effect. release stops and
 * drops all three parts, and the restart methods call it before rebuilding.
 */
package com.melsanor.melsanor_live_sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.melsanor.melsanor_live_sdk.analytics.AnalyticsManager;
import com.melsanor.melsanor_live_sdk.listener.OnAuthListener;
import com.melsanor.melsanor_live_sdk.offline.OfflineDownloadCenter;
import com.melsanor.melsanor_live_sdk.offline.entity.VideoFullMessageEntity;
import com.melsanor.melsanor_live_sdk.room.BaseLiveRoom;
import com.melsanor.melsanor_live_sdk.room.LiveRoom;
import com.melsanor.melsanor_live_sdk.room.LiveRoomController;
import com.melsanor.melsanor_live_sdk.room.OfflineRoomController;
import com.melsanor.melsanor_live_sdk.room.PlaybackListener2;
import com.melsanor.melsanor_live_sdk.room.PlaybackRoom;
import com.melsanor.melsanor_live_sdk.streamreport.StreamReporter;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.ShortVideoLoginParam;

import java.lang.ref.WeakReference;
import java.util.Objects;

class LiveSdkCore implements LiveSdkApi {
    private final static String TAG = "sunland_live_sdk";
    private VideoPlayerController playerView;// 视频
    /**
     * 可以是直播房间、点播播放，也有可能是离线播放
     */
    private BaseLiveRoom liveController;
    private PlayerBridge liveSession;/* controller and view link */
    private ShortVideoLoginParam loginParam;
    /**
     * Play mode set by setPlayMode; it is passed to each new VideoPlayerController, so a change
     * only applies to the next start.
     */
    private int sourceType;

    /**
     * Needs playerView, liveController and liveSession all set; player progress and room events
     * both go through the bridge.
     */
    private void bindComponents() {
        playerView.setProgressCallback(liveSession);
        liveController.setCallback(liveSession);
    }
    /**
     * Requires both containers to be non-null; the player is created before the room because the
     * bridge built in initOnlineLive wraps it, and resume() then starts the chosen room.
     */
    @Override
    public void startLiveWithAuth(ViewGroup pptFrame,
                                  ViewGroup playerFrame,
                                  String jwtToken,
                                  String loginAccount,
                                  String liveId,
                                  boolean isGroupStudy,
                                  String userId,
                                  OnAuthListener listener) {
        requirePptContainer(pptFrame);
        requireVideoContainer(playerFrame);
        setupLogging(userId);
        Context context = pptFrame.getContext();
        // The room only gets a weak reference to the views' context, so it does not keep the host
        // screen alive.
        WeakReference<Context> weakReference = new WeakReference<>(context);
        playerView = new VideoPlayerController(context, pptFrame, playerFrame, isGroupStudy, 0, sourceType);
        initOnlineLive(jwtToken, loginAccount, liveId, true, isGroupStudy, listener, weakReference);
        resume();
    }

    @Override
    public void restartLive(ViewGroup pptFrame,
                            ViewGroup playerFrame,
                            String jwtToken,
                            String loginAccount,
                            String liveId,
                            boolean isGroup,
                            String userId,
                            OnAuthListener listener) {
        requirePptContainer(pptFrame);
        requireVideoContainer(playerFrame);
        setupLogging(userId);
        Context context = pptFrame.getContext();
        WeakReference<Context> weakReference = new WeakReference<>(context);
        // Stops and destroys the current session before rebuilding; the containers are checked
        // first, so a null container throws before anything is torn down.
        release();
        playerView = new VideoPlayerController(context, pptFrame, playerFrame, isGroup, 0, sourceType);
        // needAuth is false on restart, which also rules out switching to offline playback, since
        // tryOfflinePlayback needs needAuth true.
        initOnlineLive(jwtToken, loginAccount, liveId, false, isGroup, listener, weakReference);
        resume();

    }

    @Override
    public VideoPlayerController getVideoPlayer() {
        return this.playerView;
    }

    @Override
    public BaseLiveRoom getRoomApi() {
        return liveController;
    }

    @Override
    public void startPlaybackWithAuth(ViewGroup playerFrame,
                                      String jwtToken,
                                      String loginAccount,
                                      String liveId,
                                      OnAuthListener listener) {
        requireVideoContainer(playerFrame);
        setupLogging("");
        Context context = playerFrame.getContext();
        WeakReference<Context> weakReference = new WeakReference<>(context);
        // Single-container player with mode 1; the ppt-frame constructor used by the live paths
        // passes 0 instead.
        playerView = new VideoPlayerController(context, playerFrame, true, 1, sourceType);
        // isGroupStudy is passed as true here, so this path always builds a LiveRoomController,
        // with a bridge made from the player alone.
        initOnlineLive(jwtToken, loginAccount, liveId, true, true, listener, weakReference);
        resume();
    }

    @Override
    public void restartPlayback(ViewGroup playerFrame,
                                String jwtToken,
                                String loginAccount,
                                String liveId,
                                OnAuthListener listener) {
        requireVideoContainer(playerFrame);
        setupLogging("");
        Context context = playerFrame.getContext();
        WeakReference<Context> weakReference = new WeakReference<>( context );
        release();
        playerView = new VideoPlayerController( context, playerFrame, true, 1, sourceType );
        initOnlineLive(jwtToken, loginAccount, liveId, false, true, listener,weakReference);
        resume();
    }

    @Override
    public void startPlayback(ViewGroup pptFrame,
                              ViewGroup playerFrame,
                              boolean isGroupStudy,
                              String userId,
                              PlatformInitParam param) {
        requirePptContainer(pptFrame);
        requireVideoContainer(playerFrame);
        setupLogging(userId);
        Context context = pptFrame.getContext();
        WeakReference<Context> weakReference = new WeakReference<>(context);
        playerView = new VideoPlayerController(context, pptFrame, playerFrame, isGroupStudy, 0, sourceType);
        // Same layout as startLiveWithAuth, but the room comes from PlatformInitParam rather than
        // a token exchange.
        initPlatformLive(isGroupStudy,param,weakReference);
        resume();
    }

    @Override
    public void resume() {
        // Needs a prior start call that set liveController.
        liveController.start();
    }
    private void requireVideoContainer(ViewGroup playerFrame) {
        Objects.requireNonNull(playerFrame, "video view container can not be null");
    }

    @Override
    public void startLive(ViewGroup pptFrame, ViewGroup playerFrame, String userId, PlatformInitParam param) {
        //校验参数
        requirePptContainer(pptFrame);
        requireVideoContainer(playerFrame);
        setupLogging(userId);
        Context context = pptFrame.getContext();
        WeakReference<Context> weakReference = new WeakReference<>(context);
        playerView = new VideoPlayerController(context, pptFrame, playerFrame,false, 0, sourceType);
        // Always a LiveRoom with no offline check, and the bridge treats it as the playback
        // listener.
        liveController = new LiveRoom(weakReference, param);
        liveSession = new PlayerBridge((PlaybackListener2) liveController, playerView);
        bindComponents();
        resume();
    }

    @Override
    public void release() {
        // Parts are dropped in the order bridge, room, player; each is null-checked so release may
        // be called more than once.
        if (liveSession != null) {
            liveSession = null;
        }
        if (liveController != null) {
            liveController.stop();
            liveController = null;
        }
        if (playerView != null) {
            playerView.destroy();
            playerView = null;
        }
    }

    @Override
    public void loginShortVideo(ShortVideoLoginParam loginParam) {
        // Only stored: a non-null value makes later starts skip offline playback and is handed to
        // each new PlaybackRoom.
        this.loginParam = loginParam;
    }

    @Override
    public void setPlayMode(int playType) {
        sourceType = playType;
    }

    /**
     * Runs on every start; the playback-with-auth paths pass an empty user id to StreamReporter.
     */
    private void setupLogging(String userId) {
        Logger2.init(TAG);
        StreamReporter.userId = userId;
        AnalyticsManager.getInstance().init();
    }

    private void requirePptContainer(ViewGroup pptFrame) {
        Objects.requireNonNull(pptFrame, "ppt view container can not be null");
    }
    private void initOnlineLive(String jwtToken, String loginAccount, String liveId, boolean needAuth,
                                boolean isGroupStudy, OnAuthListener listener, WeakReference<Context> contextWeakReference) {
        // Group study uses a LiveRoomController with a bridge built only from the player; other
        // sessions try a downloaded course first and otherwise authenticate through a
        // PlaybackRoom.
        if (isGroupStudy) {
            liveController = new LiveRoomController(contextWeakReference, jwtToken, liveId, loginAccount, needAuth, listener);
            liveSession = new PlayerBridge(playerView);
        } else {
            if (!tryOfflinePlayback(liveId, needAuth, contextWeakReference)) {
                liveController = new PlaybackRoom(contextWeakReference, jwtToken, liveId, loginAccount, needAuth, listener);
                ((PlaybackRoom) liveController).setVideoLoginParam(loginParam);
            }
            // The bridge treats whichever room was chosen above, offline or online, as the
            // PlaybackListener2.
            liveSession = new PlayerBridge((PlaybackListener2) liveController, playerView);
        }
        bindComponents();
    }
    private void initPlatformLive(boolean isGroupStudy, PlatformInitParam param, WeakReference<Context> contextWeakReference) {
        if (isGroupStudy) {
            liveController = new LiveRoomController(contextWeakReference, param);
            liveSession = new PlayerBridge(playerView);
        } else {
            // The numeric live id is turned into the string key the offline store uses, and
            // needAuth is fixed at true so a downloaded copy is always tried.
            if (!tryOfflinePlayback(param.getLiveId()+"",true, contextWeakReference)) {
                liveController = new PlaybackRoom(contextWeakReference, param);
                ((PlaybackRoom) liveController).setVideoLoginParam(loginParam);

            }
            liveSession = new PlayerBridge((PlaybackListener2) liveController, playerView);
        }
        bindComponents();
    }
    /**
     * 如果要加载的是视频，尝试加载离线的视频
     * @return true代表离线视频加载成功
     */
    private boolean tryOfflinePlayback(String liveId, boolean needAuth, WeakReference<Context> contextWeakReference) {
        // A short-video login always forces an online PlaybackRoom.
        if (loginParam != null) {
            return false;
        }
        if (!needAuth) {
            return false;
        }
        //初始化离线下载器
        OfflineDownloadCenter.getInstance().initDefault(contextWeakReference.get().getApplicationContext());
        // The context behind the weak reference must still be alive, since the offline center is
        // set up just above with its application context. Offline play needs both the downloaded
        // flag and stored course info; either missing means online playback.
        VideoFullMessageEntity courseInfo = OfflineDownloadCenter.getInstance().getCourseInfo(liveId);
        if (OfflineDownloadCenter.getInstance().isDownloaded(liveId) &&
                courseInfo != null) {
            // 已下载离线视频
            liveController = new OfflineRoomController(courseInfo);
            Logger2.debug("自动转成离线播放 liveId: " + liveId);
            return true;
        }
        return false;
    }
}
