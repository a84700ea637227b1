/*
 * Shows a bottom-anchored dialog at full width that loads the URL in data into an AgentWeb view
 * with caching off. The close button dismisses it, and so does a touch outside, but the back key
 * does not. The dialog's pause, resume and destroy callbacks are passed on to the web view's
 * lifecycle.
 */
package com.melsanor.kan_dian.ui.live

import android.os.Bundle
import android.view.Gravity
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout

import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.IAgentWebSettings
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.kan_dian.R

class YHQDialog(var data: String = "") : BaseDialogHelper() {
    lateinit var agentWeb: AgentWeb
    override fun getLayoutId(): Int {
        return R.layout.dialog_live_youhuiquan
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setGravity(Gravity.BOTTOM)
        setCanceledBack(false)
        setCanceledOnTouchOutside(true)
        setWidth(1f)
        requireView().findViewById<RelativeLayout>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // agentWeb is first assigned here, so the lifecycle overrides below depend on
        // onActivityCreated having finished before they run.
        agentWeb = AgentWeb.with(this).setAgentWebParent(
            requireView().findViewById(R.id.rv_web_content),
            RelativeLayout.LayoutParams(-1, -1)
        )
            .useDefaultIndicator()
            .setAgentWebWebSettings(object : AbsAgentWebSettings() {
                // Left empty, so no extra support object is bound to the AgentWeb instance.
                override fun bindAgentWebSupport(aw: AgentWeb?) {

                }

                override fun toSetting(webView: WebView?): IAgentWebSettings<*> {
                    val iAgentWebSettings = super.toSetting(webView)
                    // LOAD_NO_CACHE makes the page load from the network every time, ignoring any
                    // cached copy.
                    iAgentWebSettings.webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
                    return iAgentWebSettings
                }

            }).createAgentWeb()
            .ready().go(data)
    }

    override fun onPause() {
        agentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        agentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }
}
