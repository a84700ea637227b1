/*
 * Plays one course session through the MelsanorLiveSdk singleton, whether live, paused, ended or
 * played back, and surrounds the player with a chat list, a promoted-goods strip, deposit and
 * coupon drag icons, an in-class quiz entry and a star-rating panel. The host must call
 * setOnVideoChange before startPlay, because SDK callbacks, drag-icon taps and screen switches all
 * reach the lateinit playListener. startPlay stores the course bean and status code in live,
 * initialises the SDK, registers chat, player, live-state, sequence and promotion listeners, and
 * then applies the screen for that status. After that, SDK callbacks move live between 2, 3 and 5
 * through playStatus, pauseStatus and makeVideoOverStatus, and changeScreen, showNetSpeed and the
 * quiz entry read it. The rating panel works from courseEnterResponse, star, listStr and
 * isEvaluate, and submits through ApiFactory on a main-thread coroutine.
 */
package com.melsanor.kan_dian.ui.live

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.TrafficStats
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.ApiFactory
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.dialog.OneButtonDialog
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean
import com.melsanor.kan_dian.ui.download.iml.VideoDownLoadUtils
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean
import com.melsanor.melsanor_live_sdk.MelsanorLiveSdk
import com.melsanor.melsanor_live_sdk.listener.ImListener
import com.melsanor.melsanor_live_sdk.listener.OnLiveListener
import com.melsanor.melsanor_live_sdk.listener.PlayerListener
import com.melsanor.melsanor_live_sdk.listener.PromotesListener
import com.melsanor.melsanor_live_sdk.listener.SequenceListener
import com.melsanor.melsanor_live_sdk.offline.OfflineManager
import com.melsanor.melsanor_live_sdk.websocket.WebSocketClient
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveAnnouncement
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveForbidStatus
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveLoginRes
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveReceiveMsgNotify
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveSendMsgRes
import com.melsanor.melsanor_live_sdk.websocket.packet.im.PullVideoMsgRecord
import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveUserInOutNotify
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.BeginLive
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ContinueLive
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.EndLive
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PauseLive
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.SuiTangKaoNotify

import kotlinx.android.synthetic.main.view_video_play.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.buildins.UIUtil

import tv.danmaku.ijk.media.player.IMediaPlayer

class VideoPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Minimum growth of the SDK sequence value between two playListener.upLoadLog calls in
     * onSequenceCallback.
     */
    private val REPORT_INTERVAL: Long = 30000
    /**
     * Quiz dialog, created from suiTangKaoUrl the first time any quiz entry is tapped and reused
     * by all entries after that, so a later setSuiTangKangUrl does not change a dialog that
     * already exists.
     */
    private var stkDialog: SuiTangKaoDialog? = null
    lateinit var melsanorLiveSdk: MelsanorLiveSdk
    /**
     * Set by startPlay; a value above 0 makes dragImageShow reveal the deposit icon, and
     * activityId does the same for the coupon icon.
     */
    private var depositId: Int = 0
    private var activityId: Int = 0
    /**
     * Statuses 2 and 3 use the mOpenSuiTangKao icon and every other status uses mOpenSuiTangKao1,
     * so live must already be set, normally by startPlay, or the wrong icon changes.
     */
    fun showOrHideSuiTangKaoDialogIcon(showOrHide: Boolean) {
        /**
         * 显示随堂考的图标
         */
        if(live == 2 || live == 3) {
            if(showOrHide) mOpenSuiTangKao.setVisible() else mOpenSuiTangKao.setGone()
        }else{
            if(showOrHide) mOpenSuiTangKao1.setVisible() else mOpenSuiTangKao1.setGone()
        }
        // The landscape entry follows showOrHide; it only appears in landscape.
        showOrHideSuiTangKaoHorEnterLayout(showOrHide)
    }
    /**
     * Re-attaches the landscape button's listener on each call. Without a network connection the
     * button only shows a toast and the bar stays. Otherwise it returns to portrait, opens the
     * shared quiz dialog and hides the bar.
     */
    private fun showOrHideSuiTangKaoHorEnterLayout(showOrHide: Boolean){
        /**
         * 显示随堂考立即参赛
         */
        mLayoutEnterSuiTangKao.visibility = if(showOrHide && !ScreenUtils.isPortrait()){
            View.VISIBLE
        }else{
            View.GONE
        }
        if(showOrHide && !ScreenUtils.isPortrait()){
            mTvEnterSuiTangKao.setOnClickListener {
                if (!CommonUtils.hasNetWorkConection()) {
                    ToastUtils.showShort(R.string.str_no_net_prompts)
                }else {
                    // changeScreen picks its direction from the current orientation, so calling it
                    // in landscape goes back to the 200 dp portrait player before the dialog
                    // opens.
                    if (!ScreenUtils.isPortrait()) {
                        changeScreen()
                    }
                    if(stkDialog == null) stkDialog = SuiTangKaoDialog.newInstance(suiTangKaoUrl)
                    // The dialog needs a FragmentManager; if setActivityContext was never called,
                    // the tap creates the dialog but shows nothing.
                    activityContext?.let {
                        stkDialog?.show(it.supportFragmentManager, "")
                    }
                    mLayoutEnterSuiTangKao.setGone()
                }
            }
            mLayoutEnterSuiTangKao.setVisible()
        }else{
            mLayoutEnterSuiTangKao.setGone()
        }
    }
    private var activityContext: AppCompatActivity? = null
    fun setActivityContext(activityContext: AppCompatActivity) {
        this.activityContext = activityContext
    }
    /**
     * lateinit: tapping any quiz entry before setSuiTangKangUrl throws
     * UninitializedPropertyAccessException when the dialog is first created.
     */
    private lateinit var suiTangKaoUrl: String
    fun setSuiTangKangUrl(suiTangKaoUrl: String){
        this.suiTangKaoUrl = suiTangKaoUrl
    }

    /**
     * 显示或隐藏问答入口，横屏时直接触发点击
     */
    fun showOrHideQuestionAnswer(showOrHide: Boolean, clickListener: OnClickListener? = null) {
        // The listener is replaced on every call, including calls that hide the entry, so passing
        // null also removes the old listener.
        mTvEnterQuestionAnswer.setOnClickListener(clickListener)
        if (showOrHide) {
            if (ScreenUtils.isPortrait()) {
                mLayoutEnterQuestionAnswer.visibility = View.VISIBLE
            } else {
                // With a null listener, a landscape call does nothing at all: the entry stays in
                // whatever visibility it had.
                clickListener?.onClick(mTvEnterQuestionAnswer)
            }
        } else {
            mLayoutEnterQuestionAnswer.visibility = View.GONE
        }
    }
    var courseEnterResponse: CourseEnterBean? = null
    /**
     * Session status. startPlay copies it from isLive, and playStatus, pauseStatus and
     * makeVideoOverStatus later set it to 2, 3 and 5. In this class 0 means the room was not
     * found, 1 not started, 2 live, 3 paused, and 5 ended; 4 is played as non-live and resumes
     * from lastProgress.
     */
    var live: Int = 0
    private var platformInitParam: PlatformInitParam? = null
    /**
     * Last speed chosen in the control bar; the same value is passed straight to the SDK.
     */
    private var currentRate: Float = 1.0f
    /**
     * Click handler for iv_change that swaps the video and PPT areas through the SDK; created at
     * the end of init and attached to the button in startPlay.
     */
    internal var change: OnClickListener
    private var videoControlView: VideoControlView? = null
    private var chatAdapter: ChatAdapter? = null
    private var goodsAdapter: GoodsAdapter? = null
    /**
     * Last positive playback position reported by the control view. onVideoBufferingStart seeks
     * back to it, and onCompletion resets it to 0.
     */
    private var currentPosition: Int = 0
    /**
     * Promotion listener built in init and registered in startPlay. Operate 0 replaces the goods
     * list and shows the strip only if the list is non-empty; any other operate hides the strip
     * without changing the data.
     */
    private var Promote: PromotesListener
    /**
     * While true, the next sequence callback takes its own value as the reporting baseline; init
     * sets it to true and the first callback clears it.
     */
    var first: Boolean = false
    /**
     * Sequence value of the last upLoadLog report, or the first value seen, used as the baseline
     * for REPORT_INTERVAL.
     */
    var currentTime: Long = 0
    lateinit var playListener: VideoPlayListener

    /**
     * Trimming removes only characters up to the space code, so text made only of other invisible
     * characters passes this check.
     */
    internal var onClickSend = OnClickListener{
        val msg = et_msg.text.toString()
        if (TextUtils.isEmpty(msg.trim { it <= ' ' })) {//还无法去掉所有不可见字符
            ToastUtils.showShort("发送内容不能为空")
            return@OnClickListener
        }
        if(!CommonUtils.hasNetWorkConection()){
           ToastUtils.showShort(R.string.live_no_net)
        }
        // The input is cleared and the message added to the list only in onSendMsgSuccess, so
        // after a failed send the text stays for editing.
        melsanorLiveSdk.sendMsg(et_msg.text.toString().trim { it <= ' ' })
    }

    /**
     * Inflation must come first: the synthetic view properties used below only resolve after
     * view_video_play is inside this layout. The control view hides its danmaku and video-switch
     * buttons, chat scrolls vertically and goods horizontally.
     */
    init {
        melsanorLiveSdk = MelsanorLiveSdk.getInstance()
        LayoutInflater.from(context).inflate(R.layout.view_video_play, this)
        tv_send.setOnClickListener(onClickSend)
        videoControlView = VideoControlView(context)
        videoControlView!!.setDanmakuVisibility(false)
        videoControlView!!.setVideoChangeVisibility(false)
        rv_chat_list.layoutManager = LinearLayoutManager(context)
        rv_goods_list.layoutManager = LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false)
        chatAdapter = ChatAdapter()
        goodsAdapter = GoodsAdapter()
        rv_chat_list.adapter = chatAdapter
        rv_goods_list.adapter = goodsAdapter
        // Starts the chat list empty; onCompletion does the same at the end of each playback.
        chatAdapter!!.setNewData(null)
        tv_back.setOnClickListener(BackClickListener(context))
        // Index 0 is the deposit icon and 1 the coupon icon; both taps throw if playListener has
        // not been set yet.
        iv_dingjin.setOnClickListener { v -> playListener.onDragViewClick(0) }
        iv_yhq.setOnClickListener { v -> playListener.onDragViewClick(1) }

        // Both quiz icons and the landscape button share one dialog instance through stkDialog.
        mOpenSuiTangKao.setOnClickListener {
            if(stkDialog == null) stkDialog = SuiTangKaoDialog.newInstance(suiTangKaoUrl)
            activityContext?.let {
                stkDialog?.show(it.supportFragmentManager, "")
            }
        }
        mOpenSuiTangKao1.setOnClickListener {
            if(stkDialog == null) stkDialog = SuiTangKaoDialog.newInstance(suiTangKaoUrl)
            activityContext?.let {
                stkDialog?.show(it.supportFragmentManager, "")
            }
        }
        // Wires the rating panel's stars, close buttons, commit button and tag grid before any
        // course data arrives.
        initPingJiaView()
        Promote = object : PromotesListener {
            override fun onLivePromotesNotify(promote: Promote) {
                val list = promote.data
                if (promote.operate == 0) {
                    goodsAdapter!!.setNewData(list)
                    if (list.isNotEmpty()) {
                        rv_goods_list.visibility = View.VISIBLE
                    } else {
                        rv_goods_list.visibility = View.GONE
                    }
                } else {
                    rv_goods_list.visibility = View.GONE
                }
            }

            override fun onPlaybackPromotesNotify(promotes: Array<out Promote>) {

            }
        }
        // Makes the first sequence callback set the reporting baseline instead of comparing
        // against 0.
        first = true
        change = OnClickListener { v ->
            melsanorLiveSdk.exchangeVideoAndPpt()
        }
    }

    var takeShow: Boolean = false
    /**
     * Entry point for one session; call setOnVideoChange first. Status 5 stops early with the
     * generated-replay screen. Otherwise the SDK is initialised, with courseType 3 at status 2
     * using the pseudo-live init, then the control view, listeners and status screen are set up.
     * messageList holds timed messages that the sequence callback injects into chat.
     */
    fun startPlay(data: CourseEnterBean, activityId: Int, depositId: Int, type: String, courseType: Int, lastProgress: Int, title: String, platformInitParam: PlatformInitParam, isLive: Int, messageList: MutableList<CourseEnterBean.MessageListBean>) {
        this.courseEnterResponse = data
        this.live = isLive
        this.platformInitParam = platformInitParam
        this.depositId = depositId
        this.activityId = activityId
        videoControlView!!.setTitle(title)
        fragment_video_float_tv_name!!.setText(title)
        // Status 5 returns before any SDK init or listener registration, so no player callbacks
        // ever arrive for this session.
        if (live == 5) {//直播已结束
            hideNetSpeed()
            makeVideoStatus()
            return
        }
        if (courseType == 3 && isLive == 2) {//伪直播并在直播中
            melsanorLiveSdk.initSDKWithPseudoLive(fl_pptcontainer, videoContainer, AppUtils.getAppVersionName(), platformInitParam)
        } else {
            // The third argument is true only for statuses 2 and 3, so status 4 and other codes
            // are initialised as non-live.
            melsanorLiveSdk.initSDK(fl_pptcontainer, videoContainer, isLive == 2 || isLive == 3, AppUtils.getAppVersionName(), platformInitParam)
        }
        melsanorLiveSdk.setMediaController(videoControlView)
        // The download icon appears only for statuses other than 2 and 3. XLK mode in the control
        // view needs both the XLK type and courseType 1.
        videoControlView!!.isLive(isLive == 2 || isLive == 3)
        videoControlView!!.isXlk(type == Constant.XLK.toString() && courseType == 1)
        videoControlView?.isShowDownloadImg(isLive != 2 && isLive != 3)

        // For XLK courses, setData also loads the rating data and may start the countdown that
        // opens the rating panel.
        if (type == Constant.XLK.toString()) {
            setData(data)//大赛评价
        }
        iv_change.setOnClickListener(change)
        videoControlView!!.setControlListener(object : VideoControlView.ControlListener {
            // In landscape, back returns ordinary courses to portrait. XLK courses open the rating
            // panel when the session has not ended, no rating exists and the activity countdown
            // has finished; takeShow then makes closing or submitting the panel finish the
            // activity. In every other case the activity finishes at once.
            override fun onBackClicked() {
                if (!ScreenUtils.isPortrait()) {
                    if (type == Constant.XLK.toString()) {//点击活动返回
                        if (live != 5 && isEvaluate == 0 && VideoPlayActivity.isCountDownFinished) {
                            takeShow = true
                            show()
                        } else {
                            (context as Activity).finish()
                        }
                    } else {
                        changeScreen()
                    }
                } else {
                    if (type == Constant.XLK.toString()) {//点击活动返回
                        if (live != 5 && isEvaluate == 0 && VideoPlayActivity.isCountDownFinished) {
                            takeShow = true
                            show()
                        } else {
                            (context as Activity).finish()
                        }
                    } else {
                        (context as Activity).finish()
                    }
                }
            }

            override fun fullScreen() {
                changeScreen()
            }

            override fun setSpeed(speed: Float) {
                currentRate = speed
                melsanorLiveSdk.setSpeed(speed)
            }

            override fun changeSubFloat() {

            }

            override fun showDanmaku(show: Boolean) {

            }

            override fun currentPosition(position: Int) {
                // Non-positive reports are ignored, so a player reset to 0 does not wipe the last
                // resume point.
                if (position > 0) {
                    currentPosition = position
                }
            }

            override fun downLoadVideo() {
                // The record is keyed by the live id. Course fields are filled only when
                // courseEnterResponse is set; otherwise only the id reaches startDownLoad. XLK
                // records take the round id and module name, others the term id and camp name.
                val loadUtils = VideoDownLoadUtils.getInstance()
                val bean = MyAllFileDbBean()
                bean.setId(platformInitParam.liveId)
                if (courseEnterResponse != null) {
                    bean.sign = platformInitParam.sign
                    bean.courseName = courseEnterResponse!!.getTitle()
                    bean.courseId = courseEnterResponse!!.getCourseId().toLong()
                    bean.subjectId = courseEnterResponse!!.getCourseId()
                    bean.roundId = if (type == Constant.XLK.toString()) courseEnterResponse!!.getRoundId() else courseEnterResponse!!.getTermId()
                    bean.partnerId = platformInitParam.partnerId
                    bean.userRole = platformInitParam.userRole
                    bean.userId = platformInitParam.userId
                    bean.loginUserId = LoginUserInfoHelper.getUserInfo().userId.toString()
                    bean.setDownloadState(0)
                    bean.ts = platformInitParam.ts
                    bean.userAvatar = platformInitParam.userAvatar
                    bean.videoSource = courseEnterResponse!!.getVideoSource()
                    bean.moduleName = if (type == Constant.XLK.toString()) courseEnterResponse!!.getModuleName() else courseEnterResponse!!.getCampName()
                    bean.shuidiId = courseEnterResponse!!.getShuidiId()
                    bean.activityId = courseEnterResponse!!.getActivityId()
                    bean.courseType = courseEnterResponse!!.getCourseType()
                    bean.depositId = courseEnterResponse!!.getDepositId()
                    bean.sourceType = courseEnterResponse!!.getSourceType()
                }
                loadUtils.startDownLoad(bean, null)
            }
        })
        melsanorLiveSdk.setImListener(object : ImListener {
            override fun onChatRoomDissolve() {

            }

            override fun onImLoginSuccess(dataBean: ImLiveLoginRes.DataBean) {
                Log.e("sunland_live_sdk", "onImLoginSuccess");
            }

            override fun onImLoginFailed(code: Int, msg: String) {
                Log.e("sunland_live_sdk", "onImLoginFailed");
            }

            override fun onForbidStatusNotify(dataBean: ImLiveForbidStatus.DataBean, enter: Boolean) {
            }

            override fun onAnnouncementNotify(dataBean: ImLiveAnnouncement.DataBean?) {
            }

            override fun onUserInOutNotify(dataBean: ImLiveUserInOutNotify.DataBean) {
            }

            override fun onImKickOutNotify(reason: Int) {
            }

            // On a confirmed send the keyboard closes, the input clears and the echoed message is
            // added with msgType "1", which ChatAdapter draws as a blue name without a role
            // suffix.
            override fun onSendMsgSuccess(dataBean: ImLiveSendMsgRes.DataBean) {
                KeyboardUtils.hideSoftInput(et_msg)
                et_msg.setText("")
                dataBean.msgType = "1"
                chatAdapter!!.addData(dataBean)
                rv_chat_list.smoothScrollToPosition(chatAdapter!!.itemCount)
            }

            override fun onSendMsgFailed(errorCode: Int, dataBean: ImLiveSendMsgRes.DataBean?) {
                // Only codes 6, 7, 13 and 14 show a toast; every other code fails silently and the
                // input keeps its text.
                when (errorCode) {
                    6 -> ToastUtils.showShort("您已被被禁言")
                    7 -> ToastUtils.showShort("存在违规词，请重新编辑")
                    13 -> ToastUtils.showShort("消息长度超过限制")
                    14 -> ToastUtils.showShort("消息发送间隔超过限制")
                }
            }

            override fun onUserBatchOffline(userType:Int) {
            }

            override fun onVideoMsgRecordFetch(messageRecords: List<PullVideoMsgRecord.MessageRecord>) {
                // History is skipped for courseType 3. Otherwise each record becomes a chat bean
                // with the sender's identity number as msgType, and the list scrolls to the end
                // once after all are added.
                if(courseType == 3) return
                for (messageRecord in messageRecords) {
                    val bean = ImLiveSendMsgRes.DataBean()
                    bean.name = messageRecord.user_name
                    bean.msgData = messageRecord.message_content
                    bean.portrait = messageRecord.user_portrait
                    bean.msgType = messageRecord.user_identity.toString() + ""
                    chatAdapter!!.addData(bean)
                }
                rv_chat_list.smoothScrollToPosition(chatAdapter!!.itemCount)
            }

            override fun onVideoMsgRecordFetchFailed(msg: String) {
            }

            override fun onReceiveMsgNotify(dataBean: ImLiveReceiveMsgNotify.DataBean) {
                // Live messages are mapped the same way, so identity 2 shows the teacher suffix
                // and any value other than 1 or 2 shows the assistant suffix.
                val bean = ImLiveSendMsgRes.DataBean()
                bean.name = dataBean.name
                bean.msgData = dataBean.msgData
                bean.portrait = dataBean.portrait
                bean.msgType = dataBean.userIdentity.toString() + ""
                chatAdapter!!.addData(bean)
                rv_chat_list.smoothScrollToPosition(chatAdapter!!.itemCount)
            }

        })
        melsanorLiveSdk.setPlayerListener(object : PlayerListener {
            override fun onPrepared(iMediaPlayer: IMediaPlayer) {
                // Only statuses above 3 resume, and only when lastProgress is positive; it is
                // multiplied by 1000 before seeking, so 90 seeks to 90000. Dragging stays blocked
                // until the first frame renders.
                if (lastProgress > 0 && isLive > 3) {
                    melsanorLiveSdk.seekTo(lastProgress*1000)
                }
                videoControlView?.forbidProgressDrag()
                Log.e("sunland_live_sdk", "onPrepared");
            }

            // First frame: hides the controls, the speed overlay and the loading panel, and allows
            // dragging again.
            override fun onVideoRenderingStart() {
                videoControlView!!.hide()
                hideNetSpeed()
                /**
                 * 加载成功后
                 */
                loadOver()

                Log.e("sunland_live_sdk", "onVideoRenderingStart");
                videoControlView?.startProgressDrag()

            }

            override fun onVideoBufferingStart() {
                // On a stall the player seeks back to the saved position if there is one, shows
                // the speed overlay and blocks dragging until buffering ends.
                if (currentPosition > 0) {
                    melsanorLiveSdk.seekTo(currentPosition)
                }
                showNetSpeed()
                videoControlView?.forbidProgressDrag()
                Log.e("sunland_live_sdk", "onVideoBufferingStart");
            }

            override fun onVideoBufferingEnd() {
                Log.e("sunland_live_sdk", "onVideoBufferingEnd");
                hideNetSpeed()
                videoControlView?.startProgressDrag()

            }

            override fun onVideoTypeChange(videoType: Int) {
                ToastUtils.getDefaultMaker().setBgColor(Color.parseColor("#a0000000"))
                ToastUtils.getDefaultMaker().setTextSize(Color.WHITE)

                /**
                 * 加载成功后
                 */
                loadOver()
                Log.e("sunland_live_sdk", "onVideoTypeChange");
            }

            override fun onCompletion(iMediaPlayer: IMediaPlayer) {
                // Resets the resume point and clears chat. Every timed message is unmarked so a
                // replay adds them again at their times. A pseudo-live session (live 2, courseType
                // 3) switches to the ended status.
                playListener.onCompletion(iMediaPlayer)
                currentPosition = 0
                chatAdapter!!.setNewData(null)

                if (live == 2 && courseType == 3) {
                    makeVideoOverStatus()//直播结束
                    hideNetSpeed()

                }
                messageList?.forEach {
                    it.isAdd = false
                }
            }
        })
        melsanorLiveSdk.setOnLiveListener(object : OnLiveListener {
            override fun onVideoWebSocketStateChanged(state: WebSocketClient.State) {
                // CONNECTED shows the speed overlay until the first frame, buffering end or the 30
                // s timeout hides it; FAIL only shows a toast; other states are ignored.
                when (state) {
                    WebSocketClient.State.CONNECTED -> {
                        showNetSpeed()
                    }
                    WebSocketClient.State.FAIL -> {
                        ToastUtils.showShort("连接失败,退出重试")
                    }
                    else -> {
                    }
                }
            }

            override fun onImWebSocketStateChanged(state: WebSocketClient.State) {
            }

            override fun onUserCountChange(userCount: Int) {
            }

            // Begin and continue both lead to playStatus, pause to pauseStatus with no delay, and
            // end to makeVideoOverStatus.
            override fun onBeginLive(beginLive: BeginLive) {

                ToastUtils.showShort("开始上课")
                playStatus()

            }

            override fun onEndLive(endLive: EndLive) {
                makeVideoOverStatus()//直播结束
            }

            override fun onPauseLive(pauseLive: PauseLive) {
                ToastUtils.showShort("暂停中，休息一下马上回来")
                pauseStatus(0)
            }

            override fun onContinueLive(continueLive: ContinueLive) {
                ToastUtils.showShort("继续上课")
                playStatus()

            }

            override fun onVideoKickOutNotify(reason: Int) {
                // Stops the SDK and shows a one-button dialog; the view's context must be a
                // FragmentActivity or the cast throws.
                melsanorLiveSdk.onStop()
                val instance = OneButtonDialog.getInstance("退出", "检测到在其他设备登录")
                        .setOnCenterClick(KickOutCenterClick)

                instance.show((context as FragmentActivity).supportFragmentManager, null)
            }

            override fun onReceiveSuiTangKaoNotify(suiTangKaoNotify: SuiTangKaoNotify) {
            }

        })
        melsanorLiveSdk.setSequenceListener(object : SequenceListener {
            // Runs on every sequence tick. It reports through upLoadLog once the sequence has
            // grown by REPORT_INTERVAL since the last report: with a baseline of 1000, reports go
            // out at 31000, then 61000. It also stores the play position for completed offline
            // downloads and injects timed messages.
            override fun onSequenceCallback(sequence: Long) {
                if (first) {
                    currentTime = sequence
                }
                first = false
                if (sequence - currentTime >= REPORT_INTERVAL) {
                    currentTime = sequence
                    playListener.upLoadLog(sequence)
                }
                // This local shadows the currentTime field and holds the player position in whole
                // seconds: 125400 ms gives 125.
                var currentTime = videoControlView!!.getmPlayer().currentPosition / 1000L
                if (courseEnterResponse?.courseId!=null ){
                    // Only courses whose offline download has completed get their play position
                    // saved.
                    var flag=OfflineManager.getInstance().isOfflineCompleted(platformInitParam?.liveId.toString())
                    if(flag){
                        VideoDownLoadUtils.getInstance().updatePlayPosition(courseEnterResponse?.courseId!!, currentTime)
                    }
                }
                // The elvis operator binds tighter than ==, so this returns when messageList is
                // empty.
                if (messageList?.size ?: 0 == 0) return
                messageList?.forEach {
                    // At position 125, messages with videoTime from 123 to 127 qualify; isAdd
                    // stops each one being added again on later ticks.
                    if (Math.abs(currentTime - it.videoTime)<=2 && !it.isAdd) {
                        var bean = ImLiveSendMsgRes.DataBean()
                        bean.name = it.name
                        bean.msgData = it.content
                        bean.portrait = it.avatar
                        bean.msgType = it.role.toString() + ""
                        chatAdapter!!.addData(bean)
                        it.isAdd = true
                        rv_chat_list.smoothScrollToPosition(chatAdapter!!.itemCount)
                    }
                }
            }
        })
        melsanorLiveSdk.setPromotesListener(Promote)
        // The speed overlay and loading panel stay up until the player's first frame or buffering
        // end hides them.
        showNetSpeed()
        loadStart()
        // The 100 ms delay runs changeScreen once on the main thread; starting from portrait, that
        // gives the player full height and hides chat.
        if (isLive == 4 && type == Constant.XLK.toString() && courseType == 1) {//大赛预告
            GlobalScope.launch(Dispatchers.Main) {
                delay(100)
                changeScreen()
            }

        } else if (isLive == 3) {
            // Paused session: chat is shown and the control view gets the paused state after 500
            // ms.
            ll_chat.setVisible()
            pauseStatus(500)
        } else if (isLive == 5) {
            makeVideoStatus()
        } else if (isLive == 2) {

            ll_chat.setVisible()
            playStatus()
        } else if (isLive == 1) {
            notStartVideoStatus()
        } else if (isLive == 0) {
            ToastUtils.showShort("找不到该房间")
        }
        // Shows only the drag icons whose id is positive.
        dragImageShow()
    }

    /**
     * The direction follows the current orientation. Landscape returns to a 200 dp player with
     * chat restored for statuses 2 and 3; portrait goes full screen with height MATCH_PARENT
     * and chat hidden.
     */
    fun changeScreen() {
        // For a paused session the pause state is sent to the control view again 100 ms after the
        // switch.
        if (live == 3) {
            pauseStatus(100)
        }
        KeyboardUtils.hideSoftInput(et_msg)
        // rl_root's own LayoutParams are edited and then set back, which requests a new layout
        // with the new height.
        var lp = rl_root.getLayoutParams()
        if (!ScreenUtils.isPortrait()) {
            playListener.change(false)
            lp.height = CommonUtils.dip2px(200f)
            if (live == 3 || live == 2) {
                ll_chat.visibility = View.VISIBLE
            }
        } else {
            ll_chat.visibility = View.GONE
            playListener.change(true)
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        rl_root.layoutParams = lp
        // Orientation is read again here, after playListener.change, so the drag layout follows
        // whatever orientation is current at this point.
        setDragLayout(ScreenUtils.isPortrait())

    }

    private fun dragImageShow() {
        if (depositId > 0) {
            drag_dingjin_view.setVisible()
        }
        if (activityId > 0) {
            drag_yhq_view.setVisible()
        }
    }

    fun dragImageHide() {
        drag_dingjin_view.setGone()
        drag_yhq_view.setGone()
    }

    /**
     * In portrait the drag icons are hidden and rl_video gets a second value of screen height
     * minus its own height minus 45 dp. Otherwise the icons return, still only for positive ids,
     * and the second value is 200 dp.
     */
    private fun setDragLayout(portrait: Boolean) {
        if (portrait) {
            dragImageHide()
            rl_video.setLayout(ScreenUtils.getScreenHeight() / 2f + rl_video.width / 2, (ScreenUtils.getScreenHeight() - rl_video.height - dp2px(45f)).toFloat())
        } else {
            dragImageShow()
            rl_video.setLayout(ScreenUtils.getScreenHeight() / 2f + rl_video.width + rl_video.width / 2 + dp2px(20f), dp2px(200f).toFloat())
        }
    }

    fun setOnVideoChange(playListener: VideoPlayListener) {
        this.playListener = playListener
    }

    /**
     * Status 2: hides the status banner and puts the control view in its playing state.
     */
    fun playStatus() {
        live = 2
        ll_video_status.visibility = View.GONE
        videoControlView!!.playStatus()
    }

    /**
     * The status and banner change at once; the control view follows after delayMillis on the main
     * thread.
     */
    fun pauseStatus(delayMillis: Long) {
        live = 3
        ll_video_status.visibility = View.VISIBLE
        tv_video_status.setText("直播已暂停~")
        GlobalScope.launch(Dispatchers.Main) {
            delay(delayMillis)
            videoControlView!!.pauseStatus()
        }

    }

    /**
     * Sets status 5 with the ended banner, updates the control view after 250 ms, and opens the
     * rating panel for XLK courses that have no rating yet. VideoPlayActivity.TYPE must parse as
     * an integer or parseInt throws.
     */
    fun makeVideoOverStatus() {
        /**
         * 直播完成状态
         */
        live = 5
        ll_video_status.visibility = View.VISIBLE
        tv_video_status.setText("直播已结束~")
        GlobalScope.launch(Dispatchers.Main) {
            delay(250)
            videoControlView!!.makeVideoStatus()
        }
        if (Integer.parseInt(VideoPlayActivity.TYPE) == Constant.XLK && isEvaluate == 0) {
            show()
        }
    }

    private fun makeVideoStatus() {
        // Status 5 at start: both the banner and the loading panel show the generated-replay text.
        ll_video_status.visibility = View.VISIBLE
        tv_video_status.setText("回放生成中~")
        tv_status.text = "回放生成中~"
        ll_ppt_load.setVisible()

    }

    fun notStartVideoStatus() {
        // Status 1: both the banner and the loading panel show the not-started text.
        ll_video_status.visibility = View.VISIBLE
        tv_video_status.setText("课程未开始~")
        tv_status.text = "课程未开始~"
        ll_ppt_load.setVisible()

    }

    /**
     * 加载
     */
    private fun loadStart() {
        ll_ppt_load.setVisible()
    }

    /**
     * 加载完毕
     */
    fun loadOver() {
        ll_ppt_load.setGone()
    }

    fun showNetSpeed() {
        // Paused sessions get no overlay. Otherwise any earlier polling job is cancelled first, so
        // only one loop updates tv_show_speed.
        if (live == 3) {
            hideNetSpeed()
            return
        }
        var time = 0
        ll_show_speed.setVisible()
        if (this::job.isInitialized) {
            job.cancel()
        }
        job = GlobalScope.launch(Dispatchers.Main) {
            // The loop is bounded only by Int.MAX_VALUE; it actually ends when the job is
            // cancelled, at its next delay.
            for (i in 0 until Int.MAX_VALUE) {
                tv_show_speed.setText(getNetSpeed(context.applicationInfo.uid))
                delay(500)
                // time counts elapsed milliseconds: after 60 rounds it reaches 30000, and from
                // then on each round checks whether the overlay is still visible.
                time += 500
                if (time >= 30000) {
                    if (ll_show_speed.isShown) {
                        ToastUtils.showShort("当前网络状态较差，请切换网络重试")
                        // hideNetSpeed cancels this same job, so the warning toast appears once
                        // per showNetSpeed call.
                        hideNetSpeed()
                    }
                }
            }
        }
    }

    /**
     * Current polling coroutine; the isInitialized checks allow cancelling before the first
     * showNetSpeed call.
     */
    lateinit var job: Job
    fun hideNetSpeed() {
        ll_show_speed.setGone()
        if (this::job.isInitialized) {
            job.cancel()
        }
    }

    /**
     * Previous sample for getNetSpeed. Both start at 0, so the first call measures from zero
     * rather than from a real earlier sample.
     */
    var lastTimeStamp: Long = 0
    var lastTotalRxBytes: Long = 0
    private fun getTotalRxBytes(uid: Int): Long {
        // Returns 0 when per-uid stats are unsupported; otherwise the device-wide received total
        // in KB, using integer division by 1024.
        return if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED.toLong()) 0 else TrafficStats.getTotalRxBytes() / 1024//转为KB
    }

    /**
     * Rate is KB received since the last call, times 1000, divided by elapsed ms: 256 KB over 500
     * ms gives "512kb/s". A zero interval divides by 500 instead, and any exception returns
     * "0kb/s".
     */
    fun getNetSpeed(uid: Int): String {
        var netSpeed = "0kb/s"

        try {
            var nowTotalRxBytes = getTotalRxBytes(uid)
            var nowTimeStamp = System.currentTimeMillis()
            var speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (if (nowTimeStamp - lastTimeStamp == 0L) 500L else nowTimeStamp - lastTimeStamp))//毫秒转换
            lastTimeStamp = nowTimeStamp
            lastTotalRxBytes = nowTotalRxBytes
            netSpeed = "${speed}kb/s"
        } catch (e: Exception) {
        }

        return netSpeed
    }
    /**
     * 评分
     */
    private var listStr: MutableList<String> = ArrayList()
    /**
     * Seconds before the rating panel opens by itself; 0 means setData opens it at once for
     * courses without a rating.
     */
    private var evaluateTime = 0
    private var count: TimeCount? = null
    var isEvaluate = 0//0 可评论；1 不可评论
    /**
     * Set when the countdown opened the panel; the next close only hides the panel and clears this
     * flag.
     */
    var isFinishShow = false
    var mType = ""
    /**
     * Every rating control routes to onClick, which switches on the view id; setAdapter then wires
     * the tag grid.
     */
    private fun initPingJiaView() {
        findViewById<ImageView>(R.id.close).setOnClickListener { v -> onClick(v) }
        findViewById<ImageView>(R.id.star1).setOnClickListener { v -> onClick(v) }
        findViewById<ImageView>(R.id.star2).setOnClickListener { v -> onClick(v) }
        findViewById<ImageView>(R.id.star3).setOnClickListener { v -> onClick(v) }
        findViewById<ImageView>(R.id.star4).setOnClickListener { v -> onClick(v) }
        findViewById<ImageView>(R.id.star5).setOnClickListener { v -> onClick(v) }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { v -> onClick(v) }
        findViewById<TextView>(R.id.commit).setOnClickListener({ v -> onClick(v) })
        findViewById<RelativeLayout>(R.id.rl_pingjia).setOnClickListener { v -> onClick(v) }
        setAdapter()

    }

    fun show() {
        ll_pingjia.visibility = View.VISIBLE
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.content))
    }

    private fun hide() {
        ll_pingjia.visibility = View.GONE
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.content))
    }

    /**
     * A tap toggles labels[position] in listStr, then colours the tapped cell by whether its text
     * is now in listStr: orange when selected, grey when not. labels must match the list the
     * adapter shows, which setData and flushSatr keep in step.
     */
    private fun setAdapter() {
        if (gridview != null) {
            gridview.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val s = labels!![position]
                    if (listStr.contains(s)) {
                        listStr.remove(s)
                    } else {
                        listStr.add(s)
                    }
                    val textView = view as TextView
                    val temp = textView.text.toString()
                    if (listStr.contains(temp)) {
                        textView.setBackgroundResource(R.drawable.shape_content_canable)
                        textView.setTextColor(Color.parseColor("#f57039"))
                    } else {
                        textView.setBackgroundResource(R.drawable.shape_content_unable)
                        textView.setTextColor(Color.parseColor("#666666"))
                    }
                }
            }
        }
    }

    /**
     * 发起评论快速
     */
    fun evaluateClass() {
        // While the status is 2, the panel opens only 15 minutes (900000 ms) after getStartTime; a
        // start 10 minutes ago gives a diff of 600000 and a toast instead. Any other status opens
        // it at once.
        if (courseEnterResponse == null) return
        var startTime = courseEnterResponse?.getStartTime()?.toLong() ?: 0L

        val currentTime = System.currentTimeMillis()

        val diff = currentTime - startTime
        val min = (15 * 60 * 1000).toLong()
        if (courseEnterResponse != null && courseEnterResponse!!.getStatus() == 2 && diff < min) {
            ToastUtils.showShort("请于直播开始15分钟后发起评论")
            return
        }
        if (courseEnterResponse != null && courseEnterResponse!!.getStatus() == 2 && diff < min && startTime > 0) {
            ToastUtils.showShort("请于直播开始15分钟后发起评论")
            return
        }

        show()
    }

    private var star = 5

    /**
     * xlk 评价计时
     */
    fun setData(courseEnterResponse: CourseEnterBean) {
        // Starts the countdown when evaluateTime is positive, ticking every 1000 ms. A new
        // ContentAdapter replaces the grid's adapter on each call. Without a rating, the 5-star
        // labels load and commit is enabled; with one, the saved star, comment and tags are shown
        // and editing is locked.
        evaluateTime = courseEnterResponse.getEvaluateTime()
        if (evaluateTime > 0) {
            count = TimeCount((evaluateTime * 1000).toLong(), 1000)
            count?.start()
        }
        isEvaluate = courseEnterResponse.getIsEvaluate()
        adapter = ContentAdapter()
        gridview!!.adapter = adapter
        val evaluateBean = courseEnterResponse.getEvaluate()
        val evaluateTags = courseEnterResponse.getEvaluateTags()
        if (evaluateTags != null) {
            if (isEvaluate == 0) {
                for (i in 0 until evaluateTags.size) {
                    val bean = evaluateTags[i]
                    if (bean.star=="5") {
                        // labels is updated together with the adapter data so that setAdapter's
                        // tap positions map to the same list.
                        labels = bean.labels
                        adapter!!.getData(bean.labels, courseEnterResponse.evaluate!!.tags)
                    }
                }
                findViewById<TextView>(R.id.commit).setBackgroundResource(R.drawable.shape_btn_enable)
                findViewById<TextView>(R.id.commit).isEnabled = true
                if (evaluateTime == 0) {
                    show()
                }
            } else {
                setLayout()
                // Already rated: getEvaluate must return non-null here or the !! throws.
                val star = evaluateBean!!.getStar()

                tags = evaluateBean.getTags()

                val comment = evaluateBean.getComment()

                // An empty text argument makes setStar show the hint for that level; enabled false
                // locks the stars, comment, grid and commit style.
                setStar(star, "", false)
                if (!TextUtils.isEmpty(comment)) {
                    findViewById<EditText>(R.id.content).setText(comment)
                }
                for (i in 0 until evaluateTags.size) {
                    val bean = evaluateTags[i]
                    if (bean.star==star.toString()) {
                        adapter!!.getData(bean.labels, evaluateBean.tags)
                    }
                }
            }
        }
    }

    /**
     * Counts down the evaluateTime delay. When it ends, the delay is cleared and, if the course is
     * still unrated, the panel opens with isFinishShow set so that close only hides it.
     */
    inner class TimeCount @JvmOverloads constructor(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            evaluateTime = 0

            if (isEvaluate == 0) {
                isFinishShow = true
                show()
            }

        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    private var labels: List<String>? = null
    private var adapter: ContentAdapter? = null
    private var tags: List<*>? = null
    /**
     * Gives the comment field 12 dp side margins, a 16 dp top margin, 12 dp padding and a 500 px
     * maximum height, for the read-only rated state.
     */
    private fun setLayout() {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = UIUtil.dip2px(context, 12.0)
        layoutParams.rightMargin = UIUtil.dip2px(context, 12.0)
        layoutParams.topMargin = UIUtil.dip2px(context, 16.0)
        findViewById<EditText>(R.id.content).layoutParams = layoutParams
        findViewById<EditText>(R.id.content).setPadding(UIUtil.dip2px(context, 12.0), UIUtil.dip2px(context, 12.0), UIUtil.dip2px(context, 12.0), UIUtil.dip2px(context, 12.0))

        findViewById<EditText>(R.id.content).maxHeight = 500
    }

    /**
     * Each level sets the rating word and fills star2 through the chosen star, leaving the higher
     * ones empty; star1 is never changed here. The level hint is set only when s is empty. A value
     * outside 1 to 5 changes nothing beyond the locking step.
     */
    private fun setStar(star: Int, s: String, enabled: Boolean) {
        if (!enabled) {
            findViewById<ImageView>(R.id.star1).isClickable = false
            findViewById<ImageView>(R.id.star2).isClickable = false
            findViewById<ImageView>(R.id.star3).isClickable = false
            findViewById<ImageView>(R.id.star4).isClickable = false
            findViewById<ImageView>(R.id.star5).isClickable = false
            findViewById<EditText>(R.id.content).isEnabled = false

            gridview!!.isEnabled = false

            //button
            findViewById<TextView>(R.id.commit).setBackgroundResource(R.drawable.shape_btn_un_enable)
        }

        if (star == 1) {
            findViewById<TextView>(R.id.dengji).text = "非常差"
            findViewById<ImageView>(R.id.star2).setImageResource(R.drawable.starweixuanzhong)
            findViewById<ImageView>(R.id.star3).setImageResource(R.drawable.starweixuanzhong)
            findViewById<ImageView>(R.id.star4).setImageResource(R.drawable.starweixuanzhong)
            findViewById<ImageView>(R.id.star5).setImageResource(R.drawable.starweixuanzhong)

            if (TextUtils.isEmpty(s)) {
                findViewById<EditText>(R.id.content).setHint(R.string.star1)
            }
        } else if (star == 2) {
            findViewById<TextView>(R.id.dengji).text = "差"
            findViewById<ImageView>(R.id.star2).setImageResource(R.drawable.starxuanzhong)
            findViewById<ImageView>(R.id.star3).setImageResource(R.drawable.starweixuanzhong)
            findViewById<ImageView>(R.id.star4).setImageResource(R.drawable.starweixuanzhong)
            findViewById<ImageView>(R.id.star5).setImageResource(R.drawable.starweixuanzhong)

            if (TextUtils.isEmpty(s)) {
                findViewById<EditText>(R.id.content).setHint(R.string.star2)
            }
        } else if (star == 3) {
            findViewById<TextView>(R.id.dengji).text = "一般"
            findViewById<ImageView>(R.id.star2).setImageResource(R.drawable.starxuanzhong)
            findViewById<ImageView>(R.id.star3).setImageResource(R.drawable.starxuanzhong)
            findViewById<ImageView>(R.id.star4).setImageResource(R.drawable.starweixuanzhong)
            findViewById<ImageView>(R.id.star5).setImageResource(R.drawable.starweixuanzhong)

            if (TextUtils.isEmpty(s)) {
                findViewById<EditText>(R.id.content).setHint(R.string.star3)
            }
        } else if (star == 4) {
            findViewById<TextView>(R.id.dengji).text = "好"
            findViewById<ImageView>(R.id.star2).setImageResource(R.drawable.starxuanzhong)
            findViewById<ImageView>(R.id.star3).setImageResource(R.drawable.starxuanzhong)
            findViewById<ImageView>(R.id.star4).setImageResource(R.drawable.starxuanzhong)
            findViewById<ImageView>(R.id.star5).setImageResource(R.drawable.starweixuanzhong)

            if (TextUtils.isEmpty(s)) {
                findViewById<EditText>(R.id.content).setHint(R.string.star4)
            }
        } else if (star == 5) {
            findViewById<TextView>(R.id.dengji).text = "非常好"
            findViewById<ImageView>(R.id.star2).setImageResource(R.drawable.starxuanzhong)
            findViewById<ImageView>(R.id.star3).setImageResource(R.drawable.starxuanzhong)
            findViewById<ImageView>(R.id.star4).setImageResource(R.drawable.starxuanzhong)
            findViewById<ImageView>(R.id.star5).setImageResource(R.drawable.starxuanzhong)

            if (TextUtils.isEmpty(s)) {
                findViewById<EditText>(R.id.content).setHint(R.string.star5)
            }
        }
    }

    /**
     * Clears the chosen labels, then walks the tag groups in order. The first group whose star
     * string equals i loads its labels along with the saved evaluate tags and ends the search;
     * each earlier group empties the grid first. With no match, the grid ends empty and labels
     * keeps its old value.
     */
    private fun flushSatr(i: Int) {
        if (courseEnterResponse == null) return

        listStr.clear()
        if (courseEnterResponse!!.evaluateTags != null) {
            for (j in courseEnterResponse!!.evaluateTags.indices) {
                val bean = courseEnterResponse!!.evaluateTags[j]
                if (bean.star=="" + i) {
                    labels = bean.labels
                    if (adapter != null) {
                        adapter!!.getData(bean.labels, courseEnterResponse!!.evaluate!!.tags)
                    }
                    return
                } else {
                    if (adapter != null) {
                        adapter!!.getData(ArrayList(), ArrayList<Any>())
                    }
                }
            }
        }

    }

    /**
     * 活动退出
     */
    fun onClick(v: View) {
        // The comment text is read before the switch so star taps keep the typed text and skip the
        // hint.
        val content = findViewById<EditText>(R.id.content).text.toString()
        when (v.id) {
            R.id.close -> {
                // Close: a panel opened by the countdown only hides. Otherwise the panel hides
                // unless it was opened from back (takeShow) or the course status is 5, and in
                // those cases the activity finishes.
                if (isFinishShow) {
                    isFinishShow = false
                    hide()
                    return
                }
                //大赛评价
                if (!takeShow && (courseEnterResponse == null || courseEnterResponse!!.getStatus() != 5)) {
                    takeShow = false
                    hide()
                    return
                }
                //大赛退出
                val context = context as Activity
                context.finish()
            }
            R.id.star1 -> {
                // Each star tap updates star, the icons and the hint (set only if no text was
                // typed), and reloads the tag grid for that level.
                star = 1
                setStar(1, content, true)
                flushSatr(star)

            }
            R.id.star2 -> {
                star = 2
                setStar(2, content, true)
                flushSatr(star)
            }
            R.id.star3 -> {
                star = 3
                setStar(3, content, true)
                flushSatr(star)
            }
            R.id.star4 -> {
                star = 4
                setStar(4, content, true)
                flushSatr(star)
            }
            R.id.star5 -> {
                star = 5
                setStar(5, content, true)
                flushSatr(star)
            }
            R.id.rl_pingjia -> {
            }
            R.id.ll_pingjia -> hide()
            R.id.commit -> {
                // Refuses if a rating already exists, and ratings below 4 need at least 5
                // characters of comment. isBigMatch is 1 only while the status is 2.
                if (isEvaluate == 1) {
                    ToastUtils.showShort("已经评价过此课程")
                    return
                }
                val s = findViewById<EditText>(R.id.content).text.toString()
                if (star < 4 && s.length < 5) {
                    ToastUtils.showShort("评论内容不能少于5个字符")
                    return
                }
                val isBigMatch: Int
                if (courseEnterResponse != null && courseEnterResponse!!.status == 2) {
                    //正在上课
                    isBigMatch = 1
                } else {
                    isBigMatch = 0
                }
                // The button stays disabled until the request returns, which blocks a second
                // submit; a null result enables it again so the user can retry.
                findViewById<TextView>(R.id.commit).isEnabled = false
                GlobalScope.launch(Dispatchers.Main) {
                    var tags = ""
                    // Chosen labels are joined with a comma after each one, so "a" and "b" become
                    // "a,b,".
                    for (listStrBean in listStr) {
                        tags = tags + listStrBean + ","
                    }
                    val evaluate = ApiFactory.getInstance().getTeacherEvaluate(courseEnterResponse?.shuidiId.toString(), courseEnterResponse?.courseId ?: "0", isBigMatch, star, s, tags)
                    if (evaluate != null) {
                        // When the panel was opened from back, success finishes the activity;
                        // otherwise the panel hides and locks into the rated, read-only state.
                        if (takeShow) {
                            //大赛退出
                            val context = context as Activity
                            context.finish()
                        } else {
                            takeShow = false
                            hide()
                            setStar(star, "", false)
                            isEvaluate = 1
                            setLayout()
                        }
                        ToastUtils.showShort("评论提交成功")
                    } else {
                        findViewById<TextView>(R.id.commit).isEnabled = true
                    }
                }

            }
            else -> {
            }
        }
    }

    /**
     * Grid adapter for rating labels: content holds the label texts and tags the saved tags.
     * getCount is 0 until getData is called.
     */
    class ContentAdapter : BaseAdapter() {
        internal var content: List<String>? = null
        internal var tags: List<*>? = null


        override fun getCount(): Int {
            return if (content == null) 0 else content!!.size
        }

        override fun getItem(position: Int): Any {
            return this.content!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses the ViewHolder stored in the recycled view's tag and resets each cell to the
         * unselected style first, so a recycled cell does not keep an old highlight. A label is
         * highlighted when it occurs in the string form of tags.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val viewHolder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.context).inflate(R.layout.item_content, parent, false)
                viewHolder = ViewHolder()
                viewHolder.tv_context = convertView!!.findViewById(R.id.tv_content)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            viewHolder.tv_context!!.text = this.content!![position]
            viewHolder.tv_context!!.setBackgroundResource(R.drawable.shape_content_unable)
            viewHolder.tv_context!!.setTextColor(Color.parseColor("#666666"))
            if (tags != null && !tags!!.isEmpty()) {
                if (tags!!.toString().contains(content!![position])) {
                    viewHolder.tv_context!!.setBackgroundResource(R.drawable.shape_content_canable)
                    viewHolder.tv_context!!.setTextColor(Color.parseColor("#f57039"))
                }
            }
            return convertView
        }

        /**
         * Replaces both lists and redraws the grid; listStr, the tap selection, is left unchanged.
         */
        fun getData(data: List<String>, tags: List<*>) {
            this.content = data
            this.tags = tags
            notifyDataSetChanged()
        }

        class ViewHolder {
            var tv_context: TextView? = null
        }
    }

    /**
     * msgType "1" shows a blue name with no suffix, "2" an orange name with the teacher suffix,
     * and anything else an orange name with the assistant suffix. The message follows in light
     * grey, and the whole line is built as HTML font tags and rendered with Html.fromHtml.
     */
    class ChatAdapter : BaseQuickAdapter<ImLiveSendMsgRes.DataBean, BaseViewHolder>(R.layout.item_video_play_chat) {
        override fun convert(helper: BaseViewHolder, item: ImLiveSendMsgRes.DataBean) {
            var textView = helper.getView<TextView>(R.id.tv_name)
            var diff = if (item.msgType == "1") {
                "<font color='#55a4ff'>"
            } else if (item.msgType == "2") {
                "<font color='#FC8D40'>"
            } else {
                "<font color='#FC8D40'>"
            }
            val name = if (item.msgType == "1") {
                item.name
            } else if (item.msgType == "2") {
                item.name + "(老师)"
            } else {
                item.name + "(助教)"
            }
            val text = diff + name + ":  " + "</font><font color='#f5f5f5'>" + item.msgData + "</font>"
            textView.text = Html.fromHtml(text)
        }
    }

    inner class GoodsAdapter : BaseQuickAdapter<Promote.DataBean, BaseViewHolder>(R.layout.item_video_play_goods) {
        /**
         * Each card is 85 dp high and screen width minus 80 dp wide. A single card takes screen
         * width minus 32 dp instead, and the last of several cards gets a 16 dp right margin.
         */
        override fun convert(helper: BaseViewHolder, item: Promote.DataBean) {
            helper.setText(R.id.tv_goods_name, item.name)
            GlideUtils.loadCircleImg(helper.getView(R.id.iv_goods_img), item.pictureUrl, 2)
            var relativeLayout = helper.getView<RelativeLayout>(R.id.rl_root)
            var lp = relativeLayout.layoutParams as LinearLayout.LayoutParams
            lp.height = CommonUtils.dip2px(85f)
            lp.width = ScreenUtils.getScreenWidth() - CommonUtils.dip2px(80f)
            // On a 1080 px screen at density 3, several cards are each 840 px wide, while a single
            // card is 984 px.
            if (itemCount == 1) {
                lp.width = ScreenUtils.getScreenWidth() - CommonUtils.dip2px(32f)
            } else if (helper.position == itemCount - 1) {
                lp.rightMargin = CommonUtils.dip2px(16f)
            }
            relativeLayout.layoutParams = lp
            helper.getView<View>(R.id.iv_goods_close).setOnClickListener(GoodsCloseClick(helper))
            helper.itemView.setOnClickListener(GoodsItemClick(item))
        }

    }
}
