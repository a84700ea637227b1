/*
 * Shows a rank inside a TextView: ranks "1", "2" and "3" become an image background with no text,
 * and any other string is shown as plain text over a white background.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R

class RankView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TextView(context, attrs, defStyleAttr) {

    fun setRankNum(num: String) {
        // Reset first so that a view reused for a different rank drops the previous image and
        // text.
        background = CommonUtils.getDrawable(R.color.white)
        text = ""
        when (num) {
            "1" -> {
                background = CommonUtils.getDrawable(R.mipmap.ic_rank_num1)
            }
            "2" -> {
                background = CommonUtils.getDrawable(R.mipmap.ic_rank_num2)
            }
            "3" -> {
                background = CommonUtils.getDrawable(R.mipmap.ic_rank_num3)
            }
            else -> text = num
        }
    }
}
