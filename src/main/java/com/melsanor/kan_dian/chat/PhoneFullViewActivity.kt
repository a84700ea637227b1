/*
 * Shows one image full screen from the URL passed in the launching intent; tapping the image
 * closes the screen. A download label, shown only when the caller allows saving, saves that same
 * image to the album. enterPhoneFullViewAct writes the URL and the flag into the intent, and
 * initView and initListener read them back.
 */
package com.melsanor.kan_dian.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.comm_core.base.DActivity
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.utils.FileUtils

class PhoneFullViewActivity : DActivity() {


    companion object {

        const val UrlPath = "urlPath"

        /**
         * Private, so callers can set the save flag only through enterPhoneFullViewAct.
         */
        private const val IsSaveLocal = "isSaveLocal"


        /**
         * @param isSaveLocal 是否可以保存到本地 默认 false 不可以
         */
        fun enterPhoneFullViewAct(context: Context, urlPath: String, isSaveLocal: Boolean = false) {
            val intent = Intent(context, PhoneFullViewActivity::class.java)
            intent.putExtra(UrlPath, urlPath)
            intent.putExtra(IsSaveLocal, isSaveLocal)
            context.startActivity(intent)
        }

    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_phone_full_view
    }

    override fun initListener() {
        findViewById<TextView>(R.id.mTvDownLoad).setOnClickListener {
            // Reads the URL from the intent again rather than caching it, so it stays the same one
            // initView loaded.
            FileUtils.loadImageToAlbum(this, intent.getStringExtra(UrlPath), onComplete = {
                ToastUtils.showLong("保存成功")
            })
        }
    }

    override fun findView(inflateView: View?, savedInstanceState: Bundle?) {

    }

    override fun onClick(v: View?) {

    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        GlideUtils.loadNormalImg(findViewById(R.id.mImgFullView), intent.getStringExtra(UrlPath))
        findViewById<ImageView>(R.id.mImgFullView).setOnClickListener {
            finish()
        }

        // The flag defaults to false, so the label stays hidden when the extra is absent.
        findViewById<TextView>(R.id.mTvDownLoad).isVisible = intent.getBooleanExtra(IsSaveLocal, false)
    }

    override fun initDataAfterView() {

    }


}
