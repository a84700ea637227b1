/*
 * Plays a course video, either a downloaded file record or a course entry passed in the arguments,
 * in the layout's VideoPlayView. Both paths first point MelsanorLiveSdk at one of two host sets
 * chosen by videoSource, then call startPlay. For course entries, the success callback also starts
 * the evaluation countdown and schedules or shows the SuiTangKao entry icon. The lifecycle methods
 * pause, resume and destroy the SDK held by the view, and onDestroyView posts an
 * ExitCursorLogEvent for course entries. onBackPressedListener relies on the static
 * VideoPlayActivity.isCountDownFinished flag that the callback sets.
 */
package com.melsanor.kan_dian.ui.live

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.rx.exception.RxException
import com.melsanor.comm_core.utils.rx.rxjava.RxJavaUtils
import com.melsanor.comm_core.utils.rx.subsciber.BaseSubscriber
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.ApiFactory
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.evevt.ExitCursorLogEvent
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean
import com.melsanor.melsanor_live_sdk.MelsanorLiveSdk
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MelsanorPlayFragment : KTFragment() {

    /**
     * Either a MyAllFileDbBean or a CourseEnterBean, read from the "data" argument in initView;
     * initDataAfterView chooses the play path by its type.
     */
    private var data: Parcelable? = null
    /**
     * Holds the interval subscription from addTimerShowOrHideSuiTangKaoDialog so the tick that
     * shows the icon can remove it from mCompositeDisposable.
     */
    internal lateinit var disosable: Disposable
    var shuidiId = 0
    /**
     * "1" for live and "0" otherwise; it decides which SuiTangKao rule applies and is sent in the
     * exit log event.
     */
    var isLive = "1"
    var activityUrl = ""

    companion object {
        fun newInstance(data: Parcelable): MelsanorPlayFragment {
            return MelsanorPlayFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("data", data)
                }
            }
        }
    }

    override fun getCreateViewLayoutId() = R.layout.fragment_melsanor_play

    override fun initListener() {
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        // Toasts are made transparent with text size 0 while this view exists; onDestroyView
        // restores the background and size -1.
        ToastUtils.getDefaultMaker().setBgColor(CommonUtils.getColor(R.color.transparent))
        ToastUtils.getDefaultMaker().setTextSize(0);
        requireView().findViewById<VideoPlayView>(R.id.vpv_play).setActivityContext(requireActivity() as AppCompatActivity)
        if (requireActivity() is VideoPlayListener) {
            requireView().findViewById<VideoPlayView>(R.id.vpv_play).setOnVideoChange(requireActivity() as VideoPlayListener)
        }
        data = arguments?.getParcelable("data")
        requireActivity().window.addFlags(FLAG_KEEP_SCREEN_ON)
    }


    /**
     * Despite its name, it is called directly from initDataAfterView rather than by a request, and
     * it runs on the main thread because it touches the view.
     */
    private val callbacks = object : SuccessCallbacks<CourseEnterBean>() {
        override fun onSuccess(data: CourseEnterBean?) {
            if ("Yingshi" == data?.videoSource) {
                // The hosts must be set before startPlay below so that the SDK connects to the
                // matching servers.
                MelsanorLiveSdk.getInstance().setHost("live.platform-one.example", "video.platform-one.example", "liveim.platform-one.example")
            } else {
                MelsanorLiveSdk.getInstance().setHost("live.platform-two.example", "video.platform-two.example", "liveim.platform-two.example")
            }
            when {
                // The elvis binds before the comparison, so a null bean or a time of 0 or less
                // takes the else branch and marks the countdown as finished at once.
                data?.evaluateLeftTime ?: 0 > 0 -> {
                    addDisposable(RxJavaUtils.countDown(data!!.evaluateLeftTime, object : BaseSubscriber<Long>() {
                        override fun onSuccess(t: Long) {

                        }

                        override fun onError(e: RxException) {

                        }

                        override fun onComplete() {
                            super.onComplete()
                            // onBackPressedListener reads this flag, so the back-press evaluation
                            // prompt becomes possible only after the countdown completes.
                            VideoPlayActivity.isCountDownFinished = true
                        }
                    }))
                }
                else -> {
                    VideoPlayActivity.isCountDownFinished = true
                }
            }
            // Playback starts only when liveData is present; otherwise isLive keeps its default
            // "1".
            data?.liveData?.run {
                requireView().findViewById<VideoPlayView>(R.id.vpv_play).startPlay(data, data.activityId, data.depositId, VideoPlayActivity.TYPE, data.courseType, data.lassProgress, data.title
                        , PlatformInitParam(sign, partnerId, roomId, userId, if (userName.isBlank()) "--" else userName, userRole, userAvatar, ts), if (data.status == 2 || data.status == 3) {
                    isLive = "1"
                    data.status
                } else {
                    isLive = "0"
                    data.status
                }, data.messageList)
            }

            // Requires a non-null bean with a non-null shuidiId and activityUrl, otherwise the !!
            // throws.
            shuidiId = data?.shuidiId!!
            activityUrl = data?.activityUrl!!
            addTimerShowOrHideSuiTangKaoDialog(data)
        }

    }

    private fun addTimerShowOrHideSuiTangKaoDialog(courseEnterBean: CourseEnterBean?) {
        if (courseEnterBean != null) {
            // The exam URL appends course, paper, user, student and session query parameters to
            // h5JumpUrl.
            var randomUrl = "${courseEnterBean.h5JumpUrl}?courseId=${courseEnterBean.courseId}&paperId=${courseEnterBean.classexamId}&userId=${LoginUserInfoHelper.getUserInfo().userId}&stuId=${VideoPlayActivity.STUID}&sessionKey=${LoginUserInfoHelper.getUserInfo().sessionKey}&type=kandianyun"
            if ("1" == isLive) {
                when (courseEnterBean!!.classexamShowType) {
                    2 -> {
                        // The exam time is counted from the moment this method runs, not from the
                        // course start.
                        val countDown = System.currentTimeMillis()
                        val disposable = Observable.interval(0, 300, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                // 到达随堂考时间时显示入口
                                .subscribe(Consumer<Long> {
                                    // Shown when the elapsed time is within one second of
                                    // classexamTime seconds. For example, a classexamTime of 60
                                    // matches between 59000 and 61000 ms, which a 300 ms tick is
                                    // sure to hit.
                                    val  isShow = Math.abs(System.currentTimeMillis() - countDown - (courseEnterBean.classexamTime * 1000)) < 1000

                                    if (isShow) {
                                        requireView().findViewById<VideoPlayView>(R.id.vpv_play).setSuiTangKangUrl(randomUrl)
                                        requireView().findViewById<VideoPlayView>(R.id.vpv_play).showOrHideSuiTangKaoDialogIcon(true)
                                        if (::disosable.isLateinit) {
                                            // CompositeDisposable.remove also disposes the
                                            // subscription, so the ticks stop after the icon is
                                            // shown.
                                            mCompositeDisposable.remove(disosable)
                                        }
                                    }
                                }, Consumer<Throwable> {

                                })
                        mCompositeDisposable.add(disposable)
                        disosable = disposable
                    }
                    // Type 1 shows the entry at once, with no timer.
                    1 -> {     //在课当中
                        requireView().findViewById<VideoPlayView>(R.id.vpv_play).also {
                            it.setSuiTangKangUrl(randomUrl)
                            it.showOrHideSuiTangKaoDialogIcon(true)

                        }
                    }
                    else -> {
                        Log.e(courseEnterBean!!.javaClass.simpleName, "classexamShowType = '${courseEnterBean.classexamShowType}' kandianyun not support")
                    }
                }
            } else {
                // For replays, only classexamReplayShow 1 shows the entry.
                when (courseEnterBean!!.classexamReplayShow) {
                    1 -> {

                        requireView().findViewById<VideoPlayView>(R.id.vpv_play).apply {
                            setSuiTangKangUrl(randomUrl)

                            showOrHideSuiTangKaoDialogIcon(true)
                        }
                    }
                    else -> {
                        Log.e(courseEnterBean!!.javaClass.simpleName, "classexamShowType = '${courseEnterBean.classexamReplayShow}' kandianyun not support")
                    }
                }
            }
        }
    }


    override fun initDataAfterView() {
        super@MelsanorPlayFragment.initDataAfterView()
        if (data is MyAllFileDbBean) {
            enterLocationVideo(data as MyAllFileDbBean?)
        } else {
            // Any data that is not a MyAllFileDbBean is cast to CourseEnterBean; a null or other
            // type throws here.
            callbacks.onSuccess(data as CourseEnterBean)
        }

    }

    //本地视频
    private fun enterLocationVideo(myAllFileDbBean: MyAllFileDbBean?) {
        myAllFileDbBean?.run {
            Log.i("${myAllFileDbBean.javaClass.simpleName}", "location play >>>> ${Gson().toJson(myAllFileDbBean)}")
            this@MelsanorPlayFragment.shuidiId = myAllFileDbBean.shuidiId
            activityUrl = activityUrl
            isLive = "0"
            if ("Yingshi" == videoSource) {
                MelsanorLiveSdk.getInstance().setHost("live.platform-one.example", "video.platform-one.example", "liveim.platform-one.example")
            } else {
                MelsanorLiveSdk.getInstance().setHost("live.platform-two.example", "video.platform-two.example", "liveim.platform-two.example")
            }
            // For a local file, the record's id becomes the room id and the user name is fixed as
            // "--".
            val data = PlatformInitParam(sign, partnerId, id!!, userId, "--".toString(), userRole, userAvatar, ts)

            // Builds a minimal CourseEnterBean so the local file can use the same startPlay
            // signature as an online course.
            val courseEnterBean = CourseEnterBean().apply {
                activityId = myAllFileDbBean.activityId
                shuidiId = myAllFileDbBean.shuidiId
                courseType = myAllFileDbBean.courseType
                depositId = myAllFileDbBean.depositId
                title = courseName
                messageList = arrayListOf()
                courseId = myAllFileDbBean.courseId!!.toString()
                liveData = CourseEnterBean.LiveDataBean().apply {
                    sign = myAllFileDbBean.id!!.toString()
                    ts = myAllFileDbBean.ts
                }
            }
            // playPosition is in milliseconds and is converted to whole seconds, so 125400 gives
            // 125. Status 4 is passed for local playback.
            requireView().findViewById<VideoPlayView>(R.id.vpv_play).startPlay(courseEnterBean, courseEnterBean.activityId, courseEnterBean.depositId, VideoPlayActivity.TYPE, courseEnterBean.courseType, (myAllFileDbBean.playPosition / 1000).toInt(), courseEnterBean.title
                    , data, 4, courseEnterBean.messageList)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Pauses only when the BACKPLAY preference is false; since it defaults to true,
            // playback otherwise continues in the background.
            if (!SPUtils.getInstance().getBoolean(Constant.BACKPLAY, true))
                requireView().findViewById<VideoPlayView>(R.id.vpv_play).melsanorLiveSdk!!.pause()
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // If melsanorLiveSdk is still null, the !! throws and the exception is ignored.
            requireView().findViewById<VideoPlayView>(R.id.vpv_play).melsanorLiveSdk!!.start()
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        try {
            // The try keeps any failure here, such as a null SDK, from skipping the SDK destroy
            // below.
            ToastUtils.getDefaultMaker().setBgColor(Color.parseColor("#a0000000"))
            ToastUtils.getDefaultMaker().setTextSize(-1);
            if (data is CourseEnterBean) {
                EventBusHelper.post(ExitCursorLogEvent().apply {
                    this.shuidiId = this@MelsanorPlayFragment.shuidiId
                    this.courseId = VideoPlayActivity.COURSEID
                    // The SDK position is sent in whole seconds, as a string.
                    this.currentTime = "${(requireView().findViewById<VideoPlayView>(R.id.vpv_play).melsanorLiveSdk!!.currentPosition / 1000)}"
                    this.isLive = this@MelsanorPlayFragment.isLive
                    this.type = VideoPlayActivity.TYPE
                    this.leaveRoom = 1
                    this.sTUID = VideoPlayActivity.STUID
                })
            }
        } catch (e: Exception) {
        }

        // Safe calls let the SDK be released even when it was never created.
        requireView().findViewById<VideoPlayView>(R.id.vpv_play)?.melsanorLiveSdk?.onDestroy()
        super.onDestroyView()
    }

    fun onBackPressedListener(): Boolean {
        // Returns true to consume the back press only for Constant.XLK course entries whose
        // countdown has finished, with isEvaluate 0 and live not 5. In that case the view's
        // evaluation prompt is shown instead of leaving.
        if (VideoPlayActivity.isCountDownFinished && requireView().findViewById<VideoPlayView>(R.id.vpv_play).isEvaluate == 0
                &&requireView().findViewById<VideoPlayView>(R.id.vpv_play).live!=5
                && VideoPlayActivity.TYPE == Constant.XLK.toString() && data is CourseEnterBean) {
            requireView().findViewById<VideoPlayView>(R.id.vpv_play).apply {
                this.takeShow = true
                show()
            }
            return true
        }
        return false
    }

    private fun clickEvent(page: String, event: String, parameter: String) {
        GlobalScope.launch {
            ApiFactory.getInstance().getClickEvent(page, event, parameter)
        }
    }
}
