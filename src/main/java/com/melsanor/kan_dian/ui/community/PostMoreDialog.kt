/*
 * Shows a bottom sheet of post actions and reports the chosen one to the caller through block as
 * an integer code. The constructor flags are read only in init: isSelf decides whether the delete
 * row is shown, and isCollect picks the label and top icon of the collect row. Every row routes to
 * the same onClick, which first checks the network, then maps the tapped view to a code or a
 * toast, and then closes the sheet.
 */
package com.melsanor.kan_dian.ui.community

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R

/**
 * @Description 帖子更多操作
 */
class PostMoreDialog(
    context: Context,
    var isSelf: Boolean,
    var isCollect: Boolean,
    var block: (Int) -> Unit
) : BottomSheetDialog(context, R.style.Theme_Dialog_NoFrame), View.OnClickListener {

    /**
     * These are the codes handed to block, but onClick sends only COLLECT, REPORT and DELETE.
     */
    companion object {
        const val WX = 1
        const val PYQ = 2
        const val COLLECT = 3//收藏
        const val REPORT = 4//举报
        const val DELETE = 5//删除
    }

    /**
     * Listeners are attached before the flags are applied. Because the flags are read only here,
     * assigning isSelf or isCollect after construction leaves the rows unchanged.
     */
    init {

        setContentView(R.layout.dialog_post_more_layout)
        val wx = findViewById<TextView>(R.id.tv_more_wx)
        wx.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_pyq).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_jb).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_sc).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_wb).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_qq).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_del).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_cancle).setOnClickListener(this)

        if (isSelf) findViewById<TextView>(R.id.tv_more_del).setVisible() else findViewById<TextView>(
            R.id.tv_more_del
        ).setGone()

        // Both states send the same COLLECT code on tap; only the label and icon differ between
        // them.
        if (isCollect) {
            findViewById<TextView>(R.id.tv_more_sc).text = "已收藏"
            findViewById<TextView>(R.id.tv_more_sc).setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.mipmap.ic_post_more_ysc,
                0,
                0
            )
        } else {
            findViewById<TextView>(R.id.tv_more_sc).text = "收藏"
            findViewById<TextView>(R.id.tv_more_sc).setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.mipmap.ic_post_more_wsc,
                0,
                0
            )
        }
    }

    override fun onClick(v: View) {
        // This check runs before any branch. When hasNetWorkConection() returns false, every tap,
        // cancel included, shows the toast and returns without dismissing.
        if (!hasNetWorkConection()) {
            ToastUtils.showShort(CommonUtils.getString(R.string.str_no_net_prompts))
            return
        }
        // Views are looked up again on each click and matched against v by the when below.
        val tv_more_wx = findViewById<TextView>(R.id.tv_more_wx)
        val tv_more_pyq = findViewById<TextView>(R.id.tv_more_pyq)
        val tv_more_jb = findViewById<TextView>(R.id.tv_more_jb)
        val tv_more_sc = findViewById<TextView>(R.id.tv_more_sc)
        val tv_more_wb = findViewById<TextView>(R.id.tv_more_wb)
        val tv_more_qq = findViewById<TextView>(R.id.tv_more_qq)
        val tv_more_del = findViewById<TextView>(R.id.tv_more_del)
        // The four share rows only show a toast. The cancel row has no branch, so it falls
        // straight through to dismiss.
        when (v) {
            tv_more_wx -> {
                ToastUtils.showShort("分享功能即将上线~")
            }
            tv_more_pyq -> {
                ToastUtils.showShort("分享功能即将上线~")
            }
            tv_more_wb -> {
                ToastUtils.showShort("分享功能即将上线~")
            }
            tv_more_qq -> {
                ToastUtils.showShort("分享功能即将上线~")
            }
            tv_more_jb -> {
                block(REPORT)
            }
            tv_more_sc -> {
                block(COLLECT)
            }
            tv_more_del -> {
                block(DELETE)
            }
        }
        // Every tap that passes the network check reaches this line, so block has already run by
        // the time the sheet closes.
        dismiss()
    }

}
