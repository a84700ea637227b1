package com.zalrerex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zalrerex.sdk.consts.TFMode;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.HtDispatchChatMessageListener;
import com.zalrerex.sdk.event.LiveInListener;
import com.zalrerex.sdk.event.OnLiveDurationListener;
import com.zalrerex.sdk.event.OnPlayerLoadStateChangeListener;
import com.zalrerex.sdk.event.OnUpdatePlayTimeListener;
import com.zalrerex.sdk.event.OnVideoChangeListener;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.http.HttpApi;
import com.zalrerex.sdk.http.RequestCallback;
import com.zalrerex.sdk.module.ChatEntity;
import com.zalrerex.sdk.module.PlaybackInfo;
import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.sdk.offline.PlaybackDownloader;
import com.zalrerex.sdk.socket.SocketManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.socket.emitter.Emitter;

/**
 * Stand-in for the vendor live SDK's HtSdk (not served here). onResume() after init() fetches the
 * token's room from the vendor host (HttpApi.getRoomInfo), or takes the downloaded file when
 * offline play is set, and plays its media with android MediaPlayer on a SurfaceView in the video
 * container; the ppt container gets a blank whiteboard. It fires the app's listeners from the
 * player's events, ticks the play time each second, and takes room events (chat:send, live:start,
 * live:stop, member:forceout, member:kick) from SocketManager.
 */
public class HtSdk {
    private static final int CAMERA = 1;
    private static final HtSdk INSTANCE = new HtSdk();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> appSocketListeners = new ArrayList<>();
    private Context context;
    private ViewGroup pptContainer, videoContainer;
    private View whiteboard;
    private SurfaceView videoView;
    private SurfaceHolder surface;
    private String token, offlineId;
    private TFMode mode;
    private MediaPlayer player;
    private RoomInfo roomInfo;
    private boolean started, launched, userPaused, pauseInBackground, pausedInBackground;
    private float speed = 1f;
    private volatile int positionMs;
    private Application.ActivityLifecycleCallbacks lifecycle;
    private PlaybackListener playbackListener;
    private LiveInListener liveListener;
    private OnLiveDurationListener liveDurationListener;
    private OnPlayerLoadStateChangeListener loadStateListener;
    private OnUpdatePlayTimeListener updatePlayTimeListener;
    private OnVideoChangeListener videoChangeListener;
    private HtDispatchChatMessageListener chatListener;

    public static HtSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ViewGroup ppt, ViewGroup video, String token, TFMode mode) {
        release();
        this.context = context;
        this.pptContainer = ppt;
        this.videoContainer = video;
        this.token = token;
        this.mode = mode;
        PlaybackDataManage.getInstance().reset();
        whiteboard = new View(context);
        whiteboard.setBackgroundColor(Color.rgb(0x4A, 0x5A, 0x6A));
        ppt.addView(whiteboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView = new SurfaceView(context);
        videoView.getHolder().addCallback(surfaceCallback);
        video.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SocketManager socket = SocketManager.getInstance();
        socket.on("chat:send", chatSend);
        socket.on("live:start", liveStart);
        socket.on("live:stop", liveStop);
        socket.on("member:forceout", forceOut);
        socket.on("member:kick", kick);
        if (context instanceof Activity) {
            lifecycle = new BackgroundWatch();
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycle);
        }
    }

    public void setIsPlayOffline(String id, boolean offline) {
        offlineId = offline ? id : null;
    }

    /** Starts the room the first time after init(); later it resumes what the background paused. */
    public void onResume() {
        if (context == null) return;
        if (started) {
            if (pausedInBackground) playbackResume();
            return;
        }
        started = true;
        if (offlineId != null) {
            PlaybackDownloader.getInstance().init(context.getApplicationContext());
            play(PlaybackDownloader.getInstance().getFile(offlineId).getPath());
            return;
        }
        HttpApi.getRoomInfo(token, new RequestCallback() {
            @Override
            public void onFail(int code, String errorMessage) {
                initFail(errorMessage);
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (player != null || context == null) return;
                roomInfo = new Gson().fromJson(data.toString(), RoomInfo.class);
                PlaybackDataManage.getInstance().setHistory(roomInfo.chat);
                play(roomInfo.url);
            }
        });
    }

    private void play(String url) {
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            launched = true;
            PlaybackInfo.getInstance().setDurationLong(mode == TFMode.PLAYBACK_NORMAL ? mp.getDuration() / 1000 : 0); // a live stream has none
            if (!userPaused) {
                mp.start();
                applySpeed();
            }
            tick.run();
            if (mode == TFMode.PLAYBACK_NORMAL) {
                if (playbackListener != null) playbackListener.initSuccess();
            } else if (liveListener != null) {
                liveListener.onLaunch();
                liveListener.onLiveStart();
            }
            if (videoChangeListener != null) {
                videoChangeListener.onVideoStart(CAMERA);
                videoChangeListener.onCameraShow();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (loadStateListener != null && (what == MediaPlayer.MEDIA_INFO_BUFFERING_START
                    || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)) {
                loadStateListener.onPlayerLoadStateChange(what);
            }
            return false;
        });
        player.setOnCompletionListener(mp -> {
            positionMs = mp.getDuration();
            if (videoChangeListener != null) videoChangeListener.onVideoStop(CAMERA);
            if (mode == TFMode.LIVE_NORMAL && liveListener != null) liveListener.onLiveStop();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (!launched) initFail("media error " + what);
            return true;
        });
        try {
            player.setDataSource(url);
            if (surface != null) player.setDisplay(surface);
            player.prepareAsync();
        } catch (Exception e) {
            initFail(String.valueOf(e.getMessage()));
        }
    }

    private void initFail(String info) {
        if (mode == TFMode.PLAYBACK_NORMAL) {
            if (playbackListener != null) playbackListener.onInitFail(info);
        } else if (liveListener != null) {
            liveListener.onInitFail(info);
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player == null || !launched) return;
            if (player.isPlaying()) {
                positionMs = player.getCurrentPosition();
                if (updatePlayTimeListener != null) updatePlayTimeListener.onUpdatePlayTime(positionMs / 1000);
                if (mode == TFMode.LIVE_NORMAL && liveDurationListener != null) liveDurationListener.onTime(positionMs / 1000);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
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
    };

    /** Play position in seconds. */
    public double getVideoCurrentTime() {
        return positionMs / 1000.0;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void playbackSeekTo(long seconds) {
        positionMs = (int) (seconds * 1000);
        if (launched) player.seekTo(positionMs);
    }

    public void setPlaybackPlaySpeed(float speed) {
        this.speed = speed;
        if (launched) applySpeed();
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23 && speed != 1f && !userPaused) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void playbackPause() {
        userPaused = true;
        if (launched && player.isPlaying()) player.pause();
    }

    public void playbackResume() {
        userPaused = false;
        pausedInBackground = false;
        if (launched && !player.isPlaying()) {
            player.start();
            applySpeed();
        }
    }

    public void setPauseInBackground(boolean pause) {
        pauseInBackground = pause;
    }

    public void exchangeVideoAndWhiteboard() {
        if (videoView == null) return;
        ViewGroup videoParent = (ViewGroup) videoView.getParent();
        ViewGroup boardParent = (ViewGroup) whiteboard.getParent();
        videoParent.removeView(videoView);
        boardParent.removeView(whiteboard);
        videoParent.addView(whiteboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        boardParent.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Sends a chat line as the room's user; it is echoed back as sent. */
    public void sendChatMessage(String text, Callback<ChatEntity> callback) {
        if (roomInfo == null || roomInfo.user == null) {
            callback.failed("未进入直播间");
            return;
        }
        ChatEntity entity = new ChatEntity(roomInfo.user.xid, roomInfo.user.nickname, "user", text);
        callback.success(entity);
        PlaybackDataManage.getInstance().addChat(entity);
    }

    /** Listens to a room event of the socket until release(). */
    public void on(String event, Emitter.Listener listener) {
        SocketManager.getInstance().on(event, listener);
        appSocketListeners.add(new Object[]{event, listener});
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (player != null) player.release();
        player = null;
        detach(videoView);
        detach(whiteboard);
        videoView = null;
        surface = null;
        whiteboard = null;
        SocketManager socket = SocketManager.getInstance();
        socket.off("chat:send", chatSend);
        socket.off("live:start", liveStart);
        socket.off("live:stop", liveStop);
        socket.off("member:forceout", forceOut);
        socket.off("member:kick", kick);
        for (Object[] l : appSocketListeners) socket.off((String) l[0], (Emitter.Listener) l[1]);
        appSocketListeners.clear();
        if (lifecycle != null) ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
        lifecycle = null;
        context = null;
        roomInfo = null;
        started = launched = userPaused = pausedInBackground = false;
        positionMs = 0;
        speed = 1f;
        PlaybackInfo.getInstance().setDurationLong(0);
        playbackListener = null;
        liveListener = null;
        liveDurationListener = null;
        loadStateListener = null;
        updatePlayTimeListener = null;
        videoChangeListener = null;
        chatListener = null;
    }

    private static void detach(View view) {
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    private void onMain(Runnable r) {
        handler.post(() -> {
            if (context != null) r.run();
        });
    }

    private final Emitter.Listener chatSend = args -> onMain(() -> {
        for (Object o : args) {
            JSONObject a = ((JSONObject) o).optJSONObject("args");
            ChatEntity entity = new ChatEntity(a.optString("xid"), a.optString("nickname"), a.optString("role"), a.optString("msg"));
            if (chatListener != null) chatListener.onChatMessage(entity);
            PlaybackDataManage.getInstance().addChat(entity);
        }
    });
    private final Emitter.Listener liveStart = args -> onMain(() -> {
        if (liveListener != null) liveListener.onLiveStart();
    });
    private final Emitter.Listener liveStop = args -> onMain(() -> {
        if (liveListener != null) liveListener.onLiveStop();
    });
    private final Emitter.Listener forceOut = args -> onMain(() -> {
        if (liveListener != null) liveListener.memberForceout();
    });
    private final Emitter.Listener kick = args -> onMain(() -> {
        if (liveListener != null) liveListener.memberKick();
    });

    private class BackgroundWatch implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == context && pauseInBackground && launched && player.isPlaying()) {
                player.pause();
                pausedInBackground = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == context && pausedInBackground && !userPaused) playbackResume();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setLiveListener(LiveInListener listener) {
        liveListener = listener;
    }

    public void setLiveDurationListener(OnLiveDurationListener listener) {
        liveDurationListener = listener;
    }

    public void setOnPlayerLoadStateChangeListener(OnPlayerLoadStateChangeListener listener) {
        loadStateListener = listener;
    }

    public void setUpdatePlayTimeListener(OnUpdatePlayTimeListener listener) {
        updatePlayTimeListener = listener;
    }

    public void setOnVideoChangeListener(OnVideoChangeListener listener) {
        videoChangeListener = listener;
    }

    public void setHtDispatchChatMessageListener(HtDispatchChatMessageListener listener) {
        chatListener = listener;
    }
}
