/*
 * Drives one IjkVideoView, either a live or a playback player picked at construction, together
 * with a CourseWareView, and registers itself as that view's media listener. Info and error events
 * feed a reconnect scheme and stream statistics sent through StreamReporter: up to three delayed
 * retries after errors, and a timeout-triggered resume after long buffering. For playback,
 * position callbacks are reduced to one per second; each drains due operations from the shared
 * OperationQueue, notifies the SequenceListener and emits 10-second increments and segments to the
 * SyncCallback. For live, info code 802 supplies the second instead. Listeners are set after
 * construction, and destroy releases the player, empties both containers and drops the listeners.
 */
package com.melsanor.melsanor_live_sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.melsanor.melsanor_live_sdk.config.TimeoutConfig;
import com.melsanor.melsanor_live_sdk.courseware.ui.CourseWareView;
import com.melsanor.melsanor_live_sdk.dispatch.OperationQueue;
import com.melsanor.melsanor_live_sdk.ijkplayer.widget.media.IMediaController;
import com.melsanor.melsanor_live_sdk.ijkplayer.widget.media.IRenderView;
import com.melsanor.melsanor_live_sdk.ijkplayer.widget.media.IjkVideoView;
import com.melsanor.melsanor_live_sdk.listener.CoursewareListener;
import com.melsanor.melsanor_live_sdk.listener.OnErrorListener;
import com.melsanor.melsanor_live_sdk.listener.PlayerListener;
import com.melsanor.melsanor_live_sdk.listener.PromotesClickListener;
import com.melsanor.melsanor_live_sdk.listener.SequenceListener;
import com.melsanor.melsanor_live_sdk.player.SLLivePLayer;
import com.melsanor.melsanor_live_sdk.player.SLPlaybackPlayer;
import com.melsanor.melsanor_live_sdk.streamreport.NetSpeedSampler;
import com.melsanor.melsanor_live_sdk.streamreport.StreamReporter;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.PlaybackTimer;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.NetworkUtils;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.TimeUtils;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.ToastUtils;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlayUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote;
import com.melsanor.melsanor_live_sdk.widget.MediaPlayerControl;
import com.melsanor.melsanor_live_sdk.widget.PptTopLayer;
import com.melsanor.melsanor_live_sdk.widget.marketTools.PromoteWidget;

import java.lang.ref.SoftReference;
import java.util.Objects;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * description :视频播放控制器：负责管理视频播放以及播放时课件PPT翻页
 */
public class VideoPlayerController implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnSeekCompleteListener, IjkVideoView.DemandVideoCallback, MediaPlayerControl, CoursewareListener {
    /**
     * Despite the parameter names, onSyncSequence and onIncrement receive the position in
     * milliseconds, while onSegment receives whole seconds. onSyncSequence fires once per
     * calibration, onIncrement about every 10 s, and onSegment right after each onIncrement unless
     * the segment is rejected.
     */
    public interface SyncCallback {//播放器同步数据回调：增量、校准数据
        void onSegment(long start, long end);//课程时间分段
        void onIncrement(long second, int duration);//增量数据
        void onSyncSequence(long second);//定时校准播放时间
    }
    //课件加载回调
    private CoursewareListener coursewareListener;
    //视频播放状态监听（准备、播放完成等）
    private PlayerListener playerListener;

    //当课程时间点发生变化时发回调
    private SequenceListener sequenceListener;
    //视频总容器
    private ViewGroup videoContainer;
    private static final String logTag = "f";
    /**
     * onError schedules retries while reconnectCount is below this; at exactly 3 it reports the
     * error and gives up. The first rendered frame resets the count to 0.
     */
    private static final int maxReconnectCount = 3;
    /**
     * Delay before each error retry in scheduleReconnect; the buffering timeout comes from
     * TimeoutConfig instead.
     */
    private static final long reconnectDelayMs = 5 * 1000L;

    //视频容器
    private ViewGroup pptContainer;
    //播放错误回调
    private OnErrorListener errorListener;
    /**
     * Built in initPlayer and registered as the OperationQueue listener. The six-argument
     * constructor places it in videoContainer, while the video view goes into pptContainer.
     */
    private CourseWareView courseWareView;
    // 视频播放控件：直播或回放
    private IjkVideoView videoView;
    /**
     * Samples network speed through a soft reference to videoView. It runs from the first frame or
     * a buffering end until a buffering start, an error or a release, and its average goes into
     * the buffering-end report.
     */
    private NetSpeedSampler playerHolder;
    private StreamReporter statsReporter;
    private Context context;
    //直播或回放
    private boolean isLive;
    //播放器提供课程时间回调：可用于进度控制
    private SyncCallback progressCallback;
    //在播放上一时间戳时发生异常，重连时回到播放异常时的位置进行播放。0表示未发生异常。
    private int errorPosition;
    //播放状态
    private int playState;
    //推广组件
    private PromoteWidget promoteWidget;
    //播放上报开始时间
    private long playStartTime;
    /**
     * Set only by suppressReporting and never cleared in this class; once true, neither the
     * first-frame latency nor buffering-end statistics are sent.
     */
    private boolean reportSuppressed;

    private static final int MSG_RECONNECT = 1010;
    /**
     * True from a buffering start until a first frame, a buffering end or destroy; the handler
     * ignores a timeout message unless it is still set.
     */
    private boolean reconnecting;

    //直播间重连重试次数：3次
    private int reconnectCount;
    //跳转后跳过一次缓冲结束上报
    private boolean seekPending;
    private PptTopLayer pptTopLayer;
    /**
     * showPromote does nothing until this is set.
     */
    private PromotesClickListener promoteClickListener;
    /**
     * Stamped at each buffering start and zeroed when read by consumeBufferingDuration, so each
     * buffering period counts toward one report at most.
     */
    private long bufferingStartTime;
    /**
     * Only onSeekSynced writes it, so it follows the live position and stays 0 during playback.
     */
    private long lastPositionMs;
    /**
     * Set by onPrepared and by the first rendered frame, and cleared when an error is handed to
     * the error listener; isReadyToPlay needs it.
     */
    private boolean prepared;

    //校准数据到达标志位
    private Boolean syncPending = true;
    //已请求过的课程分段的结束秒数
    private long nextIncrementTime;

    /**
     * Each segment ends 10 s past the current second,
     * lastSyncTime advances 10 000 ms per increment, and onIncrement gets 10 as its duration.
     */
    private static final long tickIntervalSec = 10;
    /**
     * Second of the last accepted position, used by isSameSecond to drop repeat callbacks within
     * one second.
     */
    private long lastSecond;
    /**
     * Millisecond position at which the next increment is due; 0 means none has been scheduled
     * yet.
     */
    private long lastSyncTime;
    /**
     * Taken from the extra of INFO_SEGMENT_CHANGE. In modes 0 and 1 a segment may not start before
     * nextIncrementTime. In mode 1 a sync also keeps the segment start at nextIncrementTime.
     */
    private int syncMode = 0;

    //直播间超时时间：收到缓存消息后，超过一定时长未收到恢复消息，则重新链接
    private Handler reconnectHandler = new Handler(new Handler.Callback() {
        // Runs when buffering has outlasted the TimeoutConfig timeout without a reset: the
        // playback player goes back to its saved position and resumes. reconnecting stays set
        // until a first frame, a buffering end or destroy clears it.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_RECONNECT && reconnecting) {
                seekToSavedPosition();
                videoView.resume();
                Logger2.log("---------------ijkplayer超时，自动重连 | errorPosition: " +
                        errorPosition + "-----------------");
            }
            return true;
        }
    });

    /**
     * Live streams resume without seeking. During playback the position is captured only while
     * reconnectCount is 0, then sought once and zeroed. For example, a first retry captures 42000
     * ms and seeks there; a second retry, with the count at 1, finds errorPosition at 0 and
     * resumes without seeking.
     */
    private void seekToSavedPosition() {
        if (isLive) return;
        if (reconnectCount == 0) {
            errorPosition = ((SLPlaybackPlayer) videoView).getCurPlayItemPosition();
        }
        if (errorPosition != 0) {
            videoView.seekTo(errorPosition);
            errorPosition = 0;
        }
    }


    /**
     * Adds the courseware view to videoContainer and the video view to pptContainer, each filling
     * its parent; attachContainers can later swap them.
     */
    VideoPlayerController(Context context, ViewGroup videoContainer, ViewGroup pptContainer,
              boolean isLive, int liveCourseType, int coursewaveLoadTimeout) {
        this.videoContainer = videoContainer;
        initPlayer(context, pptContainer, isLive, liveCourseType, coursewaveLoadTimeout);
        ViewGroup.LayoutParams targetParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.videoContainer.addView(courseWareView, targetParams);
        pptContainer.addView(videoView, targetParams);
    }

    /**
     * With no video container, the courseware view is not added anywhere, setMediaController does
     * nothing and attachContainers throws.
     */
    VideoPlayerController(Context context, ViewGroup pptContainer, boolean isLive, int liveCourseType, int coursewaveLoadTimeout) {
        initPlayer(context, pptContainer, isLive, liveCourseType, coursewaveLoadTimeout);
        this.pptContainer.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void startStatsTimer() {
        playerHolder.startSampling();
    }

    /**
     * Stops sampling, stops and releases the native player, and ends the native profiling begun in
     * createVideoView. videoView itself stays set, so setPlayState can call this while the view
     * and its listeners remain.
     */
    private void releasePlayer() {
        stopStatsTimer();
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        IjkMediaPlayer.native_profileEnd();
    }


    private void stopStatsTimer() {
        playerHolder.stopSampling();
    }

    /**
     * @Description: 获取课程课件容器
     */
    private ViewGroup getCourseWareParent() {
        return getCourseWareView().getParent() == null ? null : (ViewGroup) getCourseWareView().getParent();
    }

    private ViewGroup getVideoParent() {
        return getVideoView().getParent() == null ? null : (ViewGroup) getVideoView().getParent();
    }

    /**
     * After the release, listeners are detached and videoView is nulled, so the null-guarded
     * getters fall back to 0, "0 KB/s" or volume 1.0.
     */
    private void releaseVideoView() {
        releasePlayer();
        if (videoView != null) {
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnSeekCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnInfoListener(null);
            videoView.setDemandVideoCallback(null);
            videoView = null;
        }
    }


    /**
     * 从父容器中移除课程课件
     */
    private void removeCourseWareFromParent() {
        if (getCourseWareParent() != null) getCourseWareParent().removeView(getCourseWareView());
    }

    /**
     * 从父容器中移除课程视频
     */
    private void removeVideoFromParent() {
        if (getVideoParent() != null) getVideoParent().removeView(getVideoView());
    }

    //首帧渲染时上报从设置播放地址到开始播放的时长
    private void reportPlaybackDuration() {
        // Sent only on the first attempt, when reporting is not suppressed and a URL start time is
        // pending; zeroing playStartTime limits it to once per URL. Example: URL set at 1000 ms
        // and first frame at 1850 ms gives 850 ms.
        if (reconnectCount == 0 && !reportSuppressed && playStartTime != 0) {
            statsReporter.reportRecord(9, getCurrentUri(), System.currentTimeMillis() - playStartTime,
                    "", 0);
            playStartTime = 0;
        }
    }

    /**
     * @Description: 重置直播间重连定时器
     */
    private void resetReconnectTimer() {
        // Cancels any pending buffering timeout. Called on a first frame, on a buffering end,
        // before arming a new timeout, and in destroy.
        reconnecting = false;
        reconnectHandler.removeMessages(MSG_RECONNECT);
        Logger2.log("---------------ijkplayer超时检测 重置-----------------");
    }

    /**
     * @Description: 延时重连播放器
     */
    private void scheduleReconnect() {
        // The retry is posted on the view rather than on reconnectHandler, so resetReconnectTimer
        // does not cancel it; the null check covers a destroy within the 5 s. reconnectCount rises
        // after seekToSavedPosition, so the first retry still sees 0 and captures the position.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    seekToSavedPosition();
                    videoView.resume();
                    reconnectCount++;
                    Logger2.log("---------------ijkplayer播放错误，自动重连 " + reconnectCount + "次 | " +
                            "errorPosition: " + errorPosition + "-----------------");
                }
            }
        }, reconnectDelayMs);
    }

    public CourseWareView getCourseWareView() {
        return courseWareView;
    }

    /**
     * These MediaPlayerControl getters return neutral values once destroy has released videoView.
     */
    @Override
    public int getBufferPercentage() {
        return videoView != null ? videoView.getBufferPercentage() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return videoView != null ? videoView.getDuration() : 0;
    }

    @Override
    public long getTcpSpeed() {
        return videoView != null ? videoView.getTcpSpeed() : 0;
    }

    @Override
    public String getTcpSpeedText() {
        return videoView != null ? videoView.getTcpSpeedText() : "0 KB/s";
    }

    public ViewGroup getVideoContainer() {
        return videoContainer;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public PromoteWidget getPromoteWidget() {
        return promoteWidget;
    }

    public IRenderView getRenderView() {
        return videoView.getRenderView();
    }

    public long getCacheDuration() {
        return videoView == null ? 0 : videoView.getVideoCacheDuration();
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    public float getVolume() {
        return videoView != null ? videoView.getVolume() : 1.0f;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (playerListener != null) playerListener.onCompletion(mp);
    }

    @Override
    public void onCoursewareLoadFailed(int pageNum, int pageIndex, int pageCount) {
        if (coursewareListener != null) coursewareListener.onCoursewareLoadFailed(pageNum, pageIndex, pageCount);
    }

    @Override
    public void onCoursewareLoadSuccess(int pageNum, int pageIndex, int pageCount) {
        if (coursewareListener != null) coursewareListener.onCoursewareLoadSuccess(pageNum, pageIndex, pageCount);
    }

    /**
     * Sampling stops first, and a live stream outside play state 2 swallows the error with no
     * retry or notice. At exactly three retries, the error is logged and reported before giving
     * up. A retry is scheduled only with a network connection and fewer than three retries;
     * otherwise the error listener is told. Example: an error while offline at count 0 goes
     * straight to the listener without the error report. Returning true marks the error as
     * handled.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
        stopStatsTimer();
        if (isLiveStalled()) return true;
        if (reconnectCount == maxReconnectCount) logPlayError(mp, framework_err, impl_err);
        if (NetworkUtils.isConnected() && videoView != null && reconnectCount < maxReconnectCount) {
            scheduleReconnect();
        } else {
            notifyPlayError(mp, framework_err, impl_err);
            Logger2.log("播放器重连失败!");
        }
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            // reportPlaybackDuration runs before reconnectCount is reset, so a first frame reached
            // through a retry is not reported.
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                //播放第一帧
                prepared = true;
                startStatsTimer();
                PlaybackTimer.getInstance().resume();
                resetReconnectTimer();
                reportPlaybackDuration();
                reconnectCount = 0;
                if (playerListener != null) playerListener.onVideoRenderingStart();
                break;
            // Stamps the buffering start, pauses sampling and the shared PlaybackTimer, and arms
            // the timeout that resumes the player if buffering does not end in time.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (playerListener != null) playerListener.onVideoBufferingStart();
                bufferingStartTime = System.currentTimeMillis();
                stopStatsTimer();
                PlaybackTimer.getInstance().pause();
                startTimeoutDetect(TimeoutConfig.getBufferingTimeout());
                break;
            // The report runs before sampling restarts and uses the time since the matching
            // buffering start.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (playerListener != null) playerListener.onVideoBufferingEnd();
                reportPlayStat(mp);
                startStatsTimer();
                PlaybackTimer.getInstance().resume();
                resetReconnectTimer();
                break;
            // Sets seekPending just as seekTo does, so during playback the next buffering-end
            // report is skipped.
            case 10100:
                seekPending = true;
                break;
            // The extra is taken only while no calibration is pending: it becomes syncMode, and
            // the next position callback recalibrates. If a calibration is already pending, the
            // extra is dropped and the old syncMode stays.
            case SLPlaybackPlayer.INFO_SEGMENT_CHANGE:
                if (!syncPending) {
                    syncPending = true;
                    syncMode = extra;
                }

                break;
            // The extra is a whole second of live position, handled by onSeekSynced.
            case 802:
                onSeekSynced(extra);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Arms a calibration, so the first position callback after preparing reports onSyncSequence
     * and restarts the increment schedule.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        prepared = true;
        if (playerListener != null) playerListener.onPrepared(mp);
        //需要校准时间数据
        if (videoView != null) syncPending = true;
    }

    /**
     * Playback only. isSameSecond runs first, so callbacks at 12340, 12800 and 13010 ms pass only
     * at 12340 and 13010. consumeFirstSync must precede dispatchIncrement, because its result
     * decides whether the increment schedule snaps to this position and where the next segment
     * starts.
     */
    @Override
    public void onVideoSyncSequenceCallback(long milliSecond) {
        if (isLive) return;
        //同一秒不触发动作
        if (isSameSecond(milliSecond)) return;
        //判断同步数据
        //切换视频播放时，时间跳转到对应时间，与预定时间进行同步
        boolean syncedSequence = consumeFirstSync(milliSecond);
        //事件触发
        dispatchSequence(milliSecond);

        // 课程时间同步
        dispatchIncrement(milliSecond, syncedSequence);
    }

    @Override
    public void onVideoTypeChange(int type) {
        if (playerListener != null) playerListener.onVideoTypeChange(type);
    }

    //视频播放器与课件PPT是否准备完成
    boolean isReadyToPlay() {
        return prepared && courseWareView.isLoaded();
    }

    @Override
    public void pause() {
        if (videoView != null) videoView.pause();
    }

    /**
     * Blocks all later latency and buffering reports and enables offline seek on the playback
     * player.
     */
    public void suppressReporting() {
        reportSuppressed = true;
        if (videoView != null) ((SLPlaybackPlayer) videoView).enableOfflineSeek();
    }

    /**
     * 销毁视频播放器、课件容器等
     */
    public void destroy() {
        // resetReconnectTimer comes first because the timeout handler uses videoView without a
        // null check, and releaseVideoView nulls it. The shared OperationQueue is released too,
        // and both containers are emptied and dropped.
        resetReconnectTimer();
        releaseVideoView();
        OperationQueue.getInstance().release();
        if (videoContainer != null) {
            videoContainer.removeAllViews();
            videoContainer = null;
        }
        if (pptContainer != null) {
            pptContainer.removeAllViews();
            pptContainer = null;
        }
        playerListener = null;
        coursewareListener = null;
        errorListener = null;
        sequenceListener = null;
        progressCallback = null;
        context = null;

    }

    /**
     * States 3 and 4 release the native player. State 2 is the only live state in which errors
     * lead to retries and buffering ends are reported.
     */
    public void setPlayState(int playState) {
        this.playState = playState;
        if (playState == 3 || playState == 4) {
            releasePlayer();
        }

    }

    /**
     * Has an effect only when the six-argument constructor supplied a video container.
     */
    public void setMediaController(IMediaController mediaController) {
        if (videoContainer != null) videoView.setMediaController(mediaController, videoContainer);
    }

    /**
     * 播放回放时调整播放进度时
     * @param millis 播放回放时调整进度的
     */
    @Override
    public void seekTo(int millis) {
        // The flag makes reportPlayStat skip the buffering end caused by this seek; it does not
        // trigger a calibration.
        if (videoView != null) {
            videoView.seekTo(millis);
            //跳转播放进度时需要校准时间
            seekPending = true;

        }
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setSpeed(float speed) {
        if (videoView != null) videoView.setSpeed(speed);
    }

    @Override
    public void start() {
        if (videoView != null) videoView.start();
    }

    /**
     * 初始化播放器
     *
     * @param context                   上下文对象
     * @param pptContainer              视频课程所在容器
     * @param isLive                    直播/回放
     */
    private void initPlayer(Context context, ViewGroup pptContainer,
                  boolean isLive, int liveCourseType, int coursewaveLoadTimeout) {
        // context must be set before createVideoView builds the player. The OperationQueue is a
        // singleton, so the courseware view created last receives its operations.
        this.context = context;
        this.isLive = isLive;
        this.pptContainer = pptContainer;

        courseWareView = new CourseWareView(this.context);
        OperationQueue.getInstance().setListener(courseWareView);

        statsReporter = new StreamReporter();

        createVideoView(liveCourseType, coursewaveLoadTimeout);
        initViews();
    }

    /**
     * Reports the final error with the time since the last buffering start, which is consumed
     * here, and the TCP speed divided by 1000.
     */
    private void logPlayError(IMediaPlayer mp, int framework_err, int impl_err) {
        long tcpSpeed = ((IjkMediaPlayer) mp).getTcpSpeed();
        String msg = "ijkplayer error: what:" + framework_err + " extra: " + impl_err + " tcpSpeed: " +
                tcpSpeed + "|" + CommonUtils2.formatSpeed(tcpSpeed, 1000L);
        statsReporter.reportRecord(3, getCurrentUri(), consumeBufferingDuration(), msg, (int) (tcpSpeed / 1000L));
        Logger2.logWithTag(logTag, msg);
    }

    public void setPptLayerListener(boolean fromPlayback, PptTopLayer.Listener listener) {
    }

    /**
     * @param millis 播放器当前的时间戳 毫秒
     * @Description: ppt和事件分发
     */
    private void dispatchSequence(long millis) {
        // 事件分发
        OperationQueue.getInstance().drainUntil(millis);
        // 时间戳分发
        notifySequence(millis);
    }

    /**
     * During live play, any play state other than 2 makes onError ignore the error.
     */
    private boolean isLiveStalled() {
        return isLive && playState != 2;
    }

    /**
     * Resetting first leaves only one pending timeout when buffering starts repeatedly, counted
     * from the latest start.
     */
    private void startTimeoutDetect(long timeoutMs) {
        resetReconnectTimer();
        reconnecting = true;
        reconnectHandler.sendEmptyMessageDelayed(MSG_RECONNECT, timeoutMs);
        Logger2.log("---------------ijkplayer超时检测 开始-----------------");
    }

    //首次回调或重新校准时，通知校准回调
    private boolean consumeFirstSync(long milliSecond) {
        // The pending flag is cleared even at position 0, but only a non-zero position calibrates.
        // A callback at 0 ms clears the flag and returns false without calling onSyncSequence.
        if (syncPending) {
            syncPending = false;
            //视频播放同步：同步校准回调、课程增量
            if (milliSecond != 0) {
                if(progressCallback != null) progressCallback.onSyncSequence(milliSecond);
                return true;
            }
        }
        return false;
    }

    private void notifySequence(long milliSecond) {
        if (sequenceListener != null) sequenceListener.onSequenceCallback(milliSecond);
    }

    /**
     * @Description: 加载视频和课件到UI
     */
    public void attachContainers() {
        // Both parents are read before anything moves. The courseware view then goes into the
        // video view's current parent, and the video view into the courseware view's old parent,
        // so the two views swap containers. Both views must already have parents, or
        // requireNonNull throws.
        if (videoContainer == null || pptContainer == null)
            throw new NullPointerException("video or ppt container can not be null");
        //课件视频所在容器
        ViewGroup newCoursewarePptViewParent = getCourseWareParent();
        //视频所在容器
        ViewGroup newTeacherViewViewParent = getVideoParent();
        attachPptView(newTeacherViewViewParent);
        attachVideoView(newCoursewarePptViewParent);

    }

    private String getCurrentUri() {
        return videoView != null ? videoView.getUri().toString() : "";
    }

    /**
     * Returns 0 when no buffering start is recorded, and zeroes the stamp so one buffering period
     * is never reported twice.
     */
    private long consumeBufferingDuration() {
        long duration = bufferingStartTime == 0 ? 0 : System.currentTimeMillis() - bufferingStartTime;
        bufferingStartTime = 0;
        return duration;
    }

    /**
     * lastSyncTime snaps to the position on the first call or after a calibration. An increment
     * fires once the position is within 2000 ms of lastSyncTime, which then moves 10000 ms on.
     * Example: a calibration at 30500 fires and sets 40500; 38400 does not fire (2100 left), but
     * 38500 does and sets 50500. Since it moves one tick per call, a jump ahead without
     * calibration fires on each following second until it catches up. lastSyncTime advances even
     * with no callback set.
     */
    private void dispatchIncrement(long current, boolean consumeSyncFlag) {
        //首次进入时，需要进行增量提交处理
        //或者进行了校准
        if (lastSyncTime == 0 || consumeSyncFlag) {
            lastSyncTime = current;
        }

        if (lastSyncTime != 0 && lastSyncTime - current <= 2000L) {
            if(progressCallback != null) {
                progressCallback.onIncrement(current, (int) (tickIntervalSec));
                Logger2.log("---------getIncrementMsg:" + current / 1000 + " 时间：" + TimeUtils.millis2String(current) + "---------");
                reportIncrement(current, consumeSyncFlag);
            }

            lastSyncTime += tickIntervalSec * 1000;
        }
    }

    /**
     * In syncMode 0 and 1, a segment that starts before the end of the last sent segment is
     * rejected; any other mode accepts it.
     */
    private boolean isBeforeIncrement(long startBound) {
        boolean result = false;
        if (syncMode == 0 || syncMode == 1) {
            //小于之前进行过的增量
            if (startBound < nextIncrementTime) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Live position in milliseconds from the latest 802 info event; 0 during playback.
     */
    public long getLastPositionMs() {
        return lastPositionMs;
    }

    /**
     * @Description: 设置校准回调
     */
    public void setProgressCallback(SyncCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * @Description: 设置播放页回调
     */
    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * @Description: 设置课件加载回调
     */
    public void setCoursewareListener(CoursewareListener coursewareListener) {
        // Registering this controller on the courseware view routes load results through
        // onCoursewareLoadSuccess and onCoursewareLoadFailed to the given listener.
        this.coursewareListener = coursewareListener;
        courseWareView.setListener(this);
    }

    /**
     * @Description: 设置事件和定时回调
     */
    public void setSequenceListener(SequenceListener sequenceListener) {
        this.sequenceListener = sequenceListener;
    }


    private void initViews() {
    }

    /**
     * Native libraries are loaded once and profiling begins, to be ended in releasePlayer. The
     * casts in setLivePlayUrl, setPlaybackUrl, seekToSavedPosition and suppressReporting rely on
     * the concrete class chosen here. releaseVideoView undoes the listener registrations made
     * below.
     */
    private void createVideoView(int liveCourseType, int coursewaveLoadTimeoutInSec) {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        if (isLive) videoView = new SLLivePLayer(context, liveCourseType, coursewaveLoadTimeoutInSec);
        else videoView = new SLPlaybackPlayer(context, liveCourseType, coursewaveLoadTimeoutInSec);
        videoView.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        videoView.setKeepScreenOn(true);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnSeekCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setDemandVideoCallback(this);
        playerHolder = new NetSpeedSampler(new SoftReference<>(videoView));
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
    }

    public void onHostResume() {
    }

    public void onHostPause() {
    }

    /**
     * The view leaves its old parent first because an Android view can have only one parent. Index
     * 0 places it below the container's other children.
     */
    public void attachVideoView(ViewGroup newCoursewarePptViewParent) {
        Objects.requireNonNull(newCoursewarePptViewParent, "Video container can not be null");
        removeVideoFromParent();
        newCoursewarePptViewParent.addView(getVideoView(), 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void attachPptView(ViewGroup newTeacherViewViewParent) {
        Objects.requireNonNull(newTeacherViewViewParent, "PPT container can not be null");
        removeCourseWareFromParent();
        newTeacherViewViewParent.addView(getCourseWareView(), 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Clearing prepared keeps isReadyToPlay false until the next prepare or first frame.
     */
    private void notifyPlayError(IMediaPlayer mp, int framework_err, int impl_err) {
        prepared = false;
        if (errorListener != null) errorListener.onPlayError(mp, framework_err, impl_err);
    }

    //缓冲结束时上报缓冲时长与网速
    private void reportPlayStat(IMediaPlayer mp) {
        // Skipped when reporting is suppressed or a live stream is outside play state 2. During
        // playback, a pending seek consumes the flag and skips just this one report.
        if (reportSuppressed) return;
        if (isLive && playState != 2) return;
        if (!isLive && seekPending) {
            seekPending = false;
            return;
        }
        IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) mp;
        long tcpSpeed = ijkPlayer.getTcpSpeed();
        statsReporter.reportNetSpeed(1, getCurrentUri(), consumeBufferingDuration(), CommonUtils2.getMediaInfo(ijkPlayer),
                (int) (tcpSpeed / 1000L), playerHolder.getAverageSpeed());
    }

    //直播时按秒回调的播放时间
    private void onSeekSynced(int second) {
        // Live only. The extra second becomes milliseconds, and repeats of the same second are
        // dropped. Due operations and the sequence listener are driven as in playback, but no
        // increments or segments are sent.
        if (!isLive) return;
        long millis = second * 1000L;
        if (isSameSecond(millis)) return;
        lastPositionMs = millis;
        dispatchSequence(millis);
    }


    /**
     * 设置直播流播放地址
     */
    public void setLivePlayUrl(PlayUrlInfo playUrlInfo) {
        // reportPlaybackDuration measures first-frame latency from the playStartTime stamped here;
        // the cast expects the live player.
        if (videoView != null) {
            playStartTime = System.currentTimeMillis();
            ((SLLivePLayer) videoView).setLivePlayUrlInfo(playUrlInfo);
        }
    }

    /**
     * 设置点播流播放地址
     */
    public void setPlaybackUrl(PlaybackUrlInfo playUrl) {
        if (videoView != null) {
            playStartTime = System.currentTimeMillis();
            ((SLPlaybackPlayer) videoView).setVideoPlaylist(playUrl);
        }
    }

    public void setPromoteClickListener(PromotesClickListener listener) {
        promoteClickListener = listener;
    }

    /**
     * Does nothing without a click listener. Operate 0 shows and any other value dismisses; the
     * widget is built once and reused. Empty data returns without showing, showing needs an
     * Activity context, and any throwable while showing becomes a long toast.
     */
    public void showPromote(Promote promote, String promotesMsgId, int currentPromotePosition) {
        if(promoteClickListener==null){
            return;
        }
        boolean isShow = promote.getOperate() == 0;
        if (promoteWidget == null) {
            promoteWidget = new PromoteWidget(this.context, promoteClickListener);
        }
        if (isShow) {
            try {
                if (promote.getData() == null || promote.getData().size() == 0) {
                    return;
                }
                promoteWidget.setPromoteData(promote, promotesMsgId, currentPromotePosition);
                if (context instanceof Activity) {
                    promoteWidget.show((Activity) context);
                }
            } catch (Throwable t) {
                ToastUtils.showLong("商品弹出异常:" + t.toString());
            }
        } else {
            promoteWidget.dismiss();
        }

    }

    public void setVolume(float volume) {
        if (videoView != null) {
            videoView.setVolume(volume);
        }
    }

    /**
     * Records the second of each new position. 12340 then 12999 ms is the same second 12 and
     * returns true, while 13000 ms moves on to 13. A jump back to a different second also passes.
     */
    private boolean isSameSecond(long millis) {
        long second = millis / 1000L;
        if (lastSecond == second) {
            return true;
        }
        lastSecond = second;
        return false;
    }

    /**
     * The caller has already checked progressCallback. After a calibration in any mode except 1,
     * the segment starts at the current second; otherwise it continues from nextIncrementTime.
     * Example in mode 0: a calibration at 30500 ms gives [30, 40], and the increment at 38500 ms
     * gives [40, 48]. A later calibration back to 20000 ms starts at 20, below 48, and is dropped.
     */
    private void reportIncrement(long currentPositionMs, boolean syncFlag) {
        long startSecond = 0;
        //默认进行常规增量数据提交
        if (syncFlag && syncMode != 1) {
            //校准后按照当前播放时间上报
            startSecond = currentPositionMs / 1000;
        } else {
            startSecond = nextIncrementTime;
        }

        // A segment that continues from nextIncrementTime can therefore span under 10 s, as in the
        // 8 s from 40 to 48.
        long curSecond = currentPositionMs / 1000 + tickIntervalSec;
        // 课程时间调整,与seek逻辑反向跳转无法接受。
        if (isBeforeIncrement(startSecond)) {
            return;
        }
        progressCallback.onSegment(startSecond, curSecond);

        // Advances only when a segment is sent, so a rejected calibration keeps the old bound.
        nextIncrementTime = curSecond;
    }

}
