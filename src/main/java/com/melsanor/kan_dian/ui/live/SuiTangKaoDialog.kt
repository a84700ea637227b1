/*
 * Shows a web page, given as a URL, in a full-width dialog at the bottom of the screen, with a
 * close button. The URL travels in the fragment arguments from newInstance to onActivityCreated.
 * There AgentWeb builds a WebView inside the layout's content container and loads the page. The
 * pause, resume and destroy overrides pass the fragment's lifecycle on to that WebView.
 */
package com.melsanor.kan_dian.ui.live

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.just.agentweb.AgentWeb
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.kan_dian.R

/**
 * 随堂考: the in-class quiz page in a bottom sheet over the player.
 */
class SuiTangKaoDialog : BaseDialogHelper() {
    private var agentWeb: AgentWeb? = null

    companion object {
        fun newInstance(url: String?, type: Int = 0): SuiTangKaoDialog {
            return SuiTangKaoDialog().apply {
                arguments = Bundle().apply { putString("url", url) }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_live_youhuiquan

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setGravity(Gravity.BOTTOM)
        // 1f is the share of the screen width, so the sheet spans all of it.
        setWidth(1f)
        requireView().findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(requireView().findViewById(R.id.rv_web_content), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready().go(arguments?.getString("url"))
    }

    /**
     * agentWeb stays null until onActivityCreated has run, so each lifecycle call goes through a
     * safe call.
     */
    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }
}
