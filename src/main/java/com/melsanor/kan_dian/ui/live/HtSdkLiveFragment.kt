/*
 * Hosts htSdkLiveView and drives it from the single Parcelable argument. A CourseEnterBean starts
 * online live or replay playback, and any other value is played locally as a MyAllFileDbBean. For
 * course data it picks a TFMode from courseType and courseStatus, schedules the in-class test icon
 * and may start a timer that opens the course rating dialog after evaluateTime seconds. When
 * playback completes, livePlayComplete either asks for a rating or confirms exit, then finishes
 * the activity. When the view is destroyed, it posts an exit log event with the play position and
 * releases the view.
 */
package com.melsanor.kan_dian.ui.live

import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.evevt.ExitCursorLogEvent
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean
import com.melsanor.kan_dian.ui.live.VideoPlayActivity.Companion.STUID
import com.melsanor.kan_dian.ui.live.VideoPlayActivity.Companion.TYPE
import com.zalrerex.sdk.consts.TFMode
import com.tencent.liteav.demo.play.utils.DialogUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_ht_sdk_live.*
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 直播与回放播放界面
 *
 * 使用方式 data 直播端传入直播间, 回放端传入All数据库数据
 */
class HtSdkLiveFragment : KTFragment() {
    /**
     * Rating timer handle, kept so livePlayComplete can dispose it and stop the dialog from
     * popping up during the exit flow.
     */
    private var pingJiaDisposable: Disposable? = null
    private var data: Parcelable? = null
    /**
     * Set in startPlay: true only when courseType is not 1 and courseStatus is 1. It is sent as
     * "1" or "0" in the exit log.
     */
    private var isLive = false

    /**
     * True when the course is already evaluated, when TYPE is not XLK, or after a rating is
     * submitted. While true, no further rating prompts appear.
     */
    private var isPingJia = false

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_ht_sdk_live

    companion object {

        /**
         * Stores the bean under the key "data", which initView reads back.
         */
        fun newInstance(data: Parcelable): HtSdkLiveFragment {
            val args = Bundle()
            args.putParcelable("data", data)
            val fragment = HtSdkLiveFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        data = arguments?.getParcelable("data")
        // The else branch treats the value as MyAllFileDbBean and passes null to initHtLiveView,
        // so completion of local playback goes straight to the exit confirmation.
        if (data is CourseEnterBean) {
            initHtLiveView(data as CourseEnterBean)
            startPlay(data as CourseEnterBean)
        } else {
            initHtLiveView(null)
            startLocalPlay(data as MyAllFileDbBean)
        }
    }

    override fun initListener() {
    }

    private fun initHtLiveView(data: CourseEnterBean?) {
        // Finish and complete callbacks are wired only when the host activity implements
        // VideoPlayListener.
        if (requireActivity() is VideoPlayListener) {
            htSdkLiveView.setVideoPlayListener(requireActivity() as VideoPlayListener)
            htSdkLiveView.setActivity(requireActivity() as AppCompatActivity)
            htSdkLiveView.setVideoFinishListener { exit() }
            htSdkLiveView.setVideoCompleteListener { livePlayComplete(data) }
        }
    }

    private var pingJiaDialog: CoursePingJia? = null

    /**
     * 展示课程评价相关的对话框
     */
    private fun showPingJiaDialog(data: CourseEnterBean?, pingJiaFinishListener: () -> Unit) {
        // With null data the dialog stays null and nothing is shown. Submitting sets isPingJia, so
        // later completions skip the rating.
        pingJiaDialog = data?.let {
            CoursePingJia(it) {
                Toast.makeText(requireContext(), "评价已提交", Toast.LENGTH_SHORT).show()
                isPingJia = true
                pingJiaFinishListener()
            }
        }
        pingJiaDialog?.show(childFragmentManager, "")
    }

    /**
     * The first exit leaves landscape full screen, and a second one closes the activity.
     */
    fun exit() {
        if (htSdkLiveView.isLandScapePlay()) {
            htSdkLiveView.exitFullScreen()
        } else {
            requireActivity().finish()
        }
    }

    private fun livePlayComplete(data: CourseEnterBean?) {
        // Cancels a pending rating timer so it cannot fire after playback has ended.
        pingJiaDisposable?.dispose()
        if (isPingJia || data == null) {
            DialogUtils.exit(requireActivity(), object : DialogUtils.onClick {
                override fun sure() {
                    requireActivity().finish()
                }
            })
        } else {
            showPingJiaDialog(data) {
                requireActivity().finish()
            }
        }
    }

    private fun startPlay(data: CourseEnterBean?, mode: TFMode) {
        data?.let {
            htSdkLiveView.startPlay(mode, it, TYPE.toInt())
        }
    }

    private fun startLocalPlay(data: MyAllFileDbBean) {
        htSdkLiveView.startLocalPlay(TFMode.PLAYBACK_NORMAL, data)
    }

    private fun startPlay(data: CourseEnterBean?) {
        // courseType 1 always plays as replay, whatever courseStatus says. Otherwise only status
        // 1 is live, and status 0 or null starts nothing.
        if (data != null && data.courseType == 1) {
            isLive = false
            startPlay(data, TFMode.PLAYBACK_NORMAL)
            addTimerShowOrHideSuiTangKaoDialog(data)
        } else {
            // Computed before the when, so courseStatus 0, 2 or 3 still records false.
            isLive = data?.courseStatus == 1
            when (data?.courseStatus) {
                0, null -> {

                }
                1 -> {
                    startPlay(data, TFMode.LIVE_NORMAL)
                    addTimerShowOrHideSuiTangKaoDialog(data)
                }
                2 -> {
                    // Status 2 shows a tip only and starts no playback and no test timer.
                    htSdkLiveView.showNoResourcesTips()
                }
                3 -> {
                    startPlay(data, TFMode.PLAYBACK_NORMAL)
                    addTimerShowOrHideSuiTangKaoDialog(data)
                }
            }
        }
        // The rating timer is armed whichever branch ran above, including status 0, 2 and null.
        initPingJiaCount(data)
    }

    /**
     * 未评价时按评价时间定时弹出课程评价
     */
    private fun initPingJiaCount(data: CourseEnterBean?) {
        // Example: isEvaluate 0 and TYPE equal to Constant.XLK give false, so the prompt can be
        // scheduled.
        isPingJia = (data?.isEvaluate == 1 || TYPE != Constant.XLK.toString())
        // An evaluateTime of 0 means no timed prompt. With null data the timer runs for 0 seconds,
        // but showPingJiaDialog(null) shows nothing. Example: evaluateTime 600 opens the dialog
        // after 10 minutes.
        if (!isPingJia && (data == null || data.evaluateTime != 0)) {
            pingJiaDisposable =
                Observable.timer((data?.evaluateTime ?: 0).toLong(), TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        htSdkLiveView.apply {
                            // Leaves full screen first, so the dialog appears over the portrait
                            // layout.
                            if (isLandScapePlay()) {
                                exitFullScreen()
                            }
                            // Here submitting only closes the dialog and playback continues,
                            // unlike livePlayComplete, which finishes the activity.
                            showPingJiaDialog(data) {
                                pingJiaDialog?.dismiss()
                            }
                            pingJiaDialog?.closeActionListener = {
                                pingJiaDialog?.dismiss()
                            }
                        }
                    }, {

                    })
            pingJiaDisposable?.let {
                mCompositeDisposable.add(it)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Every configuration change makes the view switch its screen mode.
        htSdkLiveView.switchScreen()
    }

    private var disposable: Disposable? = null
    private fun addTimerShowOrHideSuiTangKaoDialog(courseEnterBean: CourseEnterBean?) {
        courseEnterBean?.apply {
            // The test page URL carries course, paper, user and student ids plus the user's
            // sessionKey as query parameters.
            val suitanTestUrl = h5JumpUrl + "?courseId=${courseId}&paperId=${classexamId}&userId=" +
                    "${LoginUserInfoHelper.getUserInfo().userId}&stuId=$STUID" +
                    "&sessionKey=${LoginUserInfoHelper.getUserInfo().sessionKey}&type=kandianyun"
            // This tests courseStatus, not courseType, so a courseType 1 course with status 1
            // still takes the live rules. Other statuses show the icon only when
            // classexamReplayShow is 1.
            if (courseStatus == 1) {
                when (classexamShowType) {
                    1 -> {
                        htSdkLiveView.setSuiTangKangUrl(suitanTestUrl)
                        htSdkLiveView.showOrHideSuiTangKaoDialogIcon(true)
                    }
                    2 -> {
                        val current = System.currentTimeMillis()
                        // Polls every 300 ms from subscription and shows the icon when elapsed
                        // time is within 1000 ms of classexamTime seconds. Example: classexamTime
                        // 120 matches ticks between 119000 and 121000 ms elapsed.
                        disposable = Observable.interval(0, 300, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    if (abs(System.currentTimeMillis() - current - classexamTime * 1000) < 1000) {
                                        htSdkLiveView.setSuiTangKangUrl(suitanTestUrl)
                                        htSdkLiveView.showOrHideSuiTangKaoDialogIcon(true)
                                        disposable?.let {
                                            mCompositeDisposable.remove(it)
                                        }
                                    }
                                }, {

                                })
                        disposable?.let {
                            mCompositeDisposable.add(it)
                        }
                    }
                }
            } else {
                if (classexamReplayShow == 1) {
                    htSdkLiveView.setSuiTangKangUrl(suitanTestUrl)
                    htSdkLiveView.showOrHideSuiTangKaoDialogIcon(true)
                }
            }
        }
    }

    override fun onDestroyView() {
        // The log is posted before release, so getCurrentPosition still reads the player's
        // position.
        postExitUploadLog()
        htSdkLiveView.release()
        super.onDestroyView()
    }

    /**
     * 发送退出直播间的日志事件
     */
    private fun postExitUploadLog() {
        if (data is CourseEnterBean) {
            val event = ExitCursorLogEvent()
            event.shuidiId = (data as CourseEnterBean).shuidiId
            event.courseId = (data as CourseEnterBean).courseId
            // The position is in milliseconds and sent as whole seconds, so 95400 becomes "95".
            event.currentTime = (htSdkLiveView.getCurrentPosition() / 1000).toString()
            event.setIsLive(if (isLive) "1" else "0")
            event.leaveRoom = 1
            event.type = TYPE
            event.setSTUID(STUID)
            EventBusHelper.post(event)
        }
    }

}
