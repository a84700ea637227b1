/*
 * Shows a one-to-one chat screen for the given conversation id. The companion's start builds a C2C
 * ChatInfo and launches this activity with it as the "chatInfo" extra. Both initView and
 * onNewIntent pass the current intent to chat. chat puts a ChatFragment into R.id.empty_view, but
 * only while the IM SDK reports a logged-in user. onCreate sets up its own status bar before
 * calling super.onCreate.
 */
package com.melsanor.kan_dian.ui.im

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.gyf.immersionbar.ImmersionBar
import com.melsanor.comm_core.helper.loge
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.ui.ChatFragment
import java.io.Serializable

class MessageActivity : KTActivity() {
    override fun getCreateViewLayoutId(): Int = R.layout.message_layout
    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        chat(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 禁用默认的沉浸式状态栏管理
        this.setImmersionBarEnabled(false)

        // Produces a white status bar with dark icons and leaves navigation bar styling off; the
        // result is stored in mImmersionBar.
        mImmersionBar = ImmersionBar.with(this).apply {
            statusBarColor(R.color.white)
            statusBarDarkFont(true, 0.2f)
            // 启用自动状态栏模式
            autoStatusBarDarkModeEnable(true, 0.3f)
            // 启用自动暗色模式
            autoDarkModeEnable(true, 0.2f)

            navigationBarEnable(false)
            init()
        }
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {

    }

    companion object {
        fun start(id: String) {
            val chatInfo = ChatInfo()
            chatInfo.type = V2TIMConversation.V2TIM_C2C
            chatInfo.id = id /*唯一标识*/
            // The display name is read from IMUtils.IMTitle at call time, not passed in by the
            // caller.
            chatInfo.chatName = IMUtils.IMTitle /*昵称*/
            loge("MessageActivity", id)
            val intent = Intent(Utils.getApp(), MessageActivity::class.java)
            intent.putExtra("chatInfo", chatInfo as Serializable)
            // Starting from the application context rather than an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityUtils.startActivity(intent)

        }
    }

    /**
     * When the running instance is reused, the new intent's chatInfo replaces the fragment already
     * shown.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        chat(intent)
    }

    private fun chat(intent: Intent?) {
        val bundle = intent?.extras
        val v2timManager = V2TIMManager.getInstance()
        // With any other login status nothing is added, and the container stays empty.
        if (v2timManager.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            val chatFragment = ChatFragment()
            // The fragment gets the whole extras bundle, including the "chatInfo" entry put by
            // start.
            chatFragment.arguments = bundle
            // commitAllowingStateLoss lets the replace go through even if it runs after the
            // activity's state was saved.
            fragmentManager.beginTransaction()
                .replace(R.id.empty_view, chatFragment)
                .commitAllowingStateLoss()
        }
    }
}
