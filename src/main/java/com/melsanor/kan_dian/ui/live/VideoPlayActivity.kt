/*
 * Plays one course, either from a finished download or from course entry data fetched from the
 * server, by choosing one of several player fragments and adding it to a single container view.
 * The companion's start helpers either write COURSEID, TYPE and STUID before an online launch, or
 * put the downloaded bean in the extras under "data" for an offline one. initView reads that
 * extra, then initDataAfterView adds a fragment straight away for offline playback or requests
 * entry data, and the response callback picks the fragment. The VideoPlayListener overrides handle
 * fullscreen changes, play-position logs and floating icon clicks, and onBackPressed asks the
 * active fragment before leaving.
 */
package com.melsanor.kan_dian.ui.live

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.KanDianApp
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.ApiFactory
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils
import com.melsanor.kan_dian.ui.home.activity.H5PayActivity
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.util.concurrent.TimeUnit

/**
 * 视频播放
 */
class VideoPlayActivity : KTActivity(), VideoPlayListener {

    /**
     * Set only from the server response, so it stays null for offline playback; onBackPressed
     * reads it for the evaluation dialog.
     */
    private var data: CourseEnterBean? = null

    //下载视频的类
    private var fileDbBean: MyAllFileDbBean? = null
    /**
     * Holds whichever player fragment was added. The Melsanor one is also kept in its own field
     * for back-press handling.
     */
    private var fragment: Fragment? = null
    /**
     * Becomes true when the evaluation timer fires; from then on back press shows the evaluation
     * dialog instead of leaving, unless the course status is 2.
     */
    private var showPingJiaDialog = false
    /**
     * Copied from the response and sent with every play-position upload; it stays 0 for offline
     * playback.
     */
    var shuidiId = 0
    private var melsanorPlayFragment: MelsanorPlayFragment? = null
    /**
     * Sent as a string "1" or "0" with each upload and handed to the deposit dialog; each source
     * type derives it from a different status field.
     */
    var isLive: String = "1"
    /**
     * Empty when the response has no activity URL; passed to the activity dialog when the second
     * floating icon is clicked.
     */
    var activityUrl: String = ""


    /**
     * Chooses the player from the response: sourceType 1 with courseType 2 gets the Tencent live
     * fragment, sourceType 1 with courseType 1 the third-party one, sourceType 2 the Melsanor
     * fragment, and any other sourceType the HtSdk fragment. A sourceType of 1 with any other
     * courseType adds nothing.
     */
    private val callbacks = object : SuccessCallbacks<CourseEnterBean>() {
        override fun onSuccess(data: CourseEnterBean?) {
            // If data (or its shuidiId) is null this throws before any field is set, so no
            // fragment is added.
            shuidiId = data?.shuidiId ?: throw NullPointerException()
            this@VideoPlayActivity.data = data
            activityUrl = data.activityUrl ?: ""
            data?.let { it ->
                if (it.sourceType == 1) {
                    if (it.courseType == 2) {
                        // For example, courseStatus 1 gives "1" and 0 or 2 gives "0".
                        isLive = if (it.courseStatus == 1) "1" else "0"
                        if (it.isEvaluate != 1) {
                            // The timer starts only for a course not yet evaluated; with
                            // evaluateLeftTime 300, showPingJiaDialog turns true 300 seconds
                            // later.
                            mCompositeDisposable?.add(pingJiaCount(it.evaluateLeftTime))
                        }
                        addTencentVideoLiveFragment(it)
                    } else if (it.courseType == 1) {
                        isLive = "0"
                        addThirdPlayFragment(it)
                    }
                } else if (it.sourceType == 2) {
                    // Here status 2 or 3 counts as live, and every other status counts as not
                    // live.
                    isLive =
                        if (it.status == 2 || it.status == 3) "1" else "0"
                    addSLPlayFragment(it)
                } else {
                    isLive = if (it.courseStatus == 1) "1" else "0"
                    addHtSdkLiveFragment(it)
                }

            }
        }
    }

    /**
     * Emits once after the given number of seconds and runs onNext, which by default raises the
     * evaluation flag; errors are swallowed, and a null onNext makes the timer do nothing.
     */
    private fun pingJiaCount(seconds: Long, onNext: ((Long) -> Unit)? = {
        showPingJiaDialog = true
    }): Disposable {

        return Observable.timer(seconds, TimeUnit.SECONDS)
                .subscribe({
                    onNext?.let { callback -> callback.invoke(it) }
                }, {
                })
    }


    /**
     * Fire-and-forget on GlobalScope, so the request is not cancelled when the activity finishes
     * and its result is ignored.
     */
    private fun clickEvent(page: String, event: String, parameter: String) {
        GlobalScope.launch {
            ApiFactory.getInstance().getClickEvent(page, event, parameter)
        }
    }


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // These two calls change ToastUtils' shared default maker, not only the toasts on this
        // screen.
        ToastUtils.getDefaultMaker().setBgColor(CommonUtils.getColor(R.color.transparent))
        ToastUtils.getDefaultMaker().setTextSize(0)
        setIsImmersionBarEnabled()
        // Only the offline launch puts a "data" extra, so for online playback fileDbBean stays
        // null and initDataAfterView takes the network path.
        intent?.extras?.getParcelable<MyAllFileDbBean>("data")?.let {
            fileDbBean = it
        }
        // Keeps the display awake while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    /**
     * Both fields are set so that onBackPressed can reach the Melsanor fragment's own back
     * handling.
     */
    private fun addSLPlayFragment(data: Parcelable) {
        val melsanorPlayFragment = MelsanorPlayFragment.newInstance(data)
        this.melsanorPlayFragment = melsanorPlayFragment
        fragment = melsanorPlayFragment
        supportFragmentManager
                .beginTransaction()
                .add(R.id.mVideoPlayContainerView, melsanorPlayFragment)
                .commit()
    }

    /**
     * Uses add, not replace, so each call stacks another fragment in the same container.
     */
    private fun addTencentVideoLiveFragment(data: Parcelable) {
        val fragment = TencentVideoLiveFragment.newInstance(data)
        this.fragment = fragment
        supportFragmentManager
                .beginTransaction()
                .add(R.id.mVideoPlayContainerView, fragment)
                .commit()
    }


    private fun addHtSdkLiveFragment(data: Parcelable) {
        val fragment = HtSdkLiveFragment.newInstance(data)
        this.fragment = fragment
        supportFragmentManager
                .beginTransaction()
                .add(R.id.mVideoPlayContainerView, fragment)
                .commit()
    }

    private fun addThirdPlayFragment(data: Parcelable) {
        val fragment = ThirdVideoPlayFragment.newInstance(data)
        this.fragment = fragment
        supportFragmentManager
                .beginTransaction()
                .add(R.id.mVideoPlayContainerView, fragment)
                .commit()
    }

    private fun addH5VideoPlayFragment(data: Parcelable) {
        val fragment = H5VideoPlayFragment.newInstance(data)
        this.fragment = fragment
        supportFragmentManager
                .beginTransaction()
                .add(R.id.mVideoPlayContainerView, fragment)
                .commit()

    }

    /**
     * Offline beans with sourceType 3 get the HtSdk fragment and 2 the Melsanor one; any other
     * value adds nothing, but the method still returns without a network request.
     */
    override fun initDataAfterView() {
        super.initDataAfterView()
        fileDbBean?.let {
            when {
                it.sourceType == 3 -> {
                    addHtSdkLiveFragment(it)
                }
                it.sourceType == 2 -> {
                    addSLPlayFragment(it)
                }
                else -> {

                }
            }
            return
        }

        // TYPE matching Constant.XLK loads entry data with the student id, while any other type
        // uses the training request; both report to the same callbacks.
        if (TYPE == Constant.XLK.toString()) {
            requestModel.onEnterCourse(COURSEID, STUID, lifecycleSubject, callbacks)
        } else {
            requestModel.onTrainingEnterCourse(COURSEID, lifecycleSubject, callbacks)
        }

    }

    override fun initListener() {

    }

    /**
     * Index 0 is the deposit icon and any other index opens the activity dialog; both need a
     * network connection.
     */
    override fun onDragViewClick(i: Int) {
        if (!CommonUtils.hasNetWorkConection()) {
            Toast.makeText(this, R.string.str_no_net_prompts, Toast.LENGTH_SHORT).show()
            return
        }
        if (i == 0) {
            GlobalScope.launch(Dispatchers.Main) {
                val bean = ApiFactory.getInstance().getDepositInfo(COURSEID)
                // The coroutine resumes after a network call, so the dialog is shown only if the
                // activity is still alive by then.
                if (isFinishing || isDestroyed) return@launch
                val djDialog = DJDialog(bean, isLive)
                djDialog.setOnClick {
                    clickEvent("liveroom", "LIVE_ROOM_DEPOSIT_ICON_SUBMIT", "")
                    GlobalScope.launch(Dispatchers.Main) {
                        // Commits a deposit order with type "2" and the price shown in the dialog,
                        // then opens the payment page with the returned payment URL.
                        val payBean = ApiFactory.getInstance().commitDJOrder(COURSEID, "2", bean?.price.toString())
                        if (isFinishing || isDestroyed) return@launch
                        it.dismiss()
                        val intent = Intent(this@VideoPlayActivity, H5PayActivity::class.java)
                        intent.putExtra("url", payBean?.payment?.paymentUrl)
                        intent.putExtra("title", "收银台")
                        startActivity(intent)
                    }
                }
                djDialog.show(supportFragmentManager, null)
            }
            // Logged at once, before the deposit info has arrived.
            clickEvent("liveroom", "LIVE_ROOM_DEPOSIT_ICON_CLICK", "")
        } else {
            YHQDialog(activityUrl).show(supportFragmentManager, null)
            clickEvent("liveroom", "LIVE_ROOM_ACTIVITY_ICON_CLICK", "")
        }
    }


    //video
    override fun onCompletion(iMediaPlayer: IMediaPlayer) {
    }

    /**
     * Receives the player position and forwards it to the server upload.
     */
    override fun upLoadLog(playPosition: Long) {
        Log.i("IjkPlayerView", ">>>>>>>> >>>> >>>>  $playPosition")
        upLoadCourseLog(playPosition)
    }

    override fun getCreateViewLayoutId(): Int = R.layout.activity_video_play

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit and leaves the window's other flags as they are.
     */
    private fun setFullScreen(enabled: Boolean) {
        if (enabled) {
            val attrs = window.attributes
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = attrs
        } else {
            val attr = window.attributes
            attr.flags =
                    attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attr
        }
    }

    /**
     * Fullscreen also locks landscape orientation, and leaving it locks portrait.
     */
    override fun change(isFullScreen: Boolean) {
        setFullScreen(isFullScreen)
        requestedOrientation =
                if (isFullScreen) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * leaveRoom defaults to 0 and the server result is ignored.
     */
    private fun upLoadCourseLog(playPosition: Long, leaveRoom: Int = 0) {
        // The position is in milliseconds and is sent as whole seconds, for example 65432 becomes
        // "65".
        requestModel.onUpLoadLog(shuidiId, COURSEID, (playPosition / 1000).toString(), isLive, TYPE,
                lifecycleSubject, object : SuccessCallbacks<Any>() {
            override fun onSuccess(data: Any?) {
            }
        }, leaveRoom, STUID)
    }


    /**
     * Back press is handled in order: leave Tencent fullscreen mode, show the evaluation dialog,
     * let HtSdk exit, let the Melsanor fragment consume it, then default handling.
     */
    override fun onBackPressed() {
        // While the Tencent player is in mode 2, back only switches it to mode 1 and is consumed.
        fragment?.takeIf { it is TencentVideoLiveFragment }?.let { fragment ->
            // 全屏模式(2)时先退回窗口模式(1)
            (fragment as? TencentVideoLiveFragment)?.superVodPlayerView?.takeIf { it.playMode == 2 }?.let {
                it.mVodController?.onRequestPlayMode(1)
                return
            }

        }
        // Back is consumed here; the activity finishes only after the evaluation is submitted
        // successfully.
        if (showPingJiaDialog && data?.courseStatus != 2) {
            data?.let {
                CoursePingJia(it) {
                    Toast.makeText(this, "评论提交成功", Toast.LENGTH_SHORT).show()
                    finish()
                }.show(supportFragmentManager, "")
            }
            return
        }
        (fragment as? HtSdkLiveFragment)
                ?.let {
                    // The HtSdk fragment handles leaving itself, so default back handling is
                    // skipped.
                    it.exit()
                    return
                }
        (fragment as? H5VideoPlayFragment)
                ?.apply {
                    super.onBackPressed()
                }
        melsanorPlayFragment?.apply {
            // Returns when the Melsanor fragment reports that it consumed the back press.
            if(onBackPressedListener()){
                return
            }
        }
        super.onBackPressed()
    }


    /**
     * Launch parameters live in static fields rather than extras; the offline launch does not
     * reset them, so values from the last online launch remain.
     */
    companion object {
        const val Tag = "VideoPlayActivity"

        var isCountDownFinished = false
        var COURSEID = ""//直播id

        var TYPE = ""//观看类型
        var STUID = ""

        var CourseEnterBean: com.melsanor.kan_dian.ui.home.bean.CourseEnterBean? = null


        /**
         * 播放直播或者点播,先判断是否已经下载过
         */
        fun startVideoPlayActivityLocked(
            courseId: String,
            type: String,
            stuId: String? = KanDianApp.stuId,
            courseEnterBean: CourseEnterBean? = null
        ) {
            // A finished download for this course takes priority over streaming, even when a
            // network connection is available.
            val myAllFileDbBean =
                HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().dbVideoFinishData(courseId)
            if (myAllFileDbBean == null) {
                // Without a network connection only a toast is shown and nothing is launched.
                if (CommonUtils.hasNetWorkConection()) {
                    COURSEID = courseId
                    TYPE = type
                    STUID = stuId ?: ""
                    CourseEnterBean = courseEnterBean
                    ActivityUtils.startActivity(VideoPlayActivity::class.java)

                } else {
                    Toast.makeText(KanDianApp.appContext, R.string.str_no_net_prompts, Toast.LENGTH_SHORT).show()
                }
            } else {
                //直接播放本地
                startVideoPlayActivityLocationLocked(myAllFileDbBean)
            }
        }

        /**
         * 播放离线视频
         */
        fun startVideoPlayActivityLocationLocked(
            myAllFileDbBean: MyAllFileDbBean
        ) {
            val bundle = Bundle()
            bundle.putParcelable("data", myAllFileDbBean)
            // initView reads this bean back under the same "data" key.
            ActivityUtils.startActivity(bundle, VideoPlayActivity::class.java)

        }


    }

}
