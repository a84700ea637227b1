/*
 * Plays a recorded session as an ordered list of segments built from PlaybackUrlInfo and presents
 * them as one timeline. setVideoPlaylist loads segment 0. start() begins a one-second progress
 * loop, which pause() and release() stop. On each tick the loop either advances a type-1 segment
 * that reached its startOffset or reports a sync value to the demand callback. seekTo maps a
 * timeline second to the segment whose [startTime, startOffset) range holds it, then reloads that
 * segment or seeks inside it. getCurrentPosition and getDuration map positions back to the
 * timeline. currentIndex and segments are shared by all these paths, and segment switches are
 * announced to the info listener as INFO_SEGMENT_CHANGE.
 */
package com.melsanor.melsanor_live_sdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melsanor.melsanor_live_sdk.PlaybackSegment;
import com.melsanor.melsanor_live_sdk.ijkplayer.widget.media.IjkVideoView;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.NetworkUtils;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能描述：直播回放播放器
 */
public class SLPlaybackPlayer extends IjkVideoView {


    /**
     * Message code for the self-rescheduling progress poll on progressHandler, kept apart from
     * codes 0 and 1 on eventHandler.
     */
    private static final int PROGRESS_WHAT = 1010;                      //进度轮询消息

    /**
     * Passed as the extra argument of onInfo with INFO_SEGMENT_CHANGE, telling listeners why the
     * current segment changed.
     */
    public static final int SWITCH_BEGIN   = 0;
    public static final int SWITCH_NEXT    = 1;
    public static final int SWITCH_SEEK    = 2;
    public static final int SWITCH_RESTART = 3;
    public static final int INFO_SEGMENT_CHANGE = 110111;
    private              String               tag;                                            //日志标
    /**
     * Index into segments; setVideoPlaylist and restartPlaylist reset it to 0, advanceSegment
     * moves it forward, and seekTo sets it to the matched segment.
     */
    private              int                  currentIndex;                                   //当前播放索引
    /**
     * Null until setVideoPlaylist runs; getCurrentPlayItem and the sync methods assume it holds
     * currentIndex.
     */
    private              LinkedList<PlaybackSegment> segments;                                       //播放列表
    /**
     * Once enableOfflineSeek sets this, seekTo and segment reloads go ahead even when NetworkUtils
     * reports no connection; nothing clears it.
     */
    private boolean offlineSeekAllowed;


    /**
     * Passes false as the view's third setting, where the live player passes true, and routes the
     * view's prepared and completion messages to eventHandler.
     */
    public SLPlaybackPlayer(Context context, int type, int height) {
        super(context, type, false, height);
        this.tag = SLPlaybackPlayer.class.getSimpleName();
        this.currentIndex = 0;
        this.setCallBackHandler(this.eventHandler);
    }

    /**
     * Advances only when the raw source position, in whole seconds, is 0 to 2 seconds short of the
     * segment duration. With duration 120, position 118 gives offset 2 and advances, while 116
     * (offset 4) and 121 (offset -1) do not. Any exception, such as a null playlist, is logged and
     * dropped.
     */
    private void checkSegmentEnd() {
        try {
            int position = this.getOriginalCurrentPosition() / 1000;
            int offset = (int) this.getCurrentPlayItem().getDuration() - position;
            if (offset < 0 || offset >= 3) {
                return;
            }
            advanceSegment();
        } catch (Exception e) {
            Logger2.error(tag, e.toString());
        }
    }

    /**
     * The outer completion listener hears only the end of the last segment; otherwise, or when no
     * listener is set, this tries to move on, which does nothing on the last segment.
     */
    private void handleCompletion() {
        //当前视频是最后一个
        if (this.isLastSegment() && getOnCompletionListener() != null) {
            getOnCompletionListener().onCompletion(this.getMediaPlayer());
        } else {
            checkSegmentEnd();
        }
    }

    /**
     * onPrepared fires once per prepareFlag cycle and only on the first segment, so loading later
     * segments does not report prepared again.
     */
    private void dispatchPrepared() {
        if (this.currentIndex == 0 && !prepareFlag) {
            if (getOnPreparedListener() != null) {
                getOnPreparedListener().onPrepared(this.getMediaPlayer());
            }
            prepareFlag = true;
        }
    }

    private PlaybackSegment getCurrentPlayItem() {
        return this.segments.get(currentIndex);
    }

    /**
     * Collects type-1 segments in playlist order; only their count is used, by
     * hasSiblingMainSegments.
     */
    private List<PlaybackSegment> getMainPlayItem() {
        List<PlaybackSegment> mainVideoPlayLists = new ArrayList<>();
        for (PlaybackSegment segment : segments) {
            // 类型 1 为主视频
            if (segment.getType() != 1) continue;
            mainVideoPlayLists.add(segment);
        }
        return mainVideoPlayLists;
    }

    /**
     * Gives the position inside the current source file, not the timeline, and 0 outside the
     * playback state.
     */
    private int getOriginalCurrentPosition() {
        if (this.isInPlaybackState()) {
            return this.getCurPlayItemPosition();
        }
        return 0;
    }

    /**
     * Message 0 means prepared and 1 means completion; other codes are ignored.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    dispatchPrepared();
                    break;
                case 1:

                    handleCompletion();
                    break;
            }
        }
    };

    /**
     * Sums segment durations in seconds with CommonUtils2.add, then converts to truncated
     * milliseconds: 30.5 + 60.25 = 90.75 s gives 90750. Returns null for an empty or absent list
     * so that getDuration falls back to the media player.
     */
    private Integer getTotalDuration() {
        if (segments == null || segments.size() == 0) {
            return null;
        }
        double sum = 0;
        for (PlaybackSegment segment : segments) {
            sum = CommonUtils2.add(sum, segment.getDuration());
        }
        return (int) (sum * 1000);
    }

    /**
     * Reposts itself every second even while paused, but ticks only while playing; only
     * removeMessages in stopProgressTimer ends the loop.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_WHAT) {
                if (isPlaying()) {
                    onProgressTick();
                }
                sendMessageDelayed(obtainMessage(PROGRESS_WHAT), 1000);
            }
        }
    };
    /**
     * Keeps repeated start() calls from posting a second poll loop.
     */
    private boolean           progressRunning = false;

    /**
     * Does nothing on the last segment. The source is reloaded only when the new or the previous
     * segment is not type 1, and the network is up or offline seeking is allowed. The type-change
     * callback and the SWITCH_NEXT notice are sent even when no reload happens.
     */
    private void advanceSegment() {
        if (segments == null) return;
        int segmentSize = this.segments.size();
        if (segmentSize > currentIndex + 1) {
            currentIndex++;
            PlaybackSegment item = getCurrentPlayItem();
            //前后视频单元涉及非主视频时才重新加载; 离线且未允许离线拖拽时不切换视频源
            if (isPreviousNonMain() && (NetworkUtils.isConnected() || offlineSeekAllowed)) {
                this.setVideoPath(item.getPlayUrl());
            }
            if (demandVideoCallback != null) {
                demandVideoCallback.onVideoTypeChange(item.getType());
            }
            notifySegmentChanged(SWITCH_NEXT);
            Logger2.info(tag, "播放结束，切换到下个视频单元", "start: " + item.getStartTime() + " end: " + item.getStartOffset(), "视频类型: " + item.getType(), "url: " + item.getPlayUrl());

            // Between type-1 segments the current source keeps playing, so a switch point jumps it
            // to the new segment's start: 42.7 s gives pureSeekTo(42700).
            if (item.isSwitchPoint()) {
                this.pureSeekTo((int) (item.getStart() * 1000));
                Logger2.info(tag, "自动seek", "seek to: " + (int) item.getStart());
            }
        }
    }

    /**
     * Applies only when the view is in state 5 on the last segment. It goes back to segment 0 and
     * reloads it, so start() returns without calling super.start().
     */
    private boolean restartPlaylist() {
        // 状态 5: 播放完成
        if (this.getCurrentState() == 5 && isLastSegment()) {
            currentIndex = 0;
            this.setVideoPath(this.getCurrentPlayItem().getPlayUrl());
            if (this.demandVideoCallback != null) {
                this.demandVideoCallback.onVideoTypeChange(this.getCurrentPlayItem().getType());
            }
            notifySegmentChanged(SWITCH_RESTART);
            return true;
        }
        return false;
    }

    private void startProgressTimer() {
        if (!progressRunning) {
            progressRunning = true;
            progressHandler.sendEmptyMessage(PROGRESS_WHAT);
        }
    }

    private void stopProgressTimer() {
        progressRunning = false;
        progressHandler.removeMessages(PROGRESS_WHAT);
    }

    /**
     * Computes sequence + (source seconds − start seconds) × 1000, both truncated. With sequence
     * 5000, a source position of 65400 ms (65 s) and start 60.9 (60), the result is 5000 + 5 ×
     * 1000 = 10000.
     */
    private void reportMainSync() {
        long baseSecond;
        PlaybackSegment segment = this.getCurrentPlayItem();
        int offset = this.getOriginalCurrentPosition() / 1000;
        baseSecond = segment.getSequence();
        baseSecond += (offset - (int) segment.getStart()) * 1000L;
        if (demandVideoCallback != null) {
            demandVideoCallback.onVideoSyncSequenceCallback(baseSecond);
        }
    }

    /**
     * Adds the raw source position in milliseconds to the sequence: 5000 + 3200 = 8200.
     */
    private void reportSubSync() {
        long baseSecond;
        PlaybackSegment segment = this.getCurrentPlayItem();
        baseSecond = segment.getSequence();
        baseSecond += this.getOriginalCurrentPosition();
        if (demandVideoCallback != null) {
            demandVideoCallback.onVideoSyncSequenceCallback(baseSecond);
        }
    }

    /**
     * Does nothing without an info listener. A type-1 segment is judged on timeline seconds
     * against its startOffset; otherwise main sync is used when the current segment is one of
     * several type-1 segments, and sub sync in every other case.
     */
    private void onProgressTick() {
        if (getOnInfoListener() == null || segments == null || segments.size() == 0) return;
        int position = this.getCurrentPosition() / 1000;
        PlaybackSegment item = this.getCurrentPlayItem();
        if (item.getType() == 1 && position >= item.getStartOffset()) {
            advanceSegment();
        } else {
            if (hasSiblingMainSegments()) {
                reportMainSync();
            } else {
                reportSubSync();
            }
        }
    }

    public void enableOfflineSeek() {
        offlineSeekAllowed = true;
    }

    /**
     * Raw milliseconds from the media player with no playback-state check; gives 0 when there is
     * no player.
     */
    public int getCurPlayItemPosition() {
        if (getMediaPlayer() != null) {
            return (int) getMediaPlayer().getCurrentPosition();
        }
        return 0;
    }

    /**
     * Maps the source position to the timeline by adding the segment's adjustedStart: raw 4000 ms
     * with adjustedStart 120.5 gives 124500.
     */
    @Override
    public int getCurrentPosition() {
        if (this.isInPlaybackState()) {
            if (segments == null || segments.size() == 0) {
                return (int) this.getMediaPlayer().getCurrentPosition();
            }
            int offset = (int) (this.getCurrentPlayItem().getAdjustedStart() * 1000);
            return (int) this.getMediaPlayer().getCurrentPosition() + offset;
        }
        return 0;
    }

    /**
     * Gives -1 outside the playback state, then the playlist total, and the player's own duration
     * only when the list is empty.
     */
    @Override
    public int getDuration() {
        if (this.isInPlaybackState()) {
            Integer totalDuration = this.getTotalDuration();
            if (totalDuration != null) return totalDuration;
            return (int) this.getMediaPlayer().getDuration();
        }
        return -1;
    }

    @Override
    public void pause() {
        super.pause();
        // Stops the poll so that no segment advance or sync report happens while paused; start()
        // restarts it.
        this.stopProgressTimer();
    }

    @Override
    public void release(boolean cleartargetstate) {
        super.release(cleartargetstate);

        // Stops the poll and drops queued prepared and completion messages so that none of them
        // act on a released player.
        stopProgressTimer();

        eventHandler.removeMessages(0);
        eventHandler.removeMessages(1);
    }

    @Override
    public void seekTo(int millisecond) {
        // Offline without permission, the seek is silently ignored.
        if (!NetworkUtils.isConnected() && !offlineSeekAllowed) {
            return;
        }
        if (segments == null || segments.size() == 0) return;
        // Before playback starts, the timeline millisecond is kept for after prepare without
        // matching it to a segment.
        if (this.isInPlaybackState()) {
            int second = millisecond / 1000;
            PlaybackSegment segment;
            int previousIndex = this.currentIndex;
            for (int i = 0; i < segments.size(); i++) {
                segment = segments.get(i);
                // A segment matches when startTime ≤ second < startOffset, with the second
                // truncated from milliseconds.
                if (second < segment.getStartTime() || second >= segment.getStartOffset()) {
                    continue;
                }

                currentIndex = i;//切换到对应视频单元
                // Fires SWITCH_SEEK even when the seek stays in the same segment.
                notifySegmentChanged(SWITCH_SEEK);
                if (previousIndex != currentIndex) {
                    Logger2.info(tag, "拖拽到其他视频单元", "start: " + segment.getStartTime() + " end: " + segment.getStartOffset(), "视频类型: " + segment.getType(), "url: " + segment.getPlayUrl());
                }

                int previousType = segments.get(previousIndex).getType();
                int currentType = segments.get(currentIndex).getType();

                // Two type-1 segments share a source, so this seeks without reloading.
                if (previousType == 1 && currentType == 1) {
                    seekToSourceOffset(second, segment);
                } else if (previousIndex != currentIndex || currentType == 1) {
                    setVideoPath(segment.getPlayUrl());
                    if (previousIndex != currentIndex && demandVideoCallback != null) {
                        demandVideoCallback.onVideoTypeChange(segment.getType());
                    }
                    if (currentType == 1) {
                        seekToSourceOffset(second, segment);
                    } else {
                        seekWithinSegment(second, segment);
                    }
                } else {
                    seekWithinSegment(second, segment);
                }
                return;
            }
            // No segment covers the second, so the raw millisecond goes straight to the media
            // player and any pending seek is cleared.
            this.getMediaPlayer().seekTo(millisecond);
            setSeekWhenPrepared(0);
        } else {
            this.setSeekWhenPrepared(millisecond);
        }
    }

    /**
     * A mapped source position of 0 reloads the URL instead of seeking.
     */
    private boolean loadUrlIfStart(int second, PlaybackSegment segment) {
        if (second == 0) {  //拖拽到源视频起点时直接重新加载
            setVideoPath(segment.getPlayUrl());
            return true;
        }
        return false;
    }

    private boolean isLastSegment() {
        return segments != null && segments.size() > 0 && currentIndex == segments.size() - 1;
    }

    /**
     * Timeline second minus the segment's startTime: second 130 with startTime 100 seeks to 30000
     * ms.
     */
    private void seekWithinSegment(int second, PlaybackSegment segment) {
        int secondWithin = second - (int) segment.getStartTime();
        this.pureSeekTo(secondWithin * 1000);
    }

    private void notifySegmentChanged(int reason) {
        if (getOnInfoListener() != null) {
            getOnInfoListener().onInfo(null, INFO_SEGMENT_CHANGE, reason);
        }
    }

    /**
     * Maps to the shared source as start + (second − startTime): start 600, startTime 100 and
     * second 130 give 630 s, or 630000 ms.
     */
    private void seekToSourceOffset(int second, PlaybackSegment segment) {
        int sourceSeconds = (int) segment.getStart() + (second - (int) segment.getStartTime());
        if (loadUrlIfStart(sourceSeconds, segment)) return;
        this.pureSeekTo(sourceSeconds * 1000);
    }

    /**
     * The index is reset before the list is built; a null or empty list loads nothing and sends no
     * type callback.
     */
    public void setVideoPlaylist(PlaybackUrlInfo info) {
        currentIndex = 0;
        segments = PlaybackSegment.buildPlaybackList(info);
        if (segments != null && segments.size() > 0) {
            setVideoPath(segments.get(currentIndex).getPlayUrl());
            Log.d("play_video_info", "" + segments.get(currentIndex).getPlayUrl());
        }
        if (demandVideoCallback != null && segments != null && segments.size() > 0) {
            this.demandVideoCallback.onVideoTypeChange(segments.get(currentIndex).getType());
        }
    }

    @Override
    public void start() {
        // The poll starts before the restart check, so it runs after a playlist restart as well.
        this.startProgressTimer();
        if (restartPlaylist()) return;
        super.start();
    }

    /**
     * Because && binds tighter than ||, this is true when not on the first segment and either the
     * previous or the current segment is not type 1; it is always false at index 0.
     */
    private boolean isPreviousNonMain() {
        return currentIndex != 0 && segments.get(currentIndex - 1).getType() != 1 || currentIndex != 0 && getCurrentPlayItem().getType() != 1;
    }

    /**
     * Main sync applies only when the current segment is type 1 and the playlist has more than one
     * type-1 segment.
     */
    private boolean hasSiblingMainSegments() {
        return getCurrentPlayItem().getType() == 1 && getMainPlayItem().size() > 1;
    }
}
