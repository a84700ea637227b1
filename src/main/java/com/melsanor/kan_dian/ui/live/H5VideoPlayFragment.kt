/*
 * A fragment that hosts an AgentWeb WebView loading the eliveUrl of a CourseEnterBean passed in
 * its arguments, and turns the device's sensor orientation into a forced portrait or landscape
 * activity. onPause, onResume and onDestroy forward to AgentWeb's web lifecycle. The orientation
 * listener is built in onViewCreated and is enabled only between onResume and onPause.
 */
package com.melsanor.kan_dian.ui.live

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout

import com.just.agentweb.AgentWeb
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean

class H5VideoPlayFragment : KTFragment() {


    var agentWeb: AgentWeb? = null
    private var data: CourseEnterBean? = null

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
        // Disabling stops sensor callbacks, so the activity's orientation is not changed while
        // this fragment is paused.
        sensorEventListener?.disable()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
        sensorEventListener?.enable()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_h5_video_play

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // The key matches the one used in newInstance; if it is absent, data is null and go
        // receives a null URL.
        data = arguments?.getParcelable("data")

        // The inflated root must be a ViewGroup, or this cast throws a ClassCastException.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(inflateView as ViewGroup, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件
            .useDefaultIndicator()// 使用默认进度条
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
            .createAgentWeb()
            .ready()
            .go(data?.eliveUrl)

        agentWeb?.webCreator?.webView?.settings?.apply {
            useWideViewPort = true //将图片调整到适合webView 的大小
            loadWithOverviewMode = true //缩放至屏幕大小
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS //支持内容重新排列
        }
    }

    private var sensorEventListener: OrientationEventListener? = null
    override fun initListener() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sensorEventListener = object : OrientationEventListener(requireActivity()) {
            override fun onOrientationChanged(orientation: Int) {
                // 1- 纵向
                // 2- 横向
                var displayRotation = 1
                // For example, 30 maps to portrait and 90 to landscape. The boundary values 0, 45,
                // 135, 225, 315 to 359, and ORIENTATION_UNKNOWN (-1) match neither branch, so they
                // keep the default 1 and force portrait.
                if (orientation in 1..44 || orientation in 136..224) {
                    displayRotation = 1
                } else if (orientation in 46..134 || orientation in 226..314) {
                    displayRotation = 2
                }
                // This runs on every sensor event, even when the computed orientation has not
                // changed.
                requireActivity().requestedOrientation =
                    if (displayRotation == 1) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    companion object {
        /**
         * This accepts any Parcelable, but initView reads the argument as a CourseEnterBean.
         */
        fun newInstance(data: Parcelable) = H5VideoPlayFragment().apply {
            arguments = Bundle().apply {
                putParcelable("data", data)
            }
        }
    }
}
