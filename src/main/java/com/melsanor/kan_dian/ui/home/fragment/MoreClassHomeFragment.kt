/*
 * Shows a course list under a calendar header and keeps that header up to date. initView builds
 * the header, adapter and footer, and initDataAfterView fills both the list and the header from
 * one request. The timer started in initListener then refreshes only the header's calendar every
 * 30 seconds through a separate request, and skips the refresh while the fragment is paused. mcv
 * and mAdapter are lateinit, so initView must run before the data load or any timer tick. The
 * scheduler is shut down in onDestroy.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.ui.home.adapter.MoreClassAdapter
import com.melsanor.kan_dian.ui.home.bean.MoreClassBean
import com.melsanor.kan_dian.ui.home.view.MoreClassHeadView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class MoreClassHomeFragment : KTFragment() {
    /**
     * Set in onPause and cleared in onResume. While it is true, taskOne still runs on schedule but
     * sends no request.
     */
    var pause = false
    /**
     * Single-thread scheduler that runs only taskOne.
     */
    val sPool: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    // Periodically refreshes the calendar header while the fragment is not paused
    val taskOne: TimerTask = object : TimerTask() {
        override fun run() {
            if (!pause) {
                // run() executes on the pool thread, so the request and the header update are
                // moved to the main dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    requestModel.onHomeMoreClassScheduleWithFixedDelay(
                        lifecycleSubject,
                        object : SuccessCallbacks<MoreClassBean>() {
                            override fun onSuccess(data: MoreClassBean?) {
                                // Unlike the first load, this passes true as setData's second
                                // argument and leaves the course list unchanged.
                                mcv.setData(data?.calendarList,true)
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Assigned in initView. Touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mcv: MoreClassHeadView
    lateinit var mAdapter: MoreClassAdapter

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_home_moreclass_layout

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        val titleView = requireView().findViewById<CommTitleView>(R.id.commtitle)
        titleView.titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mcv = MoreClassHeadView(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_more_class_list).layoutManager =
            LinearLayoutManager(context)
        mAdapter = MoreClassAdapter()
        // The header is added before the adapter is attached, so it is the first row of the list.
        mAdapter.addHeaderView(mcv)
        requireView().findViewById<RecyclerView>(R.id.rv_more_class_list).adapter = mAdapter
        // An empty footer with a 40dp minimum height leaves blank space after the last course.
        val footView = View(context)
        footView.minimumHeight = CommonUtils.dip2px(40f)
        mAdapter.addFooterView(footView)
    }

    override fun initDataAfterView() {
        requestModel.onHomeMoreClass(
            lifecycleSubject,
            object : SuccessCallbacks<MoreClassBean>() {
                override fun onSuccess(data: MoreClassBean?) {
                    mAdapter.setNewData(data?.courseList)
                    mcv.setData(data?.calendarList)

                }
            }
        )
    }

    override fun initListener() {
        // The first run comes 30 s after this call. Each later run starts 30 s after the previous
        // one finishes, because the delay is fixed rather than the rate.
        sPool.scheduleWithFixedDelay(taskOne, 30000, 30000, TimeUnit.MILLISECONDS)
    }

    override fun onPause() {
        super.onPause()
        pause = true
    }

    override fun onResume() {
        super.onResume()
        pause = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending runs, but a coroutine that has already been launched on Main still
        // completes.
        sPool.shutdownNow()
    }

}
