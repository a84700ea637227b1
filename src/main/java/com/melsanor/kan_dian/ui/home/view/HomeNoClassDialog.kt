package com.melsanor.kan_dian.ui.home.view

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.kan_dian.R

/**
 * Shown from the no-class home's unlock image: tells that the courses unlock once one is bought.
 */
class HomeNoClassDialog : BaseDialogHelper() {

    override fun getLayoutId(): Int = R.layout.dialog_one_button_layout

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setGravity(Gravity.CENTER)
        requireView().findViewById<TextView>(R.id.tv_content).text = "你还没有课程，购买课程后即可解锁全部学习内容"
        requireView().findViewById<TextView>(R.id.tv_center).apply {
            text = "我知道了"
            setOnClickListener { dismiss() }
        }
    }
}
