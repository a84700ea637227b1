/*
 * Shows a bottom sheet with two share choices and a cancel button, all wired to one click handler
 * that calls the matching onQShare method and then closes the sheet.
 */
package com.melsanor.kan_dian.ui.qbank.work

import android.content.Context
import android.view.View
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melsanor.kan_dian.R

class QShareDialog(context:Context, var block:onQShare ) : BottomSheetDialog(context),View.OnClickListener {

    init {
        setContentView(R.layout.dialog_q_share)
        var tvwx = findViewById<TextView>(R.id.iv_share_weixin)
        tvwx.setOnClickListener(this)
        findViewById<TextView>(R.id.iv_share_pyq).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_updata_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.iv_share_weixin)){
            block.onWeixin()
        }else if (v == findViewById<TextView>(R.id.iv_share_pyq)){
            block.onPyq()
        }
        // Runs for every registered view, so cancel, which matches neither branch, only closes the
        // sheet.
        dismiss()
    }
    interface onQShare{
        fun onWeixin()
        fun onPyq()
    }

}
