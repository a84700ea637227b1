/*
 * Supplies only its layout to KTActivity. initView and initListener do nothing, so this screen
 * adds no setup, data or listeners of its own.
 */
package com.melsanor.kan_dian.ui.home.activity

import android.os.Bundle
import android.view.View

import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity

/**
 *  @Description 主页 -听课日历和课程表
 */

class MoreClassBigCalendarActivity : KTActivity() {

    override fun getCreateViewLayoutId(): Int = R.layout.activity_more_class_big_calendar

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
    }

    override fun initListener() {

    }

}
