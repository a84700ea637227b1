/*
 * Shows a month calendar above a list of class courses. initView sets up the list adapter, its
 * empty view and a spacer footer. initListener handles calendar selection: on today it shows the
 * matching entry from the cached list, otherwise it requests data. It then scrolls the calendar to
 * the current date. getNetData fills the calendar with the response, caches its entries in list
 * and shows one entry's courses.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.ui.home.adapter.MoreClassBigCalendarAdapter
import com.melsanor.kan_dian.ui.home.bean.CalendarClassBean
import kotlinx.android.synthetic.main.fragment_moreclass_big_calendar_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MoreClassBigCalendarFragment : KTFragment() {
    lateinit var mc: MoreClassBigCalendarAdapter
    /**
     * Entries from the last response, filtered by day number when the selected date is today.
     */
    var list: List<CalendarClassBean.ListBean> = ArrayList<CalendarClassBean.ListBean>()
    var startTime: String = ""
    var endTime: String = ""
    override fun getCreateViewLayoutId(): Int = R.layout.fragment_moreclass_big_calendar_layout

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        this.rv_more_class_big_list.layoutManager = LinearLayoutManager(context)
        mc = MoreClassBigCalendarAdapter()
        // The empty view is attached to the RecyclerView's parent, so that parent must be a
        // ViewGroup for the cast to succeed.
        mc.setEmptyView(R.layout.view_bigcalendar_empty, rv_more_class_big_list.parent as ViewGroup)
        rv_more_class_big_list.adapter = mc
        val view = View(context)
        view.minimumHeight= CommonUtils.dip2px( 40F)
        // Adds a blank footer at least 40dp tall below the courses.
        mc.addFooterView(view)
    }

    override fun initListener() {
        this.mcv.setOnCalendarSelectListener { calendar, isToday ->
            startTime = "${calendar.year}-${if (calendar.month > 9) calendar.month else "0${calendar.month}"}-01"
            // The end day is always 31, whatever the month's real length.
            endTime = "${calendar.year}-${if (calendar.month > 9) calendar.month else "0${calendar.month}"}-31"
            if (isToday) {
                // day is parsed with toInt; if several entries match, the last one's courses stay
                // shown.
                list.filter { calendar.day == it.day.toInt() }.forEach {
                    mc.setNewData(it.courses)
                }
            } else {
                // Empty bounds make getNetData pick the entry flagged today instead of the first
                // entry.
                if (calendar.isCurrentDay) getNetData(startTime = "", endTime = "")
                else getNetData(startTime, endTime)
            }

        }
        // Pulling to refresh only hides the indicator again after a short delay
        this.srl_view_big_calendar.setRefreshListener({
            GlobalScope.launch(Dispatchers.Main) {
                delay(500)
                srl_view_big_calendar?.setRefreshing(false)
            }
        })
        this.mcv.scrollToCurrent()
    }

    fun getNetData(startTime: String, endTime: String) {
        requestModel.onCalendarClass(startTime, endTime, lifecycleSubject, object : SuccessCallbacks<CalendarClassBean>() {
            override fun onSuccess(data: CalendarClassBean?) {
                mcv.setData(data?.list)
                // Also stops any refresh indicator still showing.
                srl_view_big_calendar.setRefreshing(false)
                list = data?.list as List<CalendarClassBean.ListBean>
                // This tests the parameter, not the field, so only a current-day request takes the
                // today == 1 branch.
                if (TextUtils.isEmpty(startTime)) data?.list?.filter { it.today == 1 }?.forEach {
                    mc.setNewData(it.courses)
                }
                else {
                    mc.setNewData(data?.list?.get(0)?.courses)
                }
            }
        })
    }
}
