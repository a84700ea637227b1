/*
 * Shows the installed version name and asks the server whether a newer build exists, then fills in
 * the update row from the reply. initView writes the local version first, so the screen has
 * content before the asynchronous getAppVerson reply arrives through a SuccessCallbacks bound to
 * lifecycleSubject. initListener only wires the two document links, each opening WebViewActivity
 * with a "url" and a "title" extra.
 */
package com.melsanor.kan_dian.ui.my

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.web.WebViewActivity
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.AppUpdataDialog
import com.melsanor.kan_dian.entity.AppUpdata

/**
 * 关于页面
 */
class AboutActivity : KTActivity() {

    override fun getCreateViewLayoutId() = R.layout.activity_about

    override fun initListener() {

        // Both link handlers build the same kind of Intent and differ only in the url and title
        // extras.
        findViewById<TextView>(R.id.tv_protocal).setOnClickListener {
            startActivity(
                Intent(this, WebViewActivity::class.java).apply {
                    putExtra(
                        "url",
                        "https://www.company.example/static/protocal-cloud.html"
                    )
                    putExtra("title", "用户协议")
                }, true
            )
        }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            startActivity(
                Intent(this, WebViewActivity::class.java).apply {
                    putExtra(
                        "url",
                        "https://www.company.example/static/privacy-cloud.html"
                    )
                    putExtra("title", "隐私政策")
                }, true
            )
        }
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        // Read from the installed package, so this text is set even when the version request
        // fails.
        val versionName = AppUtils.getAppVersionName()
        findViewById<TextView>(R.id.tv_about_v_content).text = versionName

        requestModel.getAppVerson(
            lifecycleSubject, object : SuccessCallbacks<AppUpdata>() {
                override fun onSuccess(data: AppUpdata) {
                    // Only hasNew equal to 1 counts as an update; 0 or any other code takes the
                    // else branch.
                    if (data.hasNew == 1) {
                        findViewById<ImageView>(R.id.iv_about_new_v).setVisible()
                        findViewById<TextView>(R.id.tv_about_v_update_content).apply {
                            text = data.msg
                        }
                        findViewById<TextView>(R.id.tv_about_v_update_content).setVisible()
                        // The click handler is registered only when an update exists, and the
                        // dialog is built from the same AppUpdata object the server returned.
                        findViewById<TextView>(R.id.tv_about_v_update).setOnClickListener {
                            AppUpdataDialog.getInstance(data).show(supportFragmentManager, null)
                        }
                    } else {
                        findViewById<ImageView>(R.id.iv_about_new_v).setGone()
                        findViewById<TextView>(R.id.tv_about_v_update_content).apply {
                            setVisible()
                            text = "当前已是最新版本"
                        }
                        // Passing null for all four sides removes every compound drawable the
                        // layout put on the update row.
                        findViewById<TextView>(R.id.tv_about_v_update).setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            null,
                            null
                        )
                    }
                }
            }
        )
    }
}
