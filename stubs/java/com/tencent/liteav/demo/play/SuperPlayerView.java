package com.tencent.liteav.demo.play;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.play.bean.TalkBean;
import com.tencent.liteav.demo.play.view.TCDanmuView;

/**
 * Stand-in for the SuperPlayer demo's SuperPlayerView (the liteav player is not served here): plays
 * the model's url with android MediaPlayer on a SurfaceView, under a danmaku view and a control bar
 * built in code (back, play/pause, quality, danmaku on/off, send, full screen), and fires the
 * PlayerViewCallback: startPlay when prepared, startPlayBegin when playing, setCurrentTime each
 * second, pause at completion. curentPosition is in ms; seekTo takes seconds.
 */
public class SuperPlayerView extends FrameLayout {
    private static final int PLAYMODE_WINDOW = 1, PLAYMODE_FULLSCREEN = 2;
    private static final int STUDY_NOTIFY_SECONDS = 30 * 60;

    public interface PlayerViewCallback {
        void hideViews();

        void showViews();

        void onQuit(int playMode);

        void startPlay();

        void showStudyNotify(String message);

        void setCurrentTime(int currentTime);

        void changeQualityGetCurrentTime(int currentTime);

        void startPlayBegin();

        void sendMsg();

        void resume();

        void pause();

        void addDanmu(TCDanmuView tcDanmuView, String str);

        void changeZiMu(boolean isOpen);
    }

    public int curentPosition;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private final TCDanmuView danmuView;
    private final TextView statusView, playView, qualityView;
    private SurfaceHolder surface;
    private PlayerViewCallback callback;
    private SuperPlayerModel model;
    private MediaPlayer player;
    private boolean prepared, userPaused, systemPaused, muted, danmuOn = true;
    private int playMode = PLAYMODE_WINDOW, quality = -1, playedSeconds;

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder;
                if (player != null) player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surface = null;
                if (player != null) player.setDisplay(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        danmuView = new TCDanmuView(context);
        addView(danmuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        button(bar, "返回").setOnClickListener(v -> {
            if (playMode == PLAYMODE_FULLSCREEN) toggleFullScreen();
            else if (callback != null) callback.onQuit(playMode);
        });
        playView = button(bar, "暂停");
        playView.setOnClickListener(v -> {
            if (player == null || !prepared) return;
            if (player.isPlaying()) {
                userPaused = true;
                player.pause();
                playView.setText("播放");
                if (callback != null) callback.pause();
            } else {
                userPaused = false;
                start();
                if (callback != null) callback.resume();
            }
        });
        qualityView = button(bar, "");
        qualityView.setOnClickListener(v -> switchQuality());
        button(bar, "弹幕").setOnClickListener(v -> {
            danmuOn = !danmuOn;
            danmuView.setVisibility(danmuOn ? VISIBLE : GONE);
            if (callback != null) callback.changeZiMu(danmuOn);
        });
        button(bar, "发弹幕").setOnClickListener(v -> {
            if (callback != null) callback.sendMsg();
        });
        button(bar, "全屏").setOnClickListener(v -> toggleFullScreen());
    }

    private TextView button(LinearLayout bar, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 16, 16, 16);
        bar.addView(view);
        return view;
    }

    public void setPlayerViewCallback(PlayerViewCallback callback) {
        this.callback = callback;
    }

    public int getPlayMode() {
        return playMode;
    }

    /** The control bar: onRequestPlayMode(1) back to the window, (2) full screen. */
    public final VodController mVodController = new VodController();

    public class VodController {
        public void onRequestPlayMode(int mode) {
            if (mode != playMode) toggleFullScreen();
        }
    }

    /**
     * Nothing here reads SuperPlayerGlobalConfig, so its render mode, hardware acceleration and
     * float window settings have no effect in this stub, unlike the SuperPlayer demo, whose player
     * applies them when it starts playing.
     */
    public void playWithMode(SuperPlayerModel model) {
        this.model = model;
        quality = -1;
        if (model.multiVideoURLs != null) {
            for (int i = 0; i < model.multiVideoURLs.size(); i++) {
                if (model.multiVideoURLs.get(i).url != null && model.multiVideoURLs.get(i).url.equals(model.videoURL)) quality = i;
            }
        }
        qualityView.setText(quality >= 0 ? model.multiVideoURLs.get(quality).title : "");
        open(model.videoURL);
    }

    private void switchQuality() {
        if (model == null || model.multiVideoURLs == null || model.multiVideoURLs.isEmpty()) return;
        int size = model.multiVideoURLs.size();
        for (int step = 1; step < size; step++) {
            SuperPlayerUrl next = model.multiVideoURLs.get((quality + step + size) % size);
            if (next.url != null && !next.url.isEmpty()) {
                quality = model.multiVideoURLs.indexOf(next);
                qualityView.setText(next.title);
                if (callback != null) callback.changeQualityGetCurrentTime(curentPosition / 1000);
                open(next.url);
                return;
            }
        }
    }

    private void open(String url) {
        release();
        statusView.setText("");
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) callback.startPlay();
            if (!userPaused) start();
            if (callback != null) callback.startPlayBegin();
            handler.post(tick);
        });
        player.setOnCompletionListener(mp -> {
            curentPosition = mp.getDuration();
            playView.setText("播放");
            if (callback != null) callback.pause();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            statusView.setText("播放失败(" + what + ")");
            return true;
        });
        try {
            player.setDataSource(url);
            if (surface != null) player.setDisplay(surface);
            player.prepareAsync();
        } catch (Exception e) {
            statusView.setText("播放失败");
        }
    }

    private void start() {
        player.start();
        player.setVolume(muted ? 0 : 1, muted ? 0 : 1);
        playView.setText("暂停");
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            if (player.isPlaying()) {
                curentPosition = player.getCurrentPosition();
                if (callback != null) callback.setCurrentTime(curentPosition / 1000);
                if (++playedSeconds % STUDY_NOTIFY_SECONDS == 0 && callback != null) {
                    callback.showStudyNotify(String.valueOf(playedSeconds / 60));
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** Seeks to the given second. */
    public void seekTo(long seconds) {
        curentPosition = (int) (seconds * 1000);
        if (player != null && prepared) player.seekTo(curentPosition);
    }

    public void setMute(boolean mute) {
        muted = mute;
        if (player != null) player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
    }

    public void onPause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            systemPaused = true;
        }
    }

    public void onResume() {
        if (player != null && systemPaused && !userPaused) {
            systemPaused = false;
            start();
            if (callback != null) callback.resume();
        }
    }

    public void setTalkData(TalkBean talk) {
        if (!danmuOn) return;
        String text = talk.getName() + "：" + talk.getContent();
        danmuView.addDanmu(text);
        if (callback != null) callback.addDanmu(danmuView, text);
    }

    private void toggleFullScreen() {
        boolean full = playMode != PLAYMODE_FULLSCREEN;
        playMode = full ? PLAYMODE_FULLSCREEN : PLAYMODE_WINDOW;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(full
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (callback != null) {
            if (full) callback.hideViews();
            else callback.showViews();
        }
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (player != null) player.release();
        player = null;
        prepared = false;
        systemPaused = false;
    }

    public void resetPlayer() {
        release();
        model = null;
        curentPosition = 0;
        playedSeconds = 0;
        userPaused = false;
        playMode = PLAYMODE_WINDOW;
        danmuView.removeAllViews();
    }
}
