/*
 * Shows a header from a XunLianYingListBean, with camp name, day, study counts, minutes and rank,
 * and opens the ranking list when the rank area is tapped. The layout and the click listener are
 * set once in init; setData may then rewrite the texts repeatedly.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.ui.home.activity.RankingListActivity
import com.melsanor.kan_dian.ui.home.bean.XunLianYingListBean

/**
 * The (Context, AttributeSet) constructor lets this view be inflated from an XML layout.
 */
class XunLianYingClassHeadView(context: Context?, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_xunlianyingclass_head, this)
        findViewById<LinearLayout>(R.id.ll_rank).setOnClickListener {
            ActivityUtils.startActivity(RankingListActivity::class.java)
        }
    }

    fun setData(data: XunLianYingListBean?) {
        // A null bean leaves every text as it was; nothing is cleared.
        data?.let {
            findViewById<TextView>(R.id.tv_updata_time).text = "数据更新时间：" + it.updateTime
            findViewById<TextView>(R.id.tv_xly_title).text = it.camp.name
            // A day value of 5 is shown as DAY5, with no space.
            findViewById<TextView>(R.id.tv_day).text = "DAY" + it.day
            findViewById<TextView>(R.id.tv_xly_count).text =
                "共" + it.num + "节课，已学" + it.studyCourseNum + "/" + it.num + "节课"
            findViewById<TextView>(R.id.tv_day_lable).text = it.studyDays.toString()
            findViewById<TextView>(R.id.tv_jie).text = it.studyCourseNum.toString()
            findViewById<TextView>(R.id.tv_min).text = it.studyLength
            findViewById<TextView>(R.id.tv_rank).text = it.rankNo
        }
    }

}
