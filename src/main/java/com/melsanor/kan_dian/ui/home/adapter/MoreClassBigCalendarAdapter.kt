/*
 * Binds one calendar course into a row with its title and a subtitle, and decides on tap whether
 * to play the video or only show a status toast. The type picks both the subtitle wording and
 * which counter, days or unitIndex, is shown.
 */
package com.melsanor.kan_dian.ui.home.adapter

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.ui.home.bean.CalendarClassBean
import com.melsanor.kan_dian.ui.live.VideoPlayActivity

class MoreClassBigCalendarAdapter :
    BaseQuickAdapter<CalendarClassBean.ListBean.CoursesBean, BaseViewHolder>(com.melsanor.kan_dian.R.layout.item_big_calendar_class) {
    override fun convert(helper: BaseViewHolder, item: CalendarClassBean.ListBean.CoursesBean) {
        helper.setText(com.melsanor.kan_dian.R.id.tv_banner_item_class_name, item.title)
        // For example, startTime "19:00", type XLY and days 3 give "19:00 | 训练营 | 第3天"; any other
        // type shows 系列课 and 第unitIndex章.
        helper.setText(
            com.melsanor.kan_dian.R.id.tv_banner_item_time,
            "${item?.startTime} | ${if (item?.type == Constant.XLY) "训练营" else "系列课"} |" +
                " ${if (item?.type == Constant.XLY) "第" + item?.days + '天' else "第" + item?.unitIndex + '章'}"
        )
        helper?.itemView?.setOnClickListener {

            // A status of 0 or 3 only shows a toast and returns early; every other status falls
            // through to open the player.
            if (item?.courseStatus  == 0) {
                ToastUtils.showShort(R.string.livenotstart)
                return@setOnClickListener
            }
            if (item?.courseStatus  == 3) {
                ToastUtils.showShort(R.string.liveover)
                return@setOnClickListener
            }
            // The id and type are passed as strings, together with stuId.
            VideoPlayActivity.startVideoPlayActivityLocked(item?.id.toString(), item?.type.toString(),item?.stuId)
        }

    }
    }
