/*
 * Hosts an HtSdk player for a course, in playback, live or offline mode, inside a FrameLayout that
 * also carries a chat list, a chat input, a network speed readout, a loading overlay and an entry
 * point for a quiz dialog. A host calls setActivity and the listener setters, then startPlay or
 * startLocalPlay; these store the course fields, initialise the SDK, register the listeners, start
 * playback, load chat and start position sampling. SDK callbacks drive the rest: init success
 * hides the loading overlay and builds a VideoControlView wired to mediaPlayerControl and
 * controlListener, and buffering events start or cancel a slow-network warning. Playback positions
 * in milliseconds flow into uploadPlayLog, which keeps currentPosition and either saves it locally
 * or reports it to the host every 30 seconds of movement. The host calls switchScreen to lay out
 * for the current orientation and release to stop playback and dispose the background tasks.
 */
package com.melsanor.kan_dian.ui.live

import android.content.Context
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.text.Html
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.helper.LoginInOutHelper
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.dialog.OneButtonDialog
import com.melsanor.kan_dian.entity.ChatDisableAllStatusEntity
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean
import com.melsanor.kan_dian.ui.login.LoginActivity
import com.melsanor.kan_dian.utils.NetSpeedUtils
import com.melsanor.melsanor_live_sdk.widget.MediaPlayerControl
import com.zalrerex.sdk.HtSdk
import com.zalrerex.sdk.consts.TFMode
import com.zalrerex.sdk.data.PlaybackDataManage
import com.zalrerex.sdk.event.AutoScrollListener
import com.zalrerex.sdk.event.Callback
import com.zalrerex.sdk.event.HtDispatchChatMessageListener
import com.zalrerex.sdk.event.HtDispatchPlaybackMsgListener
import com.zalrerex.sdk.event.LiveInListener
import com.zalrerex.sdk.event.OnLiveDurationListener
import com.zalrerex.sdk.event.OnPlayerLoadStateChangeListener
import com.zalrerex.sdk.event.OnUpdatePlayTimeListener
import com.zalrerex.sdk.event.OnVideoChangeListener
import com.zalrerex.sdk.event.PlaybackListener
import com.zalrerex.sdk.module.ChatEntity
import com.zalrerex.sdk.module.PlaybackInfo
import com.zalrerex.sdk.offline.mode.DownloadInfoMode
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.socket.emitter.Emitter
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.json.JSONObject

/**
 * Custom view that owns one playback session at a time; the overview above describes the call
 * order it expects.
 */
class HtSdkLiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private val TAG = "HtSdkLiveView"
    /**
     * Process-wide SDK singleton, so release here also releases it for any other user of
     * getInstance.
     */
    private val mHtSdk: HtSdk = HtSdk.getInstance()
    /**
     * Defaults to playback; many branches test only for PLAYBACK_NORMAL, so every other mode takes
     * the live paths (chat input shown, auto-scrolled chat, no speed control).
     */
    private var tfMode: TFMode = TFMode.PLAYBACK_NORMAL
    private var chatMessageRv: RecyclerView? = null
    private var title: String? = null
    private val chatMessageData: MutableList<ChatEntity> = mutableListOf()
    private var videoPlayListener: VideoPlayListener? = null
    private var isLandScape: Boolean = false
    private var isPlaying: Boolean = false
    /**
     * Last position passed to uploadPlayLog, in milliseconds; exposed through getCurrentPosition.
     */
    private var currentPosition: Int = 0
    /**
     * Passed to playbackSeekTo once playback init succeeds, the same call seekTo feeds with whole
     * seconds.
     */
    private var startPosition: Long = 0
    private var controlView: VideoControlView? = null
    private var videoFinishListener: (() -> Unit)? = null
    private var videoCompleteListener: (() -> Unit)? = null
    private var readNetSpeedTask: Disposable? = null
    private var noNetCountDispose: Disposable? = null
    /**
     * Position, in milliseconds, of the last report to videoPlayListener; the 30 s upload
     * threshold is measured from it.
     */
    private var lastPosition = 0
    private var data: CourseEnterBean? = null
    private var courseId = 0L
    private var contextAct: AppCompatActivity? = null
    private var tfCurseId: Int = 0
    /**
     * Set by startLocalPlay and never cleared; it sends positions to the download database, skips
     * the buffering warning and skips the network check before opening the quiz dialog.
     */
    private var isLocalPlay: Boolean = false
    /**
     * lateinit: setSuiTangKangUrl must run before the dialog is first opened, or reading it
     * throws.
     */
    private lateinit var suiTangKaoUrl: String
    private var stkDialog: SuiTangKaoDialog? = null
    /**
     * True while video and whiteboard are swapped, so onCameraHide can swap them back before
     * hiding the camera container.
     */
    private var isExchangeViewContainer: Boolean = false
    /**
     * Last value given to showOrHideSuiTangKaoDialogIcon; switchScreen reads it to bring the
     * playback icon back in portrait.
     */
    private var showOrHideSuiTangKaoFlag = false
    private var isXLK = Constant.XLK
    private var uploadLogTask: Disposable? = null

    private val chatMessageRvAdapter =
        object : BaseQuickAdapter<ChatEntity,
                BaseViewHolder>(R.layout.item_video_play_chat) {
            // Builds the sender label as HTML: "user" shows the bare nickname in one colour,
            // spadmin gets one suffix and every other role another, both in the default colour.
            // The message text follows in a light colour.
            override fun convert(helper: BaseViewHolder, item: ChatEntity) {
                helper.getView<TextView>(R.id.tv_name).apply {
                    var style = "<font color='#FC8D40'>"
                    if (item.role == "user") {
                        style = "<font color='#55a4ff'>"
                    } else if (item.role == "spadmin") {
                        style = "<font color='#FC8D40'>"
                    }
                    this.text = Html.fromHtml(
                        "$style${if (item.role == "user") {
                            item.nickname
                        } else {
                            "${item.nickname}${
                                if (item.role == "spadmin") {
                                    "(老师)"
                                } else {
                                    "(助教)"
                                }
                            }"
                        }}:  </font><font color='#f5f5f5'>${item.msg}</font>"
                    )
                }
            }
        }

    /**
     * Appends each pushed chat message to the adapter and scrolls toward the end so the newest
     * entry comes into view.
     */
    private val htDispatchChatMessageListener = HtDispatchChatMessageListener {
        chatMessageRvAdapter.addData(it)
        chatMessageRv?.smoothScrollToPosition(chatMessageRvAdapter.itemCount)
    }

    private val onLiveDurationListener = object : OnLiveDurationListener {
        // The SDK reports the live duration in seconds; it is converted to milliseconds so
        // uploadPlayLog sees the same unit as playback.
        override fun onTime(p0: Int) {
            uploadPlayLog(p0 * 1000)
        }
    }

    private val onPlayerLoadStateChangeListener = object : OnPlayerLoadStateChangeListener {
        override fun onPlayerLoadStateChange(p0: Int) {
            when (p0) {
                // While buffering, the progress bar cannot be dragged and a 30 s slow-network
                // warning timer runs.
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    Log.d(TAG, "缓冲开始")
                    controlView?.forbidProgressDrag()
                    startBufferCountDown()
                }
                // Buffering end cancels the warning, clears any mode-change overlay and re-enables
                // dragging.
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    Log.d(TAG, "缓冲结束")
                    stopBufferCountDown()
                    hideChangeModeLoading()
                    controlView?.startProgressDrag()
                }
            }
        }
    }

    private val playbackListener = object : PlaybackListener {
        override fun initSuccess() {
            Log.i(TAG, "playBack init success")
            // Builds the control view before the seek, so controls exist once the saved position
            // starts playing.
            initVideoSuccessful()
            createControlView()
            //跳到上次的播放进度
            mHtSdk.playbackSeekTo(startPosition)
        }

        override fun onInitFail(info: String?) {
            Log.i(TAG, "playBack init fail info\$ $info")
            initVideoFail()
        }
    }

    private val mediaPlayerControl = object : MediaPlayerControl {
        override fun getTcpSpeedText(): String {
            return "0L"
        }

        override fun getTcpSpeed(): Long {
            return 0L
        }

        // Speed is changed only in playback mode; controlListener.setSpeed below applies it in any
        // mode.
        override fun setSpeed(p0: Float) {
            if (tfMode == TFMode.PLAYBACK_NORMAL) {

                mHtSdk.setPlaybackPlaySpeed(p0)
            }
        }

        override fun start() {
            play()
        }

        override fun pause() {
            this@HtSdkLiveView.pause()
        }

        // PlaybackInfo holds the duration in seconds; multiplying by 1000 gives milliseconds, e.g.
        // 3600 s becomes 3,600,000.
        override fun getDuration(): Int {

            return (PlaybackInfo.getInstance().durationLong * 1000).toInt()
        }

        // Polled by the control view; as a side effect it also feeds uploadPlayLog, alongside the
        // one-second sampler in createUploadLogTask.
        override fun getCurrentPosition(): Int {
            val currentPos = (mHtSdk.videoCurrentTime * 1000).toInt()
            // Reaching the end rewinds to 0 and pauses instead of stopping. The end is reached
            // only once a duration is known; a live stream has none (0).
            if (duration > 0 && currentPos >= duration) {
                seekTo(0)
                pause()
            }
            uploadPlayLog(currentPos)
            return currentPos
        }

        // Milliseconds are truncated to whole seconds, e.g. 65,400 becomes 65.
        override fun seekTo(i: Int) {
            mHtSdk.playbackSeekTo((i / 1000).toLong())
        }

        override fun isPlaying(): Boolean {
            return this@HtSdkLiveView.isPlaying
        }

        override fun getBufferPercentage(): Int {
            return 0
        }

    }

    private val controlListener = object : VideoControlView.ControlListener {
        // In landscape, back returns to portrait instead of leaving; in portrait it asks the host
        // to finish.
        override fun onBackClicked() {
            if (isLandScape) {
                fullScreen()
            } else {
                videoFinishListener?.invoke()
            }
        }

        override fun currentPosition(p: Int) {
        }

        // Flips isLandScape right after requesting the new orientation, so the flag tracks the
        // requested orientation, which switchScreen and exitFullScreen read.
        override fun fullScreen() {
            Log.i(TAG, ">>>>>fullScreen")
            contextAct?.requestedOrientation =
                if (isLandScape) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isLandScape = !isLandScape
        }

        override fun changeSubFloat() {
        }

        override fun showDanmaku(b: Boolean) {
        }

        // Records the course in the download database, then starts the SDK download under
        // tfCurseId as its id.
        override fun downLoadVideo() {
            // Inside run the course entity is the innermost receiver, so names like title,
            // courseId and tfToken refer to its fields, not to this view's title and courseId.
            data?.run {
                val localBean = MyAllFileDbBean()
                localBean.tfCourseId = tfCourseId
                localBean.courseName = title
                localBean.courseId = courseId.toLong()
                localBean.tfToken = tfToken
                localBean.roundId = roundId
                localBean.loginUserId = LoginUserInfoHelper.getUserInfo().userId.toString()
                // A new download record starts in state 0.
                localBean.downloadState = 0
                localBean.videoSource = videoSource
                //XLK课程存moduleName，其他课程存班级名字
                localBean.moduleName = if (isXLK == Constant.XLK) moduleName else campName
                localBean.shuidiId = shuidiId
                localBean.courseType = courseType
                localBean.sourceType = sourceType
                com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().insertDB(localBean)
            }
            // The download info is built separately; without data it still starts, with only the
            // id set.
            val mDownloadInfo = DownloadInfoMode()
            mDownloadInfo.id = tfCurseId.toString()
            data?.let {
                mDownloadInfo.title = it.title
                mDownloadInfo.token = it.tfToken
            }
            HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().startDownLoad(
                mDownloadInfo,
                null
            )

        }

        override fun setSpeed(s: Float) {
            Log.i(TAG, ">>>>>setSpeed $s")
            mHtSdk.setPlaybackPlaySpeed(s)
        }
    }

    private val htLiveInListener = object : LiveInListener {
        override fun onLaunch() {
            Log.i(TAG, "live launch successful")
            // Live launch takes the same path as playback init success, but with no seek, since a
            // live stream has no saved position.
            initVideoSuccessful()
            createControlView()
        }

        override fun onInitFail(info: String?) {
            Log.i(TAG, "live launch fail")
            initVideoFail()
        }

        override fun onLiveStart() {
            Log.i(TAG, "live start")
        }

        override fun onLiveStop() {
            Log.i(TAG, "live stop")
            // On live stop, portrait is restored before the host's completion callback runs.
            Toast.makeText(contextAct, "播放已结束", Toast.LENGTH_SHORT).show()
            exitFullScreen()
            videoCompleteListener?.invoke()
        }

        // Requires the view's context to be a FragmentActivity; confirming the dialog logs out,
        // closes all activities and opens the login screen.
        override fun memberForceout() {
            Log.i(TAG, "live 被挤下线")
            OneButtonDialog.getInstance("退出", "检测到在其他设备登录").setOnCenterClick {
                LoginInOutHelper.onLoginOut()
                ActivityUtils.finishAllActivities()
                ActivityUtils.startActivity(LoginActivity::class.java)
            }.show((context as FragmentActivity).supportFragmentManager, null)
        }

        // Handles a kick the same way as a forced logout, with the same dialog and logout flow.
        override fun memberKick() {
            Log.i(TAG, "live lick")
            OneButtonDialog.getInstance("退出", "检测到在其他设备登录").setOnCenterClick {
                LoginInOutHelper.onLoginOut()
                ActivityUtils.finishAllActivities()
                ActivityUtils.startActivity(LoginActivity::class.java)
            }.show((context as FragmentActivity).supportFragmentManager, null)
        }
    }

    private val updatePlayTimeListener = object : OnUpdatePlayTimeListener {
        override fun onUpdatePlayTime(playTime: Int) {
            controlListener.currentPosition(playTime)
        }
    }

    private val videoChangeListener = object : OnVideoChangeListener {
        override fun onVideoStart(currentMode: Int) {
            Log.i(TAG, "onVideoStart | VideoModeType = $currentMode")
        }

        override fun onVideoStop(currentMode: Int) {
            Log.i(TAG, "onVideoStop | VideoModeType = $currentMode")
        }

        override fun onVideoModeChanging(beforeMode: Int, currentMode: Int) {
            Log.i(TAG, "onVideoModeChanging | beforeMode = $beforeMode currentMode = $currentMode")
            // The overlay stays until onVideoModeChanged or the end of buffering hides it.
            showChangeModeLoading()
        }

        override fun onVideoModeChanged() {
            Log.i(TAG, "onVideoModeChanged change successful")
            hideChangeModeLoading()
        }

        override fun onCameraShow() {
            Log.i(TAG, "onCameraShow")
            videoParentViewContainer?.setVisible()
        }

        // If the views are swapped, they are swapped back first so the whiteboard is not left in
        // the hidden container.
        override fun onCameraHide() {
            Log.i(TAG, "onCameraHide")
            if (isExchangeViewContainer) {
                exchangeVideoAndWhiteboard()
            }
            videoParentViewContainer?.setGone()
        }

    }

    /**
     * Scans the pushed objects and handles the first relevant one only, thanks to the breaks. A
     * "chat:disable:all" command applies to everyone; any other command applies only when its xid
     * matches the current room user's xid. In both cases the resulting state is only logged, on
     * the UI thread.
     */
    private val chatEmitterListener = Emitter.Listener {
        Log.i(TAG, "chatEmitterListener ${Gson().toJson(it)}")
        for (obj in it) {
            val args = obj as JSONObject
            val cmd = args.optString("cmd")
            val xid = args.optJSONObject("args").optInt("xid")
            if (cmd == "chat:disable:all") {
                runUiThread {
                    val status =
                        ChatDisableAllStatusEntity.objectFromData(args.optJSONObject("args").toString())
                    val isDisable = if (status.isDisable) "您已被禁言" else "您已被解除禁言"
                    Log.i(TAG, "chatEmitterListener $isDisable")
                }
                break
            }
            if (mHtSdk.roomInfo != null && mHtSdk.roomInfo.user != null
                && mHtSdk.roomInfo.user.xid == xid.toString()
            ) {
                runUiThread {
                    val isDisable = if (cmd == "chat:disable") {
                        "您已被禁言"
                    } else {
                        "您已被解除禁言"
                    }
                    Log.i(TAG, "chatEmitterListener $isDisable")
                }
                break
            }
        }

    }

    private var parentView: ConstraintLayout? = null
    private var rootContainerView: ViewGroup? = null
    private var pptContainer: ViewGroup? = null
    private var pptParentContainer: ViewGroup? = null
    private var videoViewContainer: ViewGroup? = null
    private var videoLoadingView: ViewGroup? = null
    private var netSpeedView: ViewGroup? = null
    private var videoLoadStatusTextView: TextView? = null
    private var backTextView: View? = null
    private var courseNameTextView: TextView? = null
    private var chatInputEditText: EditText? = null
    private var changeModeLoadingView: ViewGroup? = null
    private var chatInputView: ViewGroup? = null
    private var sendMessageTv: View? = null
    private var loadingNetSpeedView: TextView? = null
    private var pptChangeView: View? = null
    private var mOpenSuiTangKao: View? = null
    private var videoParentViewContainer: DragLayout? = null
    private var mOpenSuiTangKaoPlayBack: View? = null

    /**
     * The net speed task starts in the constructor and runs until release; it updates the label
     * shown while loading.
     */
    init {
        readNetSpeedTask = NetSpeedUtils(context) {
            loadingNetSpeedView?.text = "${it}kb/s"
        }.start()
        LayoutInflater.from(context).inflate(R.layout.view_ht_live, this)
        parentView = findViewById(R.id.parentView)
        rootContainerView = findViewById(R.id.rl_root)
        pptContainer = findViewById(R.id.fl_pptcontainer)
        pptParentContainer = findViewById(R.id.pptParentContainer)
        videoViewContainer = findViewById(R.id.videoContainer)
        videoLoadingView = findViewById(R.id.ll_ppt_load)
        netSpeedView = findViewById(R.id.ll_show_speed)
        videoLoadStatusTextView = findViewById(R.id.tv_status)
        backTextView = findViewById(R.id.tv_back)
        backTextView?.setOnClickListener(this)
        courseNameTextView = findViewById(R.id.fragment_video_float_tv_name)
        chatInputEditText = findViewById(R.id.et_msg)
        changeModeLoadingView = findViewById(R.id.ll_show_change_mode)
        chatInputView = findViewById(R.id.ll_chat)
        sendMessageTv = findViewById(R.id.tv_send)
        loadingNetSpeedView = findViewById(R.id.tv_show_speed)
        pptChangeView = findViewById(R.id.iv_change)
        mOpenSuiTangKao = findViewById(R.id.mOpenSuiTangKao)
        mOpenSuiTangKao?.setOnClickListener(this)
        videoParentViewContainer = findViewById(R.id.rl_video)
        mOpenSuiTangKaoPlayBack = findViewById(R.id.mOpenSuiTangKaoPlayBack)
        sendMessageTv?.setOnClickListener(this)
        pptChangeView?.setOnClickListener(this)
        mOpenSuiTangKaoPlayBack?.setOnClickListener(this)
        initChatLayout()

    }

    /**
     * Must run after mHtSdk.init, as startPlay and startLocalPlay do; the same listener instance
     * handles all three mute commands.
     */
    private fun initHtSdkListener() {
        //根据设置决定切到后台时是否暂停播放
        mHtSdk.setPauseInBackground(
            SPUtils.getInstance()
                .getBoolean(Constant.BACKPLAY, true)
        )
        mHtSdk.setLiveDurationListener(onLiveDurationListener)
        mHtSdk.setPlaybackListener(playbackListener)
        mHtSdk.setOnPlayerLoadStateChangeListener(onPlayerLoadStateChangeListener)
        mHtSdk.setLiveListener(htLiveInListener)
        mHtSdk.setHtDispatchChatMessageListener(htDispatchChatMessageListener)
        mHtSdk.setUpdatePlayTimeListener(updatePlayTimeListener)
        //监听服务端通知的视频切换事件
        mHtSdk.setOnVideoChangeListener(videoChangeListener)
        //监听服务器端推送的禁言相关消息
        //监听开启禁言
        mHtSdk.on("chat:disable", chatEmitterListener)
        //监听全员禁言消息
        mHtSdk.on("chat:disable:all", chatEmitterListener)
        //监听解除禁言
        mHtSdk.on("chat:enable", chatEmitterListener)
    }

    private fun initChatLayout() {
        chatMessageRv = findViewById(R.id.rv_chat_list)
        chatMessageRv?.layoutManager = LinearLayoutManager(context)
        chatMessageRv?.adapter = chatMessageRvAdapter
    }

    /**
     * Stores the position, then in local mode writes it to the download database on every call.
     * Otherwise it reports to the host only after a 30 s move, e.g. with lastPosition 0, 29,999 is
     * skipped and 30,000 is reported and becomes the new lastPosition. abs makes a backward seek
     * report too, e.g. from 90,000 back to 50,000.
     */
    private fun uploadPlayLog(playTime: Int) {
        currentPosition = playTime
        if (isLocalPlay) {
            HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance()
                .updatePlayPosition(courseId.toString(), currentPosition.toLong()).subscribe()
            return
        }
        if (abs(playTime - lastPosition) >= 30000) {
            lastPosition = currentPosition
            videoPlayListener?.upLoadLog(currentPosition.toLong())
        }
    }

    private fun showChangeModeLoading() {
        changeModeLoadingView?.setVisible()
    }

    private fun hideChangeModeLoading() {
        changeModeLoadingView?.setGone()
    }

    fun getCurrentPosition() = currentPosition

    /**
     * Does nothing until setActivity has supplied an activity.
     */
    internal fun runUiThread(function: () -> Unit) {
        var act = contextAct
        act?.runOnUiThread {
            function()
        }
    }


    /**
     * Playback mode loads chat in pages: each loaded page replaces the whole list, and an idle
     * scroll at the first or last item asks for more. Other modes let the SDK drive an auto-scroll
     * that posts each refresh to the UI thread.
     */
    private fun loadChatHistory() {
        if (tfMode == TFMode.PLAYBACK_NORMAL) {
            PlaybackDataManage.getInstance()
                .setChatListener(object : HtDispatchPlaybackMsgListener {
                    override fun getPlaybackMsgSuccess(position: Int) {
                        setChatHistoryData(PlaybackDataManage.getInstance().chatList)
                    }

                    override fun getPlaybackMsgFail(error: String) {
                    }
                })
            chatMessageRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    var lastVisibleItem =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == 0) {
                        Log.i(TAG, "load refresh")
                        PlaybackDataManage.getInstance()
                            .loadDownMoreData(PlaybackDataManage.DataType.CHAT)
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == chatMessageRvAdapter.itemCount) {//当到达的条目是适配器最后一个条目时
                        Log.i(TAG, "load more")
                        PlaybackDataManage.getInstance()
                            .loadDownMoreData(PlaybackDataManage.DataType.CHAT)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    //状态值判断为SCROLL_STATE_IDLE时，滚动结束
                    Log.i(TAG, "state = ${recyclerView.scrollState} dx = $dx dy = $dy")
                }
            })

        } else {
            val listener = object : AutoScrollListener {
                override fun scrollToItem(p0: Int) {

                    contextAct?.runOnUiThread {
                        setChatHistoryData(PlaybackDataManage.getInstance().chatList)
                    }


                }
            }
            PlaybackDataManage.getInstance()
                .startAutoScroll(listener, PlaybackDataManage.DataType.CHAT)
        }
    }

    /**
     * Copies the given list into the view's own backing list before handing it to the adapter,
     * replacing what was shown.
     */
    internal fun setChatHistoryData(data: List<ChatEntity>) {
        chatMessageData.clear()
        chatMessageData.addAll(data)
        chatMessageRvAdapter.setNewData(chatMessageData)
    }

    /**
     * Runs on each init success and replaces any earlier control view. Live mode is any mode but
     * PLAYBACK_NORMAL, and only playback shows the download button.
     */
    private fun createControlView() {
        controlView = VideoControlView(context)
        controlView?.isLive(tfMode != TFMode.PLAYBACK_NORMAL)
        controlView?.setTitle(title)
        controlView?.setDanmakuVisibility(false)
        controlView?.setVideoChangeVisibility(false)
        controlView?.setControlListener(controlListener)
        controlView?.setMediaPlayer(mediaPlayerControl)
        controlView?.setAnchorView(pptParentContainer)
        controlView?.setDefaultWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        controlView?.findViewById<View>(R.id.fragment_video_float_iv_danmuku)?.apply {
            setGone()
        }
        controlView?.isShowDownloadImg(tfMode == TFMode.PLAYBACK_NORMAL)
    }

    /**
     * The fields are set before init because the SDK callbacks read them: the playback init seeks
     * to startPosition, and createControlView reads title and tfMode. The order after init is:
     * listeners, start, chat, position sampling.
     */
    fun startPlay(mode: TFMode, data: CourseEnterBean, isXLK: Int) {
        Log.i(
            TAG,
            "htSdk play mode = $mode | token = ${data.tfToken} | startPosition = ${data.lassProgress}"
        )
        this.data = data
        this.isXLK = isXLK
        this.courseId = data.courseId.toLong()
        tfCurseId = data.tfCourseId
        tfMode = mode
        title = data.title
        startPosition = data.lassProgress.toLong()
        courseNameTextView?.text = data.title
        mHtSdk.init(context, pptContainer, videoViewContainer, data.tfToken, mode)
        initHtSdkListener()
        firstPlay()
        loadChatHistory()
        showChatInputView()
        createUploadLogTask()
    }

    /**
     * The saved local position is in milliseconds (uploadPlayLog stores it that way), so dividing
     * by 1000 gives the seconds that playbackSeekTo is fed. Offline mode is switched on right
     * after init and before the listeners and start.
     */
    fun startLocalPlay(mode: TFMode, data: MyAllFileDbBean) {
        Log.i(
            TAG,
            "htSdk play mode = $mode | token = ${data.tfToken} | startPosition = ${data.playPosition}"
        )
        isLocalPlay = true
        this.courseId = data.courseId
        tfMode = mode
        title = data.courseName
        tfCurseId = data.tfCourseId//离线的时候id传tfCourseId
        startPosition = data.playPosition / 1000
        courseNameTextView?.text = data.courseName
        mHtSdk.init(context, pptContainer, videoViewContainer, data.tfToken, mode)
        //开启离线播放模式
        mHtSdk.setIsPlayOffline(data.tfCourseId.toString(), true)
        initHtSdkListener()
        firstPlay()
        loadChatHistory()
        showChatInputView()
        createUploadLogTask()
    }

    fun setActivity(activity: AppCompatActivity) {
        this.contextAct = activity
    }

    fun setVideoFinishListener(listener: () -> Unit) {
        videoFinishListener = listener
    }

    fun setVideoCompleteListener(listener: () -> Unit) {
        videoCompleteListener = listener
    }

    fun showNoResourcesTips() {
        hideNetSpeedView()
        chatInputView?.setGone()
        videoLoadStatusTextView?.text = "回放生成中"
    }

    /**
     * Pauses and releases the SDK, then cancels the speed reader, the buffering timer and the
     * position sampler.
     */
    fun release() {
        pause()
        mHtSdk.release()
        readNetSpeedTask?.dispose()
        noNetCountDispose?.dispose()
        uploadLogTask?.dispose()
    }

    fun isLandScapePlay() = isLandScape

    fun setVideoPlayListener(listener: VideoPlayListener) {
        videoPlayListener = listener
    }

    /**
     * Reuses the loading overlay to show a status message in place of the video.
     */
    private fun initVideoFail() {
        videoLoadingView?.setVisible()
        netSpeedView?.setGone()
        videoLoadStatusTextView?.text = "课程未开始~"
    }

    private fun initVideoSuccessful() {
        videoLoadingView?.setGone()
        hideNetSpeedView()
    }

    private fun hideNetSpeedView() {
        netSpeedView?.setGone()
    }

    /**
     * Any earlier timer is cancelled first, so only one warning can be pending. Local play stops
     * there, and no network gives an immediate toast. Otherwise a toast fires after 30 s unless
     * buffering ends first. The empty error handler keeps RxJava from raising an unhandled-error
     * exception.
     */
    private fun startBufferCountDown() {
        stopBufferCountDown()
        if (isLocalPlay) {
            return
        }
        if (!CommonUtils.hasNetWorkConection()) {
            Toast.makeText(contextAct, R.string.str_no_net_prompts, Toast.LENGTH_SHORT).show()
        }
        noNetCountDispose = Observable.timer(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.i(TAG, "当前网络状态较差，请切换网络")
                Toast.makeText(contextAct, "当前网络状态较差，请切换网络", Toast.LENGTH_LONG).show()
            }, {

            })
    }

    private fun stopBufferCountDown() {
        noNetCountDispose?.dispose()
    }

    /**
     * The first start goes through onResume, while later resumes go through playbackResume.
     */
    private fun firstPlay() {
        isPlaying = true
        mHtSdk.onResume()
    }

    fun play() {
        isPlaying = true
        mHtSdk.playbackResume()
    }

    fun pause() {
        isPlaying = false
        mHtSdk.playbackPause()
    }

    fun setSuiTangKangUrl(url: String) {
        this.suiTangKaoUrl = url
    }

    /**
     * Playback and live modes use different icons; the landscape entry layout is updated in both
     * cases.
     */
    fun showOrHideSuiTangKaoDialogIcon(showOrHide: Boolean) {
        showOrHideSuiTangKaoFlag = showOrHide
        if (tfMode == TFMode.PLAYBACK_NORMAL) {
            if (showOrHide) {
                mOpenSuiTangKaoPlayBack?.setVisible()
            } else {
                mOpenSuiTangKaoPlayBack?.setGone()
            }
            showOrHideSuiTangKaoHorEnterLayout(showOrHide)
        } else {
            if (showOrHide) {
                mOpenSuiTangKao?.setVisible()
            } else {
                mOpenSuiTangKao?.setGone()
            }
            showOrHideSuiTangKaoHorEnterLayout(showOrHide)
        }

    }

    /**
     * Without a network, opening is refused unless playing offline. In landscape the view first
     * toggles back to portrait. The dialog is created once and reused, and the landscape entry
     * layout is then hidden.
     */
    private fun enterSuiTangKaoPage() {
        if (!CommonUtils.hasNetWorkConection() && !isLocalPlay) {
            Toast.makeText(contextAct, R.string.str_no_net_prompts, Toast.LENGTH_SHORT).show()
            return
        }
        if (!ScreenUtils.isPortrait()) {
            controlListener.fullScreen()
        }
        if (stkDialog == null) {
            stkDialog = SuiTangKaoDialog.newInstance(suiTangKaoUrl, 1)
        }
        contextAct?.let {
            stkDialog?.show(it.supportFragmentManager, "")
        }

        findViewById<ConstraintLayout>(R.id.mLayoutEnterSuiTangKao).setGone()
    }

    private fun showOrHideSuiTangKaoHorEnterLayout(showOrHide: Boolean) {
        findViewById<ConstraintLayout>(R.id.mLayoutEnterSuiTangKao).apply {
            // The entry layout appears only in landscape and only when requested, so visibility
            // follows the request and the orientation at call time.
            visibility = if (showOrHide && !ScreenUtils.isPortrait()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The click listener is bound each time the layout is shown, so the tap always opens the
        // dialog.
        if (showOrHide && !ScreenUtils.isPortrait()) {
            findViewById<TextView>(R.id.mTvEnterSuiTangKao).setOnClickListener {
                enterSuiTangKaoPage()
            }
            findViewById<ConstraintLayout>(R.id.mLayoutEnterSuiTangKao).setVisible()
        } else {
            findViewById<ConstraintLayout>(R.id.mLayoutEnterSuiTangKao).setGone()
        }
    }

    /**
     * Toggles only when landscape, so calling it in portrait does nothing.
     */
    fun exitFullScreen() {
        if (isLandScape) {
            controlListener.fullScreen()
        }
    }

    /**
     * The chat input is shown only outside playback mode.
     */
    private fun showChatInputView() {
        if (tfMode != TFMode.PLAYBACK_NORMAL) {
            chatInputView?.setVisible()
        } else {
            chatInputView?.setGone()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                videoFinishListener?.invoke()
            }
            R.id.iv_change -> {
                exchangeVideoAndWhiteboard()
            }
            // Sending needs a network and non-empty text. The input is cleared only once the SDK
            // confirms, and the returned entity is added to the list.
            R.id.tv_send -> {
                if (!CommonUtils.hasNetWorkConection()) {
                    Toast.makeText(contextAct, R.string.str_no_net_prompts, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                val input = chatInputEditText?.text.toString()
                if (input.isEmpty()) {
                    Toast.makeText(contextAct, "消息不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                KeyboardUtils.hideSoftInput(this)
                mHtSdk.sendChatMessage(input, object : Callback<ChatEntity> {
                    override fun success(t: ChatEntity?) {
                        chatInputEditText?.setText(null)
                        if (t != null) {
                            chatMessageRvAdapter.addData(t)
                            chatMessageRv?.smoothScrollToPosition(chatMessageRvAdapter.itemCount)
                        }
                    }

                    override fun failed(error: String?) {
                        Toast.makeText(contextAct, error, Toast.LENGTH_SHORT).show()
                    }
                })
            }
            R.id.mOpenSuiTangKaoPlayBack, R.id.mOpenSuiTangKao -> enterSuiTangKaoPage()
        }

    }

    private fun createUploadLogTask() {
        if (tfMode == TFMode.PLAYBACK_NORMAL) {
            // Samples the position every second, starting at once, in playback mode only; live
            // mode reports through onLiveDurationListener instead. The 30 s threshold in
            // uploadPlayLog keeps the actual uploads sparse. Ticks are observed on the main
            // thread, the same thread as the control view's polling.
            uploadLogTask = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    uploadPlayLog((mHtSdk.videoCurrentTime * 1000).toInt())
                }, {

                })
        }
    }

    /**
     * Keeps isExchangeViewContainer in step with each swap the SDK performs.
     */
    private fun exchangeVideoAndWhiteboard() {
        mHtSdk.exchangeVideoAndWhiteboard()
        isExchangeViewContainer = !isExchangeViewContainer
    }

    /**
     * Lays out for the state in isLandScape, so it should be called after that flag changes.
     * Landscape makes the root fill the screen in full-screen mode, hides the chat input and the
     * playback quiz icon. It then gives DragLayout the free space in the slide container, e.g. a
     * 1920x1080 container with a 480x270 video and 45dp = 135 px at density 3 gives 1440x675.
     */
    fun switchScreen() {
        if (isLandScape) {
            //横屏，视频全屏
            rootContainerView?.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            contextAct?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            chatInputView?.setGone()
            val width = (pptParentContainer?.width?.toFloat()
                ?: 0f) - (videoParentViewContainer?.width ?: 0)
            val height = (pptParentContainer?.height?.toFloat()
                ?: 0f) - (videoParentViewContainer?.height ?: 0) - 45f.dp2px()
            videoParentViewContainer?.setLayout(width, height)
            if (mOpenSuiTangKaoPlayBack?.visibility == View.VISIBLE) {
                mOpenSuiTangKaoPlayBack?.setGone()
            }
        } else {
            //竖屏，视频小屏显示
            rootContainerView?.layoutParams =
                ConstraintLayout.LayoutParams(ScreenUtils.getScreenWidth(), 0)
            val constraint = ConstraintSet()
            constraint.clone(parentView)
            constraint.setDimensionRatio(R.id.rl_root, "16:9")
            parentView?.let { constraint.applyTo(it) }
            contextAct?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val width = (pptParentContainer?.width?.toFloat()
                ?: 0f) - (videoParentViewContainer?.width ?: 0)
            val height = pptParentContainer?.height?.toFloat() ?: 0f
            videoParentViewContainer?.setLayout(width, height)
            showChatInputView()
            // Restores the playback quiz icon hidden in landscape, if it was last requested shown.
            if (showOrHideSuiTangKaoFlag && tfMode == TFMode.PLAYBACK_NORMAL) {
                mOpenSuiTangKaoPlayBack?.setVisible()
            }
        }
    }
}
