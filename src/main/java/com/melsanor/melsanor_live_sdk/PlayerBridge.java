/*
 * Routes calls both ways between a live room and a VideoPlayerController. Room events go into the
 * player: stream URLs, play state, courseware page changes, promotions, finish and prepared. The
 * player's time callbacks (calibration, increments, segment bounds) go to the PlaybackListener2
 * room controller. It keeps no state besides these two references, and each method is a single
 * delegating call.
 */
package com.melsanor.melsanor_live_sdk;

import com.melsanor.melsanor_live_sdk.room.BaseLiveRoom;
import com.melsanor.melsanor_live_sdk.room.PlaybackListener2;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlayUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote;
import com.melsanor.melsanor_live_sdk.widget.PptTopLayer;

/**
 * description :播放器与房间的回调桥梁
 */

public class PlayerBridge implements VideoPlayerController.SyncCallback, BaseLiveRoom.RoomCallback {
    //直播间监听
    private PlaybackListener2 roomController;
    private VideoPlayerController player;

    public PlayerBridge(VideoPlayerController player) {
        this.player = player;
    }

    /**
     * Only this constructor sets roomController, which the three time callbacks forward to; the
     * one-argument form leaves it null.
     */
    public PlayerBridge(PlaybackListener2 roomController, VideoPlayerController player) {
        this.roomController = roomController;
        this.player = player;
    }

    /**
     * @Description: 将校准时间传给房间进行直播间信息刷新
     */
    @Override
    public void onSyncSequence(long second) {
        // The value is the player position in milliseconds, sent once after each calibration.
        roomController.onSeek(second);
    }

    @Override
    public long getCacheDuration() {
        return player.getCacheDuration();
    }

    @Override
    public void onFinish() {
        // After this, no first-frame or buffering-end statistics are reported, and the playback
        // player gets offline seek enabled.
        player.suppressReporting();
    }

    @Override
    public long getLastPositionMs() {
        return player.getLastPositionMs();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * @Description: 将增量时间传给房间进行直播间信息刷新
     */
    @Override
    public void onIncrement(long second, int duration) {
        // Duration is always 10, the player's tick length, and second is a millisecond position.
        roomController.onProgressUpdate(second, duration);
    }

    /**
     * @Description: 将课程时间段传给房间进行课程刷新
     */
    @Override
    public void onSegment(long start, long end) {
        roomController.onTimeUpdate(start, end);
    }

    /**
     * @Description: 将课件 courseware 翻页
     */
    @Override
    public void onPageChanged(Page model) {
        player.getCourseWareView().setPage(model, false);
    }

    /**
     * @Description: 将直播流推到播放器进行播放
     */
    @Override
    public void onPlayUrl(PlayUrlInfo playUrlInfo) {
        player.setLivePlayUrl(playUrlInfo);
    }

    /**
     * @Description: 将回放流推到播放器进行播放
     */
    @Override
    public void onPlaybackUrl(PlaybackUrlInfo playUrl) {
        player.setPlaybackUrl(playUrl);
    }

    /**
     * @Description: 将播放状态传给播放器
     */
    @Override
    public void onStateChanged(int directType) {
        player.setPlayState(directType);
    }

    /**
     * @Description: 将遮罩层设置传给播放器
     */
    @Override
    public void onPptLayer(boolean fromPlayback, PptTopLayer.Listener listener) {
        player.setPptLayerListener(fromPlayback, listener);
    }

    @Override
    public void onPrepared() {
        // A prepared room pauses the player rather than starting it.
        player.pause();
    }

    @Override
    public void onPromote(Promote msg, String promotesMsgId, int currentPromotePosition) {
        player.showPromote(msg, promotesMsgId, currentPromotePosition);
    }
}
