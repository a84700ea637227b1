/*
 * Shows a single notice: its title, its update time and its HTML body in a WebView.
 * openNoticeDetailsAct stores a NoticeInfo under NoticeActivity.Data and starts the activity.
 * initView reads it back under the same key, wraps its content in a fixed HTML page and loads that
 * page.
 */
package com.melsanor.kan_dian.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.NoticeInfo
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil
import java.util.Date

class NoticeActivity : KTActivity() {

    companion object {
        /**
         * The intent extra key shared by openNoticeDetailsAct and initView; both sides must use
         * this constant.
         */
        const val Data = "data"
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_notice;
    }

    override fun initListener() {
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // If the extra is missing, the null is only caught when data.title is dereferenced, which
        // throws NullPointerException.
        var data = intent.getParcelableExtra<NoticeInfo>(Data)
        findViewById<CommTitleView>(R.id.commtitle).setTitle("公告详情")
        findViewById<TextView>(R.id.mTvNoticeTitle).text = data.title
        // updateTime is in seconds and is turned into milliseconds for Date, e.g. 60 becomes
        // 60000; a null updateTime becomes 0.
        findViewById<TextView>(R.id.mTvNoticeDate).text = DateTimeUtil.getTimeFormatText(Date((data.updateTime ?: 0) * 1000))
        var wv = findViewById<WebView>(R.id.mWebViewNotice)
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true
        wv.settings.useWideViewPort = true
        wv.settings.loadWithOverviewMode = true // 缩放至屏幕的大小

        // The viewport locks the scale at 1.0 with user zoom off, and the CSS makes p and img
        // full-width blocks without margins; the content is inserted as raw markup, and a null
        // content renders as the text "null".
        var html = "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no,width=device-width\"></head><style type=\"text/css\">\n" +
                "    p,img {\n" +
                "        margin: 0;\n" +
                "        display: block;\n" +
                "        width: 100%;\n" +
                "    }\n" +
                "  body{margin:0;padding:0;word-wrap:break-word;font-family:Arial;}</style>" +
                "<body  >" +
                "${data.content}" +
                "</body></html>"
        Log.i("ClaDescriptFragment", html)
        // With a null base URL the WebView resolves relative links against about:blank.
        wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

    }

}

/**
 * Used by MessageNoticeFragment with requireContext(); the NoticeInfo travels as a Parcelable
 * extra.
 */
fun Context.openNoticeDetailsAct(data: NoticeInfo) {
    var intent = Intent(this, NoticeActivity::class.java)
    intent.putExtra(NoticeActivity.Data, data)
    startActivity(intent)
}
