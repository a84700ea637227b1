/*
 * Shows a weekly class calendar header with a banner of the selected day's courses. The init block
 * inflates the layout and wires two things: calendar selections go to selectCalendar, and the jump
 * link opens the full calendar screen. setData stores the day list, marks every date that has
 * courses on the CalendarView, and then selects today or keeps the current selection.
 * selectCalendar maps a week value to a list entry and rebuilds the banner. Tapping a banner item
 * either shows a toast or opens playback, depending on start time and status. list and
 * currentIndex are shared by both methods, so selections made before setData find no entry.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.bingoogolapple.bgabanner.BGABanner
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.ui.home.activity.MoreClassBigCalendarActivity
import com.melsanor.kan_dian.ui.home.bean.MoreClassBean
import com.melsanor.kan_dian.ui.live.VideoPlayActivity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlin.math.floor

class MoreClassHeadView  constructor(context: Context): RelativeLayout (context) {

    /**
     * Last week value given to selectCalendar; setData passes it again when isDelay is true.
     */
    var currentIndex:Int=0
    /**
     * One Calendar instance serves every scheme date; its year, month and day are overwritten
     * before each addSchemeDate call.
     */
    var calendar: Calendar = Calendar()
    /**
     * Starts empty, so any selection before setData only resets the count to 0.
     */
    var list:List<MoreClassBean.CalendarListBean> = ArrayList()
    init {
        LayoutInflater.from(context).inflate(R.layout.view_moreclass_head, this)
        findViewById<CalendarView>(R.id.cv_calendarview).setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                if (calendar != null)
                    // The week value is passed unchanged; selectCalendar turns it into a list
                    // position.
                    selectCalendar(calendar.week)
            }

            override fun onCalendarOutOfRange(calendar: Calendar?) {}
        })
        findViewById<TextView>(R.id.tv_jump_big_calendar).setOnClickListener {
            ActivityUtils.startActivity(MoreClassBigCalendarActivity::class.java)
        }
    }
    /**
     * A null list leaves the stored list and calendar marks as they are.
     */
    fun setData(calendarList: List<MoreClassBean.CalendarListBean>?, isDelay:Boolean=false) {
            if (calendarList!=null){
                list=calendarList
            calendarList.forEachIndexed { i, bean ->
                bean.courses.forEach {
                    // Expects a date with three dash-separated numeric parts in year, month, day
                    // order; toInt throws on anything else. A date is marked once per course, so a
                    // day with no courses gets no mark.
                    val split = bean.date.split("-")
                        calendar.year = split[0].toInt()
                        calendar.month = split[1].toInt()
                        calendar.day = split[2].toInt()
                        findViewById<CalendarView>(R.id.cv_calendarview).addSchemeDate(calendar)
                }

                // With isDelay the previously selected day is kept instead of jumping to today.
                // The return skips only the today check for this entry.
                if (isDelay){
                    selectCalendar(currentIndex)
                    return@forEachIndexed
                }

                // Passing i+1 undoes the shift in selectCalendar: for i=2, selectCalendar(3) reads
                // entry 2, and for i=6, selectCalendar(7) reads entry 6.
                if (bean.today==1){
                    selectCalendar(i+1)
                }
            }
            }

    }

    fun selectCalendar(index:Int){
        currentIndex=index
        // Week value 0 maps to the last of seven entries and any other value n maps to entry n-1,
        // so 1 maps to 0 and 6 maps to 5.
        var i=if(index==0) 6 else index-1
        // Reset before the lookup so a missing or empty day shows 0.
        findViewById<TextView>(R.id.tv_class_count).text = "0"
        val bean = list.getOrNull(i) ?: return
        // An empty day shows the placeholder and returns before the banner is touched.
        if (bean.num == 0) {
            findViewById<LinearLayout>(R.id.iv_banner_item_empty).visibility = View.VISIBLE
            return
        } else {
            findViewById<LinearLayout>(R.id.iv_banner_item_empty).visibility = View.GONE
        }
        // With a single course, autoplay is turned off.
        if (bean.num == 1) {
            findViewById<BGABanner>(R.id.banner_guide_class).setAutoPlayAble(false)
        } else {
            findViewById<BGABanner>(R.id.banner_guide_class).setAutoPlayAble(true)
        }
        findViewById<TextView>(R.id.tv_class_count).text = "${bean.num}"
        findViewById<BGABanner>(R.id.banner_guide_class).setAutoPlayInterval(3000)
        findViewById<BGABanner>(R.id.banner_guide_class).setAdapter(object :BGABanner.Adapter<View, Any>{
            override fun fillBannerItem(banner: BGABanner, view: View, model: Any?, position: Int) {
                // Models are the items of bean.courses, which setData below hands to the banner.
                val course = (model as MoreClassBean.CalendarListBean.CoursesBean)

                view.findViewById<TextView>(R.id.tv_banner_item_class_name).text = course.title
                view.findViewById<XLKStatusView>(R.id.tv_class_status).setStatus(XLKStatusView.XULIANYING,course.courseStatus)
                view.findViewById<TextView>(R.id.tv_banner_item_time).text =
                        "${course.startTime}-${course.endTime} | ${if (course.type == com.melsanor.kan_dian.api.Constant.XLY) "训练营" else "系列课"} | ${if (course.type == com.melsanor.kan_dian.api.Constant.XLK) "第${course.unitIndex}讲" else "第${course.days}天"}"
                view.setOnClickListener {
                    // min is whole minutes truncated toward zero and feeds only the text. The
                    // fractional exactMin decides the branch.
                    val min = (TimeUtils.string2Millis(course.oriStart) - TimeUtils.getNowMills()) / 1000 / 60
                    val exactMin=(TimeUtils.string2Millis(course.oriStart) - TimeUtils.getNowMills())/1000.0/60;

                    // Example: 90.5 minutes away gives min=90, hour=1 and minimum=30, so the toast
                    // shows 1 hour 31 minutes.
                    val hour = floor((min / 60).toDouble()).toInt()
                    val minimum = min % 60
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    // Branches are tried in order. Every non-negative exactMin is caught by the
                    // first three, so the status checks below apply only once the start time has
                    // passed.
                    when {
                        exactMin >= 1440 -> {
                            ToastUtils.showShort("课程将在${TimeUtils.millis2String(TimeUtils.string2Millis(course.oriStart),simpleDateFormat)}开始")
                        }
                        exactMin > 60 && exactMin < 1440 -> {
                            ToastUtils.showShort("课程将在${hour}小时${minimum + 1}分后开始")
                        }
                        // The range is inclusive, so exactly 60.0 minutes lands here, not in the
                        // hours branch. Status 1 opens playback at once.
                        exactMin in 0.0..60.0 -> {
                            if (course.courseStatus!=1){
                                ToastUtils.showShort("课程将在${minimum + 1}分后开始")
                            }
                            else{
                                VideoPlayActivity.startVideoPlayActivityLocked("${course.id}", "${course.type}", course.stuId)
                            }

                        }
                        // A past start time with status 0 shows the will-start message.
                        course.courseStatus==0 && exactMin<0-> {
                            ToastUtils.showShort(R.string.live_will_start)
                        }
                        course.courseStatus==3 -> {
                            ToastUtils.showShort(R.string.liveover)
                        }
                        else -> VideoPlayActivity.startVideoPlayActivityLocked("${course.id}", "${course.type}", course.stuId)
                    }
                }
            }
        })
        // The adapter is installed first so that setData fills each item through fillBannerItem.
        findViewById<BGABanner>(R.id.banner_guide_class).setData(R.layout.item_banner_class,bean.courses,null)
    }
    }
