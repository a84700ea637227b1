/*
 * Plays a video URL with IjkMediaPlayer on a SurfaceView, under a VideoControlView and a loading
 * view that shows network speed, and reports playback progress to a VideoPlayListener. The first
 * setVideoPath builds the surface, the control view and a one-second Rx timer. Each surfaceChanged
 * after that runs load(), which rebuilds the player and prepares it asynchronously. onPrepared
 * then sizes the surface, starts playback and seeks to startPosition. onInfo and onError set
 * playStatus, and start() reads it to choose between resuming and reloading. Only onDestroy
 * disposes the two Rx tasks and releases the player.
 */
package com.melsanor.kan_dian.ui.live

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.utils.NetSpeedUtils
import com.melsanor.melsanor_live_sdk.widget.MediaPlayerControl

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Locale
import java.util.concurrent.TimeUnit

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkPlayerView : FrameLayout, VideoControlView.ControlListener,
    IMediaPlayer.OnPreparedListener,
    IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnSeekCompleteListener,
    IMediaPlayer.OnBufferingUpdateListener,
    IMediaPlayer.OnErrorListener,
    MediaPlayerControl {

    private val TAG = "IjkPlayerView"
    var videoPlayListener: VideoPlayListener? = null
    /**
     * Position in milliseconds at the last uploaded log; the timer measures how far playback has
     * moved from it.
     */
    var lastPosition: Int = 0
    private var mSurfaceView: SurfaceView? = null
    private var controlView: VideoControlView? = null
    private var loadingView: View? = null // 加载中...
    private var loadingNetSpeedView: TextView? = null
    private var ijkPlayer: IjkMediaPlayer? = null
    /**
     * Where playback resumes after prepare. The timer overwrites it every second with any nonzero
     * position, so a rebuilt player continues from there.
     */
    private var startPosition: Long = 0
    private var videoUrl: String? = null
    private var title: String? = null
    private var uploadPlayLogTask: Disposable? = null
    private var readNetSpeedTask: Disposable? = null
    /**
     * Latest percent delivered by onBufferingUpdate; getBufferPercentage returns it unchanged.
     */
    private var mCurrentBufferPercentage: Int = 0
    /**
     * Set only by onInfo and onError. start() checks it for Error to decide whether to rebuild the
     * player.
     */
    private var playStatus: PlayStatus = PlayStatus.Playing

    enum class PlayStatus {
        Error,
        Playing,
        Pause,
        Loading,

    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )


    /**
     * 初始化播放视频内容view
     */
    @SuppressLint("CheckResult")
    private fun initContentView() {
        removeAllViews()


        // The surface is added first, so the loading view that showNetSpeedView adds afterwards
        // draws on top of it.
        createSurface()
        createControlView()
        // The log timer is created only here, so it runs once per built view until onDestroy
        // disposes it.
        uploadPlayLogTask = createUploadPlayLogTask()
    }


    /**
     * 创建上传播放记录的rx
     */

    private fun createUploadPlayLogTask(): Disposable {
        // Ticks start immediately and repeat every second. observeOn moves each tick to the main
        // thread before the player and the listener are queried.
        return Observable.interval(0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> {
                // abs() means seeking backwards also counts. Example: lastPosition 10000 and
                // current 40500 give a difference of 30500, which is at least 30000, so 40500 is
                // stored and uploaded.
                if (Math.abs(currentPosition - lastPosition) >= 30 * 1000) {
                    lastPosition = currentPosition
                    videoPlayListener?.upLoadLog(currentPosition.toLong())
                }

                // A position of 0 means there is no player or it has not started yet, so the last
                // known position is kept for a later reload.
                if (currentPosition != 0) {
                    startPosition = currentPosition.toLong()
                }
            }, Consumer<Throwable> {

            })
    }

    /**
     * 创建控制view
     */
    private fun createControlView() {
        // The title is read only when this view is created, so a later setVideoPath with a new
        // title does not change it.
        controlView = VideoControlView(context)
        controlView?.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        controlView?.setDanmakuVisibility(false)
        controlView?.setVideoChangeVisibility(false)
        controlView?.setControlListener(this)
        controlView?.setMediaPlayer(this)
        controlView?.setAnchorView(this)
        controlView?.findViewById<View>(R.id.fragment_video_float_iv_danmuku)?.setGone()
        controlView?.isXlk(true)
        controlView?.setTitle(title)
    }

    /**
     * 创建播放器界面的surfaceView
     */
    private fun createSurface() {
        mSurfaceView = SurfaceView(context)
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER
        mSurfaceView?.layoutParams = lp
        mSurfaceView?.holder?.addCallback(object : SurfaceHolder.Callback {
            // Every surface size or format change rebuilds and re-prepares the player. onPrepared
            // then seeks back to startPosition.
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                load()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {

            }

            override fun surfaceCreated(holder: SurfaceHolder?) {

            }

        })
        addView(mSurfaceView)
    }


    /**
     * 初始化加载中...界面
     */
    private fun initLoadingView() {
        // attachToRoot is false, so the centered wrap-content params set below are the ones used
        // when addView runs.
        loadingView =
            LayoutInflater.from(context).inflate(R.layout.dialog_net_progressbar, this, false)
        loadingNetSpeedView = loadingView?.findViewById<TextView>(com.melsanor.yun.kandian.R.id.tv_show_speed)
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        lp.gravity = Gravity.CENTER
        loadingView?.layoutParams = lp
        addView(loadingView)
    }


    /**
     * 加载视频地址
     */
    private fun load() {
        // Order matters: the player is recreated, given the URL and surface, then prepared.
        // Playback begins in onPrepared.
        initIjkMediaPlayer()
        ijkPlayer?.setDataSource(videoUrl)
        ijkPlayer?.setDisplay(mSurfaceView?.holder)
        ijkPlayer?.prepareAsync()

    }

    /**
     * 初始化IjkPlayer
     */
    private fun initIjkMediaPlayer() {

        // The previous player is stopped, detached from the surface and released before the field
        // is replaced.
        if (ijkPlayer != null) {
            ijkPlayer?.stop()
            ijkPlayer?.setDisplay(null)
            ijkPlayer?.release()
        }
        ijkPlayer = IjkMediaPlayer()
        ijkPlayer?.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1)
        ijkPlayer?.setOnPreparedListener(this)
        ijkPlayer?.setOnInfoListener(this)
        ijkPlayer?.setOnSeekCompleteListener(this)
        // The completion lambda hands the current player instance to the listener, and only if one
        // is set.
        ijkPlayer?.setOnCompletionListener { _ -> ijkPlayer?.let { videoPlayListener?.onCompletion(it) } }
        ijkPlayer?.setOnBufferingUpdateListener(this)
        ijkPlayer?.setOnErrorListener(this)
    }


    /**
     * 设置播放视频地址
     */
    fun setVideoPath(videoUrl: String?, title: String? = null, startPosition: Long = 0) {
        this.videoUrl = videoUrl
        this.startPosition = startPosition
        this.title = title
        // This resets the upload baseline, so the first log is sent only after 30 seconds of
        // movement from the new start.
        lastPosition = startPosition.toInt()

        // On the first call, loading waits for surfaceChanged on the new surface. Later calls
        // reload straight away into the existing surface.
        if (mSurfaceView == null) {
            initContentView()
        } else {
            load()
        }

        showNetSpeedView()
    }

    //********************************************处理系统界面的回调***********************************************//

    /**
     * 点击界面的返回箭头
     */
    override fun onBackClicked() {
        // The back arrow finishes the host only when the view's context is an Activity; otherwise
        // it does nothing.
        if (context is Activity) {
            (context as Activity).finish()
        }
    }


    override fun fullScreen() {
        Log.i(TAG, ">>>>>fullScreen")
    }

    override fun changeSubFloat() {
        Log.i(TAG, ">>>>>changeSubFloat")
    }

    override fun downLoadVideo() {
        Log.i(TAG, ">>>>>downLoadVideo")

    }

    /**
     * 点击到弹幕按钮
     *
     * @param show
     */
    override fun showDanmaku(show: Boolean) {
        Log.i(TAG, ">>>>>showDanmaku")
    }


    //*************************************************MediaPlayControl start**********************************************************************

    override fun start() {

        // After an error the player is rebuilt instead of resumed. If it reports position 0,
        // the last recorded position is kept.
        if (playStatus == PlayStatus.Error) {
            if (currentPosition != 0) {
                startPosition = currentPosition.toLong()
            }
            // Without a network only the toast is shown and playStatus stays Error, so the next
            // start() tries the reload again.
            if (CommonUtils.hasNetWorkConection()) {
                load()
            } else {
                Toast.makeText(
                    getContext(),
                    getContext().resources.getString(R.string.str_no_net_prompts),
                    Toast.LENGTH_LONG
                ).show()
            }

        } else {
            // In any state other than Error, the existing player just resumes.
            ijkPlayer?.start()

        }


    }

    override fun pause() {
        ijkPlayer?.pause()
        Log.i(TAG, ">>>>>pause")
    }

    fun onDestroy() {
        uploadPlayLogTask?.dispose()
        readNetSpeedTask?.dispose()
        // The released player stays in ijkPlayer, so later calls still reach the released
        // instance.
        ijkPlayer?.release()
    }

    override fun getDuration(): Int {
        // Duration in milliseconds, narrowed from Long to Int; it is 0 when there is no player.
        return ijkPlayer?.duration?.toInt() ?: 0
    }

    override fun getCurrentPosition(): Int {
        return ijkPlayer?.currentPosition?.toInt() ?: 0
    }

    override fun getBufferPercentage(): Int {
        return mCurrentBufferPercentage
    }

    /**
     * seekTo always calls start as well, so seeking while paused resumes playback.
     */
    override fun seekTo(position: Int) {
        Log.i(TAG, ">>>>>>>>>>>seekTo " + position)
        ijkPlayer?.seekTo(position.toLong())
        ijkPlayer?.start()
    }

    override fun isPlaying(): Boolean {
        return ijkPlayer?.isPlaying ?: false
    }

    override fun getTcpSpeed(): Long {
        return ijkPlayer?.tcpSpeed ?: 0
    }

    /**
     * 获取网速的文本显示
     */
    override fun getTcpSpeedText(): String {
        // Example: a tcpSpeed of 1500 formats as "1.5 KB/s".
        return netSpeed(tcpSpeed) ?: ("0 KB/s")
    }

    override fun setSpeed(speed: Float) {
        Log.i(TAG, ">>>>>setSpeed " + speed)
        ijkPlayer?.setSpeed(speed)
    }



    /**
     * 显示ipjPlayer的加载中
     */
    private fun showNetSpeedView() {
        // The loading view and the speed reader are created lazily, once each. Later calls only
        // make the view visible again.
        if (loadingView == null) {
            initLoadingView()
        }

        if (readNetSpeedTask == null) {
            readNetSpeedTask = NetSpeedUtils(context, {
                // Each value reported by NetSpeedUtils is shown with a "kb/s" suffix.
                loadingNetSpeedView?.text = "${it}kb/s"
            }).start()
        }
        loadingView?.setVisible()
    }

    /**
     * 隐藏ipjPlayer加载中
     */
    private fun hidNetSpeedView() {
        loadingView?.setGone()
    }

    //*************************************************IMediaPlayer********************************************************************
    override fun onPrepared(mp: IMediaPlayer?) {
        // Progress drag stays disabled until onInfo reports something other than buffering start.
        // The seek also restarts playback.
        measureSurface(mp)
        ijkPlayer?.start()
        controlView?.forbidProgressDrag()
        seekTo(startPosition.toInt())
        showNetSpeedView()
        Log.i(TAG, ">>>>>onPrepared")
    }

    /**
     * 测量SurfaceView宽高
     */
    private fun measureSurface(mp: IMediaPlayer?) {
        // A zero video dimension would break the aspect-ratio division below, so the surface keeps
        // its earlier params.
        if (mp == null || mp.videoHeight == 0 || mp.videoWidth == 0) {
            return
        }


        // The video is fit inside the view along its tighter side. Example: 1920x1080 video (ratio
        // 1.78) in a 1080x1920 view (ratio 0.56) is wider, so scale = 1080/1920 = 0.5625 and the
        // surface becomes 1080x607.
        val scale = if (mp.videoWidth.toFloat() / mp.videoHeight > width.toFloat() / height) {
            width.toFloat() / mp.videoWidth
        } else {
            height.toFloat() / mp.videoHeight
        }

        Log.i(TAG, "measureSurface >>>" + width + " " + height + " " + mp.videoWidth + " " + mp.videoHeight
                + " " + scale + " " + mp.videoWidth * scale + " " + mp.videoHeight * scale)

        val lp = FrameLayout.LayoutParams((mp.videoWidth * scale).toInt(), (mp.videoHeight * scale).toInt())
        lp.gravity = Gravity.CENTER
        mSurfaceView?.layoutParams = lp
    }

    override fun onInfo(mp: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        Log.i(TAG, ">>>>>onInfo p1 =  " + p1 + " p2 = " + p2)
        // Any other info code is treated as the end of buffering and hides the loading view.
        if (p1 == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            controlView?.forbidProgressDrag()
            showNetSpeedView()
        } else {
            controlView?.startProgressDrag()
            hidNetSpeedView()
        }

        // The status is re-derived from the player at every info event, so it moves out of Error
        // once the player reports info again.
        playStatus = if (mp?.isPlaying == true) {
            PlayStatus.Playing
        } else {
            PlayStatus.Pause
        }
        // Returning true marks the info event as handled.
        return true
    }


    override fun onSeekComplete(mp: IMediaPlayer?) {
        Log.i(TAG, ">>>>>onSeekComplete")
    }

    override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
        mCurrentBufferPercentage = percent
    }

    override fun onError(mp: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        Log.i(TAG, ">>>>>onError p1 =  " + p1 + " p2 = " + p2)
        // A click on the control view's play button is simulated before playStatus is set to
        // Error.
        controlView?.fragmentVideoFloatIvPlay?.performClick()
        playStatus = PlayStatus.Error
        hidNetSpeedView()
        Toast.makeText(
            getContext(),
            getContext().resources.getString(R.string.str_no_net_prompts),
            Toast.LENGTH_LONG
        ).show()
        // Returning true reports the error as handled.
        return true
    }

    //*************************************************ILJkPlayer end********************************************************************

    private fun netSpeed(speed: Long): String? {
        // Zero or negative speeds return "0 B/s". Thresholds are decimal: 2500000 gives "2.50
        // MB/s" and 999 gives "999 B/s".
        var netSpeed = "0 B/s"
        if (speed <= 0) {
            return netSpeed
        }
        // Multiplying and then dividing by 1000 leaves the value unchanged; the step only converts
        // it to Float for the formatting below.
        val iSpeed = (speed * 1000.0f / 1000.0f).toFloat()
        if (iSpeed >= 1000000) {
            netSpeed = String.format(Locale.US, "%.2f MB/s", iSpeed / 1000.0f / 1000.0f)
        } else if (iSpeed >= 1000) {
            netSpeed = String.format(Locale.US, "%.1f KB/s", iSpeed / 1000.0f)
        } else {
            netSpeed = String.format(Locale.US, "%d B/s", iSpeed.toLong())
        }
        return netSpeed
    }

    override fun currentPosition(position: Int) {
    }

}
