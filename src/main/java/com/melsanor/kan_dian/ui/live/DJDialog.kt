/*
 * A dialog anchored to the bottom of the screen that shows a DJBean's price, its optional intro,
 * and its remaining count as a row of single-digit boxes, plus a pay button whose tap is passed to
 * a callback. The constructor arguments are stored in init, and onActivityCreated reads them, so
 * they are fixed before the view is built. The count row is shown only when isLive is "1" and
 * showForge is 1. The pay button shows a toast instead of calling the callback when currentNum is
 * 0 and showForge is 1.
 */
package com.melsanor.kan_dian.ui.live

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.ui.home.bean.DJBean

/**
 * 顶金
 */
class DJDialog(d: DJBean? = null, live: String = ""): BaseDialogHelper() {
    var data: DJBean? = null
    var isLive: String = ""
    /**
     * Pay-button callback that receives this dialog; while it is null, a tap that passes the count
     * check does nothing.
     */
    var s: ((DJDialog) -> Unit)? = null
    init {
        data = d
        isLive = live
    }

    override fun getLayoutId(): Int = R.layout.dialog_live_dingjin

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setGravity(Gravity.BOTTOM)
        setCanceledBack(false)
        setCanceledOnTouchOutside(true)
        setWidth(1f)

        //关闭dialog
        getView()!!.findViewById<RelativeLayout>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // INVISIBLE keeps the row's space in the layout. For example, isLive "1" with showForge 0
        // keeps the gap but shows nothing.
        if (isLive == "1" && data?.showForge == 1){
            getView()!!.findViewById<LinearLayout>(R.id.ll_num).visibility = View.VISIBLE
            getView()!!.findViewById<TextView>(R.id.tv_shengyuminge).visibility = View.VISIBLE
        } else {
            getView()!!.findViewById<LinearLayout>(R.id.ll_num).visibility = View.INVISIBLE
            getView()!!.findViewById<TextView>(R.id.tv_shengyuminge).visibility = View.INVISIBLE
        }

        // TextUtils.isEmpty treats null and "" the same, so a null data or a null intro removes
        // the whole description block.
        if (TextUtils.isEmpty(data?.intro)){
            getView()!!.findViewById<RelativeLayout>(R.id.rl_shuoming).setGone()
        }else{
            getView()!!.findViewById<TextView>(R.id.tv_goods_info).text = data?.intro
        }

        getView()!!.findViewById<TextView>(R.id.tv_price).text = data?.price

        //商品剩余名额
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // One LayoutParams instance is shared by every digit view, so each box gets the same 4dp
        // right margin.
        params.rightMargin = dp2px(4f)
        data?.apply {
            // Each character of the count becomes its own box. For example, currentNum 105 gives
            // "105", which makes three TextViews: "1", "0" and "5".
            for (num in currentNum.toString()) {
                val t = TextView(context).apply {
                    text = num.toString()
                    setTextColor(CommonUtils.getColor(R.color.cl_FF453B))
                    textSize = 13f
                    gravity = Gravity.CENTER
                    setBackgroundResource(R.drawable.shape_dj_current_num)
                }
                t.layoutParams = params
                getView()!!.findViewById<LinearLayout>(R.id.ll_num).addView(t)
            }
        }

        //去付款
        getView()!!.findViewById<TextView>(R.id.tv_go_shop).setOnClickListener {
            // Both conditions must hold to block the tap. currentNum 0 with showForge 0 still
            // calls s.
            if (data?.currentNum == 0){
                if (data?.showForge == 1){
                    ToastUtils.showShort("\u5f53\u524d\u5269\u4f59\u540d\u989d\u4e3a0")
                    return@setOnClickListener
                }
            }
            s?.invoke(this)
        }

        // The greyed "un" style is used when currentNum is 0 and showForge is anything but 0. For
        // example, showForge 2 is greyed here, yet the click handler above still calls s because
        // it blocks only showForge 1.
        if (data?.currentNum != null && data?.currentNum == 0){
            if (data?.showForge == 0){
                getView()!!.findViewById<TextView>(R.id.tv_go_shop).setTextColor(CommonUtils.getColor(R.color.cl_ffffff))
                getView()!!.findViewById<TextView>(R.id.tv_go_shop).setBackgroundResource(R.drawable.shape_live_go)

            }else{
                getView()!!.findViewById<TextView>(R.id.tv_go_shop).setTextColor(CommonUtils.getColor(R.color.cl_333333))
                getView()!!.findViewById<TextView>(R.id.tv_go_shop).setBackgroundResource(R.drawable.shape_live_go_un)
            }
        }else{
            getView()!!.findViewById<TextView>(R.id.tv_go_shop).setTextColor(CommonUtils.getColor(R.color.cl_ffffff))
            getView()!!.findViewById<TextView>(R.id.tv_go_shop).setBackgroundResource(R.drawable.shape_live_go)
        }
    }

    /**
     * Builder-style setter that returns this so it can be chained after construction; it replaces
     * any callback set earlier.
     */
    fun setOnClick(on: (DJDialog) -> Unit): DJDialog {
        this.s = on
        return this
    }
}
