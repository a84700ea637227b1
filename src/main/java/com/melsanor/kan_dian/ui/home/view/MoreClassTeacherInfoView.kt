/*
 * Inflates a fixed teacher-info item layout into itself; both constructors run the same inflation,
 * so the view works from code and from XML.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.melsanor.kan_dian.R

class MoreClassTeacherInfoView : LinearLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs){
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_moreclass_list_teacher_info, this)
    }

}
