/*
 * Shows one purchasable item and starts its payment, in one of two modes chosen by the companion
 * PRICE field. When PRICE is set, the title, price and images come from the companion fields and
 * local assets, and no goods request is made. Tapping pay then creates an order from the course id
 * and that price, and opens H5PayActivity on the returned payment URL. When PRICE is blank,
 * initDataAfterView loads the goods for SID, fills the views and records isBuy. Tapping pay then
 * either shows an already-bought toast or hands SID to OrderActivity. The companion fields are
 * process-wide state that callers must set before starting this screen.
 */
package com.melsanor.kan_dian.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.ApiFactory
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.ui.home.bean.GoodsBean
import com.melsanor.kan_dian.ui.home.bean.PayBackBean
import com.melsanor.kan_dian.ui.live.VideoPlayActivity

import kotlinx.android.synthetic.main.activity_goods_details.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 *  @Description 支付界面
 */
class GoodsDetailsActivity : KTActivity() {

    /**
     * A value of 1 marks the goods as already bought. Only the goods response sets it, so a tap
     * before that response arrives still sees 0 and goes to OrderActivity.
     */
    var isBuy = 0

    override fun getCreateViewLayoutId(): Int = R.layout.activity_goods_details

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // A wide viewport, overview mode and single-column layout together scale the loaded image
        // or HTML to the screen width.
        val mWebSettings = iv_info!!.settings
        mWebSettings.useWideViewPort = true
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        if (PRICE.isNotBlank()) {
            tv_title.text = SNAME
            tv_price.text = PRICE + "¥"
            iv_banner.setImageResource(R.mipmap.ic_dingjin_banner)
            iv_info.loadUrl("file:///android_asset/ic_dingjin_info.png")
        }

    }

    var payBack = object : SuccessCallbacks<PayBackBean>() {
        override fun onSuccess(data: PayBackBean?) {
            startActivity(
                Intent(this@GoodsDetailsActivity, H5PayActivity::class.java).putExtra(
                    "url",
                    data?.payment?.paymentUrl
                ).putExtra("title", "收银台")
            )
        }
    }

    override fun initListener() {
        tv_pay.setOnClickListener {
            if (PRICE.isNotBlank()) {
                // Runs on the main thread so the result can start an activity directly. A null
                // order result ends the coroutine without opening the pay page.
                GlobalScope.launch(Dispatchers.Main) {
                    val payment =
                        ApiFactory.getInstance().commitDJOrder(VideoPlayActivity.COURSEID, "1", PRICE)
                            ?: return@launch
                    startActivity(Intent(this@GoodsDetailsActivity, H5PayActivity::class.java).putExtra("url", payment.payment?.paymentUrl).putExtra("title", "收银台"))

                }
            }else{
                if (isBuy == 1) {
                    ToastUtils.showShort(R.string.already_buy)
                } else {
                    OrderActivity.UNIVERSITYID = SID
                    startActivity(OrderActivity::class.java)
                }
            }
        }
    }


    override fun initDataAfterView() {
        super.initDataAfterView()
        if(PRICE.isNotBlank()){
            return
        }
        requestModel.onApplyGoodsDeatils(
            SID,
            lifecycleSubject,
            object : SuccessCallbacks<GoodsBean>() {
                override fun onSuccess(data: GoodsBean?) {
                    tv_title.text = data?.goodsName
                    tv_price.text = data?.price
                    GlideUtils.loadNormalImg(iv_banner, data?.goodsImg)
                    iv_info.loadDataWithBaseURL(
                        null,
                        getHtmlData(data?.costIntro),
                        "text/html",
                        "UTF-8",
                        null
                    )
                    // A null isBuy throws here, after the views have already been filled.
                    isBuy = data?.isBuy
                        ?: throw NullPointerException()
                }
            })
    }

    /**
     * Wraps the HTML fragment in a page whose viewport and img style stretch images to full width.
     * A null body is inserted as the text null.
     */
    private fun getHtmlData(bodyHTML: String?): String {
        var head: String =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}</style></head> <body> "
        var foot: String = "</body></html>"
        return head + bodyHTML + foot
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing these fields sends a later open without them down the goods path. SID keeps its
        // value. A screen recreated on a configuration change keeps them.
        if (isChangingConfigurations) return
        CAMPID = ""
        TERMID = ""
        PRICE = ""
        SNAME = ""
    }

    companion object {

        var CAMPID: String = ""

        var TERMID: String = ""

        var PRICE: String = ""

        var SNAME: String = ""

        var SID: String = ""
    }


}
