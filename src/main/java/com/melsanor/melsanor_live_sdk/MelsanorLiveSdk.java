/*
 * A process-wide facade over one room session at a time. Each init method releases the previous
 * LiveSdkCore, builds a new one and calls startPlayback or startLive on it. It then binds the
 * stored controller and listeners to the core's room and video player, and starts playback. The
 * setters store their argument and rebind, so listeners set before or after entering a room both
 * reach it. Player commands go through player() and do nothing without a core; onStop pauses and
 * stops the room, and onDestroy releases the core and drops every listener.
 */
package com.melsanor.melsanor_live_sdk;

import android.view.ViewGroup;

import com.melsanor.melsanor_live_sdk.ijkplayer.widget.media.IMediaController;
import com.melsanor.melsanor_live_sdk.listener.ImListener;
import com.melsanor.melsanor_live_sdk.listener.OnLiveListener;
import com.melsanor.melsanor_live_sdk.listener.PlayerListener;
import com.melsanor.melsanor_live_sdk.listener.PromotesListener;
import com.melsanor.melsanor_live_sdk.listener.SequenceListener;
import com.melsanor.melsanor_live_sdk.room.BaseLiveRoom;
import com.melsanor.melsanor_live_sdk.room.LiveRoom;
import com.melsanor.melsanor_live_sdk.room.LiveRoomController;
import com.melsanor.melsanor_live_sdk.room.PromotesRegistry;
import com.melsanor.melsanor_live_sdk.utils.LiveNetEnv;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

/**
 * App 使用的入口：一次只进一个房间（直播、伪直播、回放或已下载的离线回放），监听器在进入房间前后设置均可。
 */
public class MelsanorLiveSdk {
    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile MelsanorLiveSdk instance;

    private LiveSdkCore core;
    private IMediaController mediaController;
    private ImListener imListener;
    private PlayerListener playerListener;
    private OnLiveListener liveListener;
    private SequenceListener sequenceListener;
    private PromotesListener promotesListener;

    private MelsanorLiveSdk() {
    }

    public static MelsanorLiveSdk getInstance() {
        if (instance == null) {
            synchronized (MelsanorLiveSdk.class) {
                if (instance == null) {
                    instance = new MelsanorLiveSdk();
                }
            }
        }
        return instance;
    }

    /** 直播、点播与 IM 的域名 */
    public void setHost(String liveHost, String videoHost, String imHost) {
        LiveNetEnv.setHosts(liveHost, videoHost, imHost);
    }

    /**
     * 进入直播间（isLive）或回放；回放已下载完成时播放本地文件。
     */
    public void initSDK(ViewGroup pptContainer, ViewGroup videoContainer, boolean isLive, String appVersion, PlatformInitParam param) {
        // The old core is released first, so at most one room is held at a time.
        release();
        Logger2.info("MelsanorLiveSdk", "app " + appVersion + " enter " + param.getLiveId() + (isLive ? " live" : " playback"));
        core = new LiveSdkCore();
        core.startPlayback(pptContainer, videoContainer, isLive, param.getUserId(), param);
        // bind must follow the core's start call, because it returns early unless the core yields
        // both a room and a player.
        bind();
        start();
    }

    /**
     * 进入伪直播（按录播资源同步播放的直播间）。
     */
    public void initSDKWithPseudoLive(ViewGroup pptContainer, ViewGroup videoContainer, String appVersion, PlatformInitParam param) {
        release();
        Logger2.info("MelsanorLiveSdk", "app " + appVersion + " enter " + param.getLiveId() + " pseudo live");
        core = new LiveSdkCore();
        core.startLive(pptContainer, videoContainer, param.getUserId(), param);
        bind();
        start();
    }

    public void setMediaController(IMediaController mediaController) {
        // Stored even with no room yet; the value reaches a room at the next bind that finds both
        // a room and a player.
        this.mediaController = mediaController;
        bind();
    }

    public void setImListener(ImListener imListener) {
        this.imListener = imListener;
        bind();
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
        bind();
    }

    public void setOnLiveListener(OnLiveListener liveListener) {
        this.liveListener = liveListener;
        bind();
    }

    public void setSequenceListener(SequenceListener sequenceListener) {
        this.sequenceListener = sequenceListener;
        bind();
    }

    public void setPromotesListener(PromotesListener promotesListener) {
        this.promotesListener = promotesListener;
        bind();
    }

    /** 发送聊天文字 */
    public void sendMsg(String msg) {
        // Text goes out through whichever of the two room types is active; any other room type, or
        // no core, drops the message.
        BaseLiveRoom room = core == null ? null : core.getRoomApi();
        if (room instanceof LiveRoomController) {
            ((LiveRoomController) room).sendImText(msg);
        } else if (room instanceof LiveRoom) {
            ((LiveRoom) room).sendCommand(msg);
        }
    }

    /** 视频与课件互换位置 */
    public void exchangeVideoAndPpt() {
        VideoPlayerController player = player();
        if (player != null) player.attachContainers();
    }

    public void setSpeed(float speed) {
        VideoPlayerController player = player();
        if (player != null) player.setSpeed(speed);
    }

    public void seekTo(int millis) {
        VideoPlayerController player = player();
        if (player != null) player.seekTo(millis);
    }

    public void start() {
        VideoPlayerController player = player();
        if (player != null) player.start();
    }

    public void pause() {
        VideoPlayerController player = player();
        if (player != null) player.pause();
    }

    /** 播放位置，毫秒 */
    public int getCurrentPosition() {
        VideoPlayerController player = player();
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** 断开房间并暂停播放（如被踢下线），画面保留到 onDestroy */
    public void onStop() {
        pause();
        BaseLiveRoom room = core == null ? null : core.getRoomApi();
        if (room != null) room.stop();
    }

    /** 离开房间，释放播放器与连接 */
    public void onDestroy() {
        // Unlike the init methods, this also clears the listeners, so a later room gets none until
        // they are set again.
        release();
        mediaController = null;
        imListener = null;
        playerListener = null;
        liveListener = null;
        sequenceListener = null;
        promotesListener = null;
    }

    private void release() {
        if (core != null) {
            core.release();
            // Nulling the field makes player(), bind and sendMsg see no session afterwards.
            core = null;
        }
    }

    private VideoPlayerController player() {
        return core == null ? null : core.getVideoPlayer();
    }

    /**
     * Runs after every setter and each init. A null listener is passed through and replaces the
     * old one, while a null controller leaves the player's current one in place.
     */
    private void bind() {
        BaseLiveRoom room = core == null ? null : core.getRoomApi();
        VideoPlayerController player = player();
        if (room == null || player == null) return;
        room.setImListener(imListener);
        player.setPlayerListener(playerListener);
        player.setSequenceListener(sequenceListener);
        if (mediaController != null) player.setMediaController(mediaController);
        // Both room types take the live listener through their own setter; only rooms that
        // implement PromotesRegistry get the promotes listener.
        if (room instanceof LiveRoom) {
            ((LiveRoom) room).setOnLiveListener(liveListener);
        } else if (room instanceof LiveRoomController) {
            ((LiveRoomController) room).setOnLiveListener(liveListener);
        }
        if (room instanceof PromotesRegistry) {
            ((PromotesRegistry) room).setPromotesListener(promotesListener);
        }
    }
}
