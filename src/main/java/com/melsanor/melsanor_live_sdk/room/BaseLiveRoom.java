package com.melsanor.melsanor_live_sdk.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsanor.melsanor_live_sdk.launch.AuthCallback;
import com.melsanor.melsanor_live_sdk.launch.AuthLauncher;
import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.launch.InitParamLauncher;
import com.melsanor.melsanor_live_sdk.launch.LaunchTask;
import com.melsanor.melsanor_live_sdk.listener.ImListener;
import com.melsanor.melsanor_live_sdk.listener.OnAuthListener;
import com.melsanor.melsanor_live_sdk.listener.OnErrorListener;
import com.melsanor.melsanor_live_sdk.listener.OnReceiveRoomInfoListener;
import com.melsanor.melsanor_live_sdk.listener.entity.Room;
import com.melsanor.melsanor_live_sdk.streamreport.StreamReporter;
import com.melsanor.melsanor_live_sdk.utils.ScreenWakeLock;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlayUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;
import com.melsanor.melsanor_live_sdk.widget.PptTopLayer;

import java.lang.ref.WeakReference;

/**
 * 基础的直播间类
 */

public abstract class BaseLiveRoom implements AuthCallback {

  // 用于保存Activity引用
  WeakReference<Context>      contextRef;
  // 监听内容
  ImListener         imListener;
  private OnAuthListener        authListener;
  OnErrorListener       errorListener;
  // 房间信息监听事件
  private OnReceiveRoomInfoListener roomInfoListener;
  LaunchTask             launcher;
  RoomCallback           callback;

  // should init when initiate & used when report
  private StreamReporter statReporter;
  private long           startTime;

  /**
   * This constructor sets no launcher and no stat reporter, so start only records startTime.
   */
  BaseLiveRoom() {
  }

  private void initStatReporter() {
    statReporter = new StreamReporter();
  }

  /**
   * normal constructor
   *
   * @param contextRef     context
   * @param userName       user name
   * @param appId          app id
   * @param pwd            password
   * @param needRegister   need register
   * @param isGrayEnv      是否是灰度环境
   * @param authListener   auth listener
   */
  BaseLiveRoom(WeakReference<Context> contextRef, String userName,
               String appId, String pwd, boolean needRegister, boolean isGrayEnv,
               OnAuthListener authListener) {
    this.contextRef = contextRef;
    this.authListener = authListener;
    launcher = new AuthLauncher(isGrayEnv, needRegister, userName, pwd, appId, this);
    initStatReporter();
    // The wake lock taken here is released only in stop, so a room that is never stopped keeps it.
    keepScreenOn();
  }

  /**
   * init param constructor
   *
   * @param initParam init param
   */
  BaseLiveRoom(WeakReference<Context> contextRef, PlatformInitParam initParam) {
    this.contextRef = contextRef;
    // No auth listener is set on this path, so auth results reach only onConnected.
    launcher = new InitParamLauncher(initParam, this);
    initStatReporter();
    keepScreenOn();
  }

  /**
   * set listener
   *
   * @param imListener im listener
   */
  public void setImListener(ImListener imListener) {
    this.imListener = imListener;
  }

  /**
   * report
   *
   * @param page1      page
   * @param roomId     room
   * @param delayShow  delay show
   * @param autoReport if auto report
   */
  void reportPage(Page page1, int roomId, long delayShow, boolean autoReport) {
    StreamReporter.startSession(delayShow, roomId, autoReport);
    // The session starts either way; frame size is set only when a page is given.
    if (page1 != null) {
      StreamReporter.setFrameSize(page1.getiCoursewareId(), page1.getiPageId());
    }
  }

  /**
   * report stop
   *
   * @param streamId streamId
   */
  void reportDuration(String streamId) {
    // A zero startTime means not started or already reported, so one start yields at most one
    // duration record.
    if (startTime == 0) {
      return;
    }
    // Example: started at 1,000,000 ms and stopped at 1,045,000 ms gives a reported duration of
    // 45,000.
    long duration = System.currentTimeMillis() - startTime;
    statReporter.reportRecord(8, streamId, duration, "", 0);
    startTime = 0;
  }

  /**
   * 开始
   */
  public void start() {
    // Set before the launcher starts, so reportDuration measures from this call.
    startTime = System.currentTimeMillis();
    if (launcher != null) {
      launcher.start();
    }
  }

  /**
   * 停止。
   */
  public void stop() {
    // Subclass teardown runs first, while callback and listeners are still set. They are cleared
    // only after the launcher stops.
    onStop();
    // 停止
    if (launcher != null) {
      launcher.stop();
    }
    // null
    callback = null;
    // clear listener
    clearListeners();
    // 取消锁定
    if (contextRef != null) {
      ScreenWakeLock.getInstance().release(contextRef.get());
    }
    // reset session stats
    StreamReporter.resetSession();
  }

  /**
   * set error listener
   *
   * @param errorListener OnErrorListener
   */
  public void setOnErrorListener(OnErrorListener errorListener) {
    this.errorListener = errorListener;
  }

  /**
   * setRoomInfoListener
   *
   * @param roomInfoListener listener
   */
  public void setOnRoomInfoListener(OnReceiveRoomInfoListener roomInfoListener) {
    this.roomInfoListener = roomInfoListener;
  }

  abstract void onStop();

  abstract void onConnected(AuthResult authResult);

  void clearListeners() {
    this.imListener = null;
    this.authListener = null;
    this.errorListener = null;
    this.roomInfoListener = null;
  }

  void postRoomInfo(final RoomInfo roomInfo, long time) {
    // Runs on the main thread after time milliseconds. The listener is read when the task runs, so
    // a stop before then drops the room info.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (roomInfoListener != null) {
          Room room = new Room(roomInfo);
          roomInfoListener.onReceivedRoomInfo(room);
        }
      }
    }, time);
  }

  /**
   * set callback
   *
   * @param cb callback
   */
  public void setCallback(RoomCallback cb) {
    this.callback = cb;
  }

  /**
   * Bound to the main looper when the room is created, so posted tasks run on the UI thread
   * whichever thread posts them.
   */
  Handler handler = new Handler(Looper.getMainLooper());

  private void keepScreenOn() {
    // 锁定屏幕
    if (contextRef != null) {
      ScreenWakeLock.getInstance().acquire(contextRef.get());
    }
  }

  /**
   * on auth success
   *
   * @param authResult auth res
   */
  @Override
  public void onAuthSuccess(AuthResult authResult) {
    // auth success
    if (authListener != null) {
      // The external listener is told before the subclass handles the result.
      authListener.onAuthSuccess();
    }
    // bypass
    onConnected(authResult);
  }

  /**
   * failed
   *
   * @param msg       msg
   * @param throwable throwable
   * @param phase     phase
   */
  @Override
  public void onAuthFailed(String msg, Exception throwable, int phase) {
    if (authListener != null) {
      authListener.onAuthFailed(msg, throwable, phase);
    }
  }

  /**
   * room callback
   */
  public interface RoomCallback {

    /**
     * 获得播放URL
     *
     * @param playUrl URL
     */
    void onPlayUrl(PlayUrlInfo playUrl);

    /**
     * onPlaybackUrl
     *
     * @param playbackUrlInfo playback Urls
     */
    void onPlaybackUrl(PlaybackUrlInfo playbackUrlInfo);

    /**
     * 推荐订课到课堂
     *
     * @param upSale     推荐订课具体内容
     * @param imageAbort 图片分辨率
     * @param timeout    显示超时时间,单位:毫秒
     */
    void onPromote(Promote upSale, String imageAbort, int timeout);

    /**
     * 课件变化通知
     *
     * @param page1 课件信息
     */
    void onPageChanged(Page page1);

    /**
     * 隐藏或显示第一层（音视频层）
     *
     * @param show     是否显示
     * @param listener 动画监听
     */
    void onPptLayer(boolean show, PptTopLayer.Listener listener);

    /**
     * 告诉外面视频播放状态改变
     *
     * @param state 状态码
     */
    void onStateChanged(int state);

    /**
     * get the player's cache duration.
     *
     * @return cache duration in milliseconds
     */
    long getCacheDuration();

    /**
     * get the last live position.
     *
     * @return last live position in milliseconds.
     */
    long getLastPositionMs();

    /**
     * 是否正在播放
     *
     * @return if playing.
     */
    boolean isPlaying();

    /**
     * 课程播放完毕通知
     */
    void onFinish();

    /**
     * 通知准备好,可以播放视频了
     */
    void onPrepared();

  }
}
