/*
 * Header view for a class calendar that inflates a layout holding a month label and a
 * CalendarView. Selecting a day updates the label and forwards the day to the listener stored in
 * l. Tapping the label opens a year-month picker, and the chosen month makes the calendar scroll
 * there. setData marks the dates that have classes, and scrollToCurrent jumps back to today.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.ui.home.bean.CalendarClassBean
import kotlinx.android.synthetic.main.view_moreclass_bigcalendar_head.view.*
import java.text.SimpleDateFormat
import java.util.Date

class MoreClassBigCalendarHeadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): RelativeLayout(context, attrs, defStyleAttr)
{
    /**
     * Called only when the selected Calendar is non-null; the Boolean is the library's isClick
     * flag.
     */
    var l: ((Calendar, Boolean) -> Unit)? = null
    /**
     * One instance, refilled with each date in setData before addSchemeDate.
     */
    val calendar = Calendar()

    init
    {
        val instance = java.util.Calendar.getInstance()
        val instanceCurrent = java.util.Calendar.getInstance()
        val instanceEnd = java.util.Calendar.getInstance()

        val year = instance.get(java.util.Calendar.YEAR)
        // java.util.Calendar months are zero-based, so month is 1..12 here, and every later set
        // call subtracts 1 again.
        val month = instance.get(java.util.Calendar.MONTH) + 1
        val day = instance.get(java.util.Calendar.DAY_OF_MONTH)
        // Start date for the picker; each pick overwrites it, so the picker reopens at the last
        // chosen month.
        instanceCurrent.set(year, month - 1, day)

        LayoutInflater.from(context).inflate(R.layout.view_moreclass_bigcalendar_head, this)
        findViewById<TextView>(R.id.tv_change_month).text = "${year}年${month}月"

        cv_calendarview.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener
        {
            override fun onCalendarOutOfRange(calendar: Calendar?)
            {

            }

            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean)
            {
                tv_change_month.text = "${calendar?.year}年${calendar?.month}月"
                if (calendar != null)
                    l?.invoke(calendar, isClick)
            }

        })


        // instance is reused as the picker's lower bound once today's fields have been read;
        // lenient day 0 rolls back to the last day of the previous month.
        instance.set(2019, 2 - 1, 0)
        instanceEnd.set(2039, 12 - 1, 30)

        tv_change_month.setOnClickListener {
            val pvTime = TimePickerBuilder(context, object : OnTimeSelectListener
            {
                override fun onTimeSelect(date: Date, v: View?)
                {
                    val y = SimpleDateFormat("yyyy").format(date)
                    val m = SimpleDateFormat("MM").format(date)
                    // 选中今天所在的月份时定位到今天，否则定位到该月1号
                    val selectedDay = if (m.toInt() != month)
                        1
                    else
                    {
                        if (y.toInt() != year) 1 else day
                    }

                    instanceCurrent.set(y.toInt(), m.toInt() - 1, selectedDay)

                    // The calendar takes a 1-based month, unlike instanceCurrent.set above.
                    cv_calendarview.scrollToCalendar(y.toInt(), m.toInt(), selectedDay, true)
                }

            }).setType(booleanArrayOf(true, true, false, false, false, false))
                    .setCancelText("取消")//取消按钮文字
                    .setSubmitText("确定")//确认按钮文字
                    .setTitleText("")
                    .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                    .isCyclic(false)//是否循环滚动
                    .setRangDate(instance, instanceEnd)
                    .setDate(instanceCurrent)
                    .isCenterLabel(false)
                    .isDialog(false)
                    .addOnCancelClickListener {
                    }.build()
            pvTime.show()
        }

    }

    fun setOnCalendarSelectListener(listener: ((Calendar, Boolean) -> Unit))
    {
        this.l = listener
    }

    fun setData(list: List<CalendarClassBean.ListBean>?)
    {
        // A null list leaves the calendar unchanged.
        list?.apply {
            list.filter { it.num > 0 }.forEach {
                // "2024-05-10" yields year 2024, month 5, day 10; fewer than three parts or
                // non-numeric parts throw.
                it.date.split("-").apply {
                    calendar.year = this[0].toInt()
                    calendar.month = this[1].toInt()
                    calendar.day = this[2].toInt()
                    cv_calendarview.addSchemeDate(calendar)
                }
            }
        }
    }

    fun scrollToCurrent()
    {
        // Animated scroll back to today's date.
        cv_calendarview.scrollToCurrent(true)
    }

}
