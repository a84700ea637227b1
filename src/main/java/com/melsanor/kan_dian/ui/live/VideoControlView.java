/*
 * A control overlay for a video player: it inflates a top bar with back and title, and a bottom
 * bar with play, time, seek bar, speed and other buttons, and forwards most taps to a
 * ControlListener. setMediaPlayer binds the MediaPlayerControl that the play button, seeking and
 * the periodic update read. setAnchorView moves the overlay into a container. While the view is
 * attached, a self-reposting Runnable calls update every second to refresh the play label, seek
 * bar and time and to report the position. The flags set by isLive and the status methods decide
 * which controls are usable or shown.
 */
package com.melsanor.kan_dian.ui.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsanor.kan_dian.R;
import com.melsanor.melsanor_live_sdk.ijkplayer.widget.media.IMediaController;
import com.melsanor.melsanor_live_sdk.widget.MediaPlayerControl;

import java.util.Locale;

/**
 * The players' control bar over the anchor it is given: back and title on top; play/pause,
 * position, seek bar, speed, danmaku, video/ppt switch, download and full screen below. A tap
 * shows or hides the bars. While attached it reads the player every second and reports the
 * position to ControlListener.currentPosition.
 */
public class VideoControlView extends FrameLayout implements IMediaController {
    /**
     * Callbacks for the host; every call site checks for a null listener first, so setting one is
     * optional.
     */
    public interface ControlListener {
        void onBackClicked();

        void fullScreen();

        void setSpeed(float speed);

        void changeSubFloat();

        void showDanmaku(boolean show);

        void currentPosition(int position);

        void downLoadVideo();
    }

    /**
     * Playback rates the speed button cycles through, starting from index 0, which is 1x.
     */
    private static final float[] SPEEDS = {1f, 1.25f, 1.5f, 2f};
    public final TextView fragmentVideoFloatIvPlay;
    private final View topBar, bottomBar, danmakuView, changeView, downloadView, fullView;
    private final TextView titleView, timeView, speedView;
    private final SeekBar seekBar;
    private MediaPlayerControl mPlayer;
    private ControlListener controlListener;
    /**
     * dragging holds off seek bar refresh while the thumb is held. danmakuOn starts true, so the
     * first tap reports false. classOver keeps the bottom bar hidden on later taps.
     */
    private boolean live, dragging, danmakuOn = true, playEnabled = true, classOver;
    private int speedIndex;
    private int defaultWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Reposts itself, so update runs about once a second until onDetachedFromWindow removes it.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            update();
            postDelayed(this, 1000);
        }
    };

    public VideoControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_video_control, this);
        topBar = findViewById(R.id.ll_control_top);
        bottomBar = findViewById(R.id.ll_control_bottom);
        titleView = findViewById(R.id.tv_control_title);
        timeView = findViewById(R.id.tv_control_time);
        speedView = findViewById(R.id.tv_control_speed);
        seekBar = findViewById(R.id.sb_control_progress);
        fragmentVideoFloatIvPlay = findViewById(R.id.fragment_video_float_iv_play);
        danmakuView = findViewById(R.id.fragment_video_float_iv_danmuku);
        changeView = findViewById(R.id.tv_control_change);
        downloadView = findViewById(R.id.tv_control_download);
        fullView = findViewById(R.id.tv_control_full);
        // Tapping the overlay toggles both bars together, keyed on the top bar's state; once the
        // class is over, the bottom bar stays gone.
        setOnClickListener(v -> {
            int visibility = topBar.getVisibility() == VISIBLE ? GONE : VISIBLE;
            topBar.setVisibility(visibility);
            bottomBar.setVisibility(classOver ? GONE : visibility);
        });
        findViewById(R.id.tv_control_back).setOnClickListener(v -> {
            if (controlListener != null) controlListener.onBackClicked();
        });
        fragmentVideoFloatIvPlay.setOnClickListener(v -> {
            if (mPlayer == null) return;
            if (mPlayer.isPlaying()) mPlayer.pause();
            else mPlayer.start();
            update();
        });
        speedView.setOnClickListener(v -> {
            // Cycles 1 -> 1.25 -> 1.5 -> 2 -> 1. The label is the float as text plus X, e.g. 1.25X
            // or 1.0X.
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            speedView.setText(SPEEDS[speedIndex] + "X");
            if (controlListener != null) controlListener.setSpeed(SPEEDS[speedIndex]);
        });
        danmakuView.setOnClickListener(v -> {
            danmakuOn = !danmakuOn;
            if (controlListener != null) controlListener.showDanmaku(danmakuOn);
        });
        changeView.setOnClickListener(v -> {
            if (controlListener != null) controlListener.changeSubFloat();
        });
        downloadView.setOnClickListener(v -> {
            if (controlListener != null) controlListener.downLoadVideo();
        });
        fullView.setOnClickListener(v -> {
            if (controlListener != null) controlListener.fullScreen();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The seek happens only on release. The bar's progress is in milliseconds because
                // update sets max to the duration and progress to the position.
                dragging = false;
                if (mPlayer != null) mPlayer.seekTo(bar.getProgress());
            }
        });
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        update();
    }

    /** Lays the bar over the anchor, leaving the one it was on before. */
    @Override
    public void setAnchorView(ViewGroup anchor) {
        // Removing the view from its old parent first matters because ViewGroup.addView throws for
        // a child that already has a parent.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Keeps the previous layout params when moving between anchors; on the first attach it
        // fills the height and uses defaultWidth as the width.
        anchor.addView(this, lp != null ? lp : new ViewGroup.LayoutParams(defaultWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDefaultWidth(int width) {
        defaultWidth = width;
        // If the bar is already laid out, it is resized in place; otherwise the width applies on
        // the first setAnchorView.
        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            requestLayout();
        }
    }

    public MediaPlayerControl getmPlayer() {
        return mPlayer;
    }

    public void setControlListener(ControlListener listener) {
        controlListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** A live stream can be neither sought nor sped up. */
    public void isLive(boolean live) {
        this.live = live;
        int visibility = live ? GONE : VISIBLE;
        seekBar.setVisibility(visibility);
        timeView.setVisibility(visibility);
        speedView.setVisibility(visibility);
    }

    /** These courses play in full screen only, so the full-screen switch goes. */
    public void isXlk(boolean xlk) {
        fullView.setVisibility(xlk ? GONE : VISIBLE);
    }

    public void isShowDownloadImg(boolean show) {
        downloadView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDanmakuVisibility(boolean visible) {
        danmakuView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVideoChangeVisibility(boolean visible) {
        changeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void forbidProgressDrag() {
        seekBar.setEnabled(false);
    }

    public void startProgressDrag() {
        // Re-enabling respects live mode, so a live stream's seek bar stays disabled.
        seekBar.setEnabled(!live);
    }

    public void hide() {
        topBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
    }

    /** The class is on: play and pause are the user's again. */
    public void playStatus() {
        playEnabled = true;
        classOver = false;
        update();
    }

    /** The teacher paused the class: nothing to play until it goes on. */
    public void pauseStatus() {
        // Disables the play button and shows it as not playing, without pausing the player itself.
        playEnabled = false;
        update();
    }

    /** The class is over: only back and the title stay. */
    public void makeVideoStatus() {
        // Unlike pauseStatus, this does not call update, so the play button changes on the next
        // one-second tick.
        playEnabled = false;
        classOver = true;
        bottomBar.setVisibility(GONE);
    }

    private void update() {
        // The enabled state is set before the null check, so status calls take effect even before
        // a player is bound.
        fragmentVideoFloatIvPlay.setEnabled(playEnabled);
        if (mPlayer == null) return;
        boolean playing = playEnabled && mPlayer.isPlaying();
        fragmentVideoFloatIvPlay.setText(playing ? "暂停" : "播放");
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // While the thumb is held, the bar is left alone so the tick doesn't pull it back; the
        // time text still follows the player.
        if (!dragging) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        timeView.setText(time(position) + "/" + time(duration));
        if (controlListener != null) controlListener.currentPosition(position);
    }

    /**
     * Formats whole seconds: 3725000 ms gives 1:02:05 and 65000 ms gives 01:05; the hours field
     * appears only from one hour up.
     */
    private static String time(int millis) {
        int seconds = millis / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the tick on attach; onDetachedFromWindow removes it so a detached bar stops
        // polling.
        post(progress);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progress);
        super.onDetachedFromWindow();
    }
}
