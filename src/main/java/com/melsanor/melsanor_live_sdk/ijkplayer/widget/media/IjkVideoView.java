/*
 * Plays one IjkMediaPlayer at a time through MediaPlayerControl and draws it into a child
 * SurfaceView. setVideoPath or resume calls openVideo, which releases the old player, wires the
 * internal listeners and prepares the new player asynchronously. Those listeners update
 * currentState and pass each event on to the caller's listeners or handler. currentState is what
 * the player is in, and targetState is what the caller last asked for, so a start or seekTo made
 * before preparation is applied when onPrepared arrives. Speed and volume live in fields and are
 * pushed into each new player.
 */
package com.melsanor.melsanor_live_sdk.ijkplayer.widget.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.widget.MediaPlayerControl;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 基于 IjkMediaPlayer 的视频视图。设置了 callBackHandler 时，准备完成与播放完成不直接回调监听器，
 * 而是发给该 Handler（what 0 准备完成，1 播放完成），由直播/回放播放器自行处理。
 */
public class IjkVideoView extends FrameLayout implements MediaPlayerControl {
    /**
     * currentState and targetState take these values; isInPlaybackState counts only PREPARED
     * through PLAYBACK_COMPLETED as playback states.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * 回放播放器的进度与视频类型回调
     */
    public interface DemandVideoCallback {
        void onVideoSyncSequenceCallback(long milliSecond);

        void onVideoTypeChange(int type);
    }

    protected DemandVideoCallback demandVideoCallback;
    /** 已通知过准备完成 */
    protected boolean prepareFlag;

    /**
     * Child SurfaceView that fills this frame; openVideo hands its holder to each new player.
     */
    private final RenderView renderView;
    private Uri uri;
    private IjkMediaPlayer mediaPlayer;
    /**
     * State the player is actually in, updated by the internal listeners and by start, pause,
     * stopPlayback and release.
     */
    private int currentState = STATE_IDLE;
    /**
     * State the caller asked for; release(false) keeps it, so a reopened stream starts playing
     * once it is prepared.
     */
    private int targetState = STATE_IDLE;
    /**
     * Seek target in ms, applied once in onPrepared; 0 means no seek, so asking for 0 before
     * preparation adds nothing.
     */
    private int seekWhenPrepared;
    /**
     * Last percentage from the buffering callback; it is reset to 0 on each open.
     */
    private int bufferPercentage;
    /**
     * Speed and volume survive a change of player because onPrepared and openVideo apply them
     * again.
     */
    private float speed = 1f;
    private float volume = 1f;
    /**
     * Read at each callback, so it may be set or cleared while a stream is preparing.
     */
    private Handler callBackHandler;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context, int type, boolean isLive, int height) {
        super(context);
        renderView = new RenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private static class RenderView extends SurfaceView implements IRenderView {
        RenderView(Context context) {
            super(context);
        }

        @Override
        public View getView() {
            return this;
        }
    }

    /**
     * Clears any pending seek before opening, so a seekTo made before this call is lost; resume,
     * by contrast, keeps a value set with setSeekWhenPrepared.
     */
    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        seekWhenPrepared = 0;
        openVideo();
    }

    public Uri getUri() {
        return uri;
    }

    private void openVideo() {
        // Does nothing until setVideoPath has supplied a URI.
        if (uri == null) return;
        // Passing false keeps targetState, so a play request made before the reopen still applies.
        release(false);
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(mp);
            }
        });
        try {
            // A file URI is passed as a plain path; any other scheme is passed as the full URI
            // string.
            player.setDataSource("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        } catch (IOException e) {
            // On failure the new player is released and errorListener puts both states in
            // STATE_ERROR; mediaPlayer stays null because release already cleared it.
            player.release();
            errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        player.setDisplay(renderView.getHolder());
        // Applies a volume that was set before this player existed.
        player.setVolume(volume, volume);
        player.prepareAsync();
        // mediaPlayer is assigned only after every listener is attached and prepareAsync has been
        // called.
        mediaPlayer = player;
        bufferPercentage = 0;
        currentState = STATE_PREPARING;
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            // Applies the stored speed here, because setSpeed during preparation only stores it.
            mediaPlayer.setSpeed(speed);
            if (callBackHandler != null) {
                callBackHandler.sendEmptyMessage(0);
            } else if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // The pending seek runs after the prepared notice and before auto-start. For example,
            // seekTo(5000) while preparing stores 5000; here the player jumps to 5000 ms, then
            // starts if start() was called.
            if (seekWhenPrepared != 0) pureSeekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
            if (targetState == STATE_PLAYING) start();
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            // targetState leaves PLAYING, so a later reopen through resume does not start playback
            // by itself.
            targetState = STATE_PLAYBACK_COMPLETED;
            if (callBackHandler != null) {
                callBackHandler.sendEmptyMessage(1);
            } else if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            // targetState is set to ERROR as well, so a reopen does not auto-start.
            targetState = STATE_ERROR;
            // The error counts as handled only when the caller's listener exists and returns true.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    /**
     * True only while a player is in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED. start,
     * pause, seekTo, setSpeed and the position queries check it, so during preparation a call is
     * stored or ignored.
     */
    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public void start() {
        // During preparation only targetState changes; onPrepared calls start again when it sees
        // STATE_PLAYING.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // When the player is not playing, only the target is recorded; this also withdraws a start
        // that was waiting for preparation.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /** 重新打开当前地址 */
    public void resume() {
        // Builds a new player for the same URI and keeps seekWhenPrepared and targetState.
        openVideo();
    }

    public void stopPlayback() {
        // Without a player this does nothing and leaves targetState as it was.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * openVideo calls this with false; passing true also drops a pending play request.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) targetState = STATE_IDLE;
        }
        // Cleared even when there is no player.
        prepareFlag = false;
    }

    @Override
    public void seekTo(int millis) {
        if (isInPlaybackState()) {
            pureSeekTo(millis);
            seekWhenPrepared = 0;
        } else {
            // Not ready yet, so the value is kept for onPrepared.
            seekWhenPrepared = millis;
        }
    }

    /** 直接让播放器跳到 millis，不换算时间轴 */
    public void pureSeekTo(int millis) {
        // Skips the isInPlaybackState check, so it also reaches a player that is still preparing.
        if (mediaPlayer != null) mediaPlayer.seekTo(millis);
    }

    public void setSeekWhenPrepared(int millis) {
        seekWhenPrepared = millis;
    }

    @Override
    public int getDuration() {
        // -1 marks an unknown duration; getCurrentPosition returns 0 in the same case.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Returns the last buffering value whenever a player exists, even one that is still
        // preparing.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public long getTcpSpeed() {
        return mediaPlayer != null ? mediaPlayer.getTcpSpeed() : 0;
    }

    @Override
    public String getTcpSpeedText() {
        return CommonUtils2.formatSpeed(getTcpSpeed(), 1000L);
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        // Applied now only when the player is ready; otherwise onPrepared applies it.
        if (isInPlaybackState()) mediaPlayer.setSpeed(speed);
    }

    public long getVideoCacheDuration() {
        return mediaPlayer != null ? mediaPlayer.getVideoCachedDuration() : 0;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // Unlike speed, volume goes to any existing player, including one that is still preparing.
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public IRenderView getRenderView() {
        return renderView;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaController(IMediaController controller, ViewGroup anchor) {
        // A null controller is ignored.
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(anchor);
        }
    }

    public void setCallBackHandler(Handler handler) {
        callBackHandler = handler;
    }

    public void setDemandVideoCallback(DemandVideoCallback callback) {
        demandVideoCallback = callback;
    }

    /**
     * The listeners are read when each event fires, so they can be replaced without reopening.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public IMediaPlayer.OnPreparedListener getOnPreparedListener() {
        return onPreparedListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public IMediaPlayer.OnCompletionListener getOnCompletionListener() {
        return onCompletionListener;
    }

    public void setOnSeekCompletionListener(IMediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public IMediaPlayer.OnInfoListener getOnInfoListener() {
        return onInfoListener;
    }
}
