/*
 * Plays a course video in an IjkPlayerView inside a landscape, fullscreen window. The course
 * arrives as a Parcelable argument under "data", set by newInstance and read in initView, which
 * hands the first URL, title and saved progress to the player. On pause the player stops only when
 * the BACKPLAY preference is false. When the view is torn down, an ExitCursorLogEvent with the
 * playback position is posted through EventBusHelper, and only then is the player destroyed.
 */
package com.melsanor.kan_dian.ui.live

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.evevt.ExitCursorLogEvent
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean

class ThirdVideoPlayFragment : KTFragment() {
    override fun onPause() {
        try {
            // The preference defaults to true, so playback is paused only when it is explicitly
            // false; an exception, such as requireView failing when no view exists, is swallowed
            // so super.onPause still runs.
            if (SPUtils.getInstance().getBoolean(Constant.BACKPLAY, true) == false) {
                requireView().findViewById<IjkPlayerView>(R.id.mIjkPlayerView).pause()
            }
        } catch (e: Exception) {

        }
        super.onPause()
    }

    companion object {
        fun newInstance(data: Parcelable): ThirdVideoPlayFragment {
            val fragment = ThirdVideoPlayFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * This stays null until initView reads the argument, so onDestroyView posts no event when
     * arguments were absent.
     */
    private var data: CourseEnterBean? = null
    override fun getCreateViewLayoutId(): Int {
        return R.layout.fragment_third_video_play
    }

    override fun initListener() {
    }

    override fun onDestroyView() {
        try {
            ToastUtils.getDefaultMaker().setBgColor(Color.parseColor("#a0000000"))
            //其中-1为默认大小
            ToastUtils.getDefaultMaker().setTextSize(-1)
            // The event is posted whenever data was loaded, but its fields are filled only when
            // the host is VideoPlayActivity; under any other host it goes out with default values.
            if (this.data is CourseEnterBean) {
                val event =
                    ExitCursorLogEvent()
                //事件业务逻辑
                if (requireActivity() is VideoPlayActivity) {
                    val activity = requireActivity() as VideoPlayActivity
                    event.shuidiId = activity.shuidiId
                    event.courseId = VideoPlayActivity.COURSEID
                    // currentPosition is in milliseconds and is integer-divided to whole seconds,
                    // so 125400 becomes "125"; a missing player gives "0".
                    event.currentTime = ((requireView().findViewById<IjkPlayerView>(R.id.mIjkPlayerView)?.currentPosition
                        ?: 0) / 1000).toString()
                    event.isLive = activity.isLive
                    event.type = VideoPlayActivity.TYPE
                    event.leaveRoom = 1
                    event.setSTUID(VideoPlayActivity.STUID)
                }
                EventBusHelper.post(event)
            }
        } catch (e: Exception) {
        }
        // This sits outside the try block, so the player is released even if building or posting
        // the event throws.
        requireView().findViewById<IjkPlayerView>(R.id.mIjkPlayerView)?.onDestroy()
        super.onDestroyView()
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        data = arguments?.getParcelable("data")
        // Both a null bean and a null or empty URL list skip setup, which keeps the url!![0]
        // access below from failing.
        if (data != null && !data?.url.isNullOrEmpty()) {
            if (requireActivity() is VideoPlayListener) {
                requireView().findViewById<IjkPlayerView>(R.id.mIjkPlayerView)?.videoPlayListener =
                    requireActivity() as VideoPlayListener
            }
            // The progress value is scaled by 1000 before the player gets it, so 90 becomes
            // 90000L.
            requireView().findViewById<IjkPlayerView>(R.id.mIjkPlayerView).setVideoPath(
                data?.url!![0].original,
                data?.title,
                ((data?.lassProgress ?: 0) * 1000).toLong()
            )
            requireView().findViewById<IjkPlayerView>(R.id.mIjkPlayerView).showDanmaku(false)
        }

        //横屏，全屏并使状态栏透明
        requireActivity().run {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            val params = window?.attributes
            // Adds to the existing window flags, so keep-screen-on stays set.
            params?.flags = (params?.flags ?: 0) or
                WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            window?.attributes = params
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // After the state is saved, the fragment is marked as visible to the user again.
        userVisibleHint = true
    }
}
