/*
 * Fills a course header from a XiLieKeClassBean with study totals, title, expiry, teacher, poster
 * and a list of today's lessons. The init block inflates the layout and wires the RecyclerView
 * once. After that, setData may be called any number of times; each call rewrites every field and
 * hands today's list to the single adapter. The empty marker's visibility follows batch.num.
 * Tapping a row opens video playback unless the row's status blocks it.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.ui.home.bean.XiLieKeClassBean
import com.melsanor.kan_dian.ui.live.VideoPlayActivity

/**
 * There is only a one-argument constructor, so this view is built in code rather than inflated
 * from XML.
 */
class XiLieKeClassHeadView(context: Context?) : RelativeLayout(context) {

    var adapter: TodayAdapter = TodayAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_xilieke_head, this)
        // The ll_paiming block is hidden on creation, and nothing in this class shows it again.
        findViewById<LinearLayout>(R.id.ll_paiming).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_today_list).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_today_list).adapter = adapter
    }

    fun setData(data: XiLieKeClassBean?) {
        findViewById<TextView>(R.id.tv_updata_time).text = "数据更新时间：" + data?.updateTime
        findViewById<TextView>(R.id.tv_day).text = data?.stat?.studyDays.toString()
        findViewById<TextView>(R.id.tv_jie).text = data?.stat?.studyCourseNum.toString()
        findViewById<TextView>(R.id.tv_min).text = data?.stat?.len.toString()
        findViewById<TextView>(R.id.tv_class_count).text =
            "共" + data?.batch?.courseNum + "节课，已学" + data?.stat?.studyCourseNum + "/" + data?.batch?.courseNum + "节课"
        findViewById<TextView>(R.id.tv_title_name).text = data?.title
        findViewById<TextView>(R.id.tv_class_limit).text = "有效期至" + data?.expireAt
        findViewById<TextView>(R.id.tv_teacher).text = data?.name

        GlideUtils.loadNormalImg(findViewById(R.id.iv_head_img),data?.poster)
        // setNewData replaces the adapter's rows rather than adding to them.
        adapter.setNewData(data?.batch?.todayList)
        // If data or batch is null, this comparison is false, so the layout branch runs instead of
        // the empty one.
        if (data?.batch?.num == 0) {
            //无课
            showEmpty()
        } else {
            showLayout()
            if (data?.subjectList != null) {
            }
        }
    }

    /**
     * This and showLayout both keep the course title shown; they differ only in the empty marker's
     * visibility.
     */
    fun showEmpty() {
        findViewById<RelativeLayout>(R.id.rl_kecheng_title).setVisible()
        findViewById<View>(R.id.view_empty).setVisible()
    }

    fun showLayout() {
        findViewById<RelativeLayout>(R.id.rl_kecheng_title).setVisible()
        findViewById<View>(R.id.view_empty).setGone()
    }

    class TodayAdapter :
        BaseQuickAdapter<XiLieKeClassBean.BatchBean.TodayListBean, BaseViewHolder>(R.layout.item_xilieke_today_list) {
        override fun convert(
            helper: BaseViewHolder,
            item: XiLieKeClassBean.BatchBean.TodayListBean?
        ) {
            helper.setText(R.id.tv_today_class_teacher, "主讲人: " + item?.teacher_name)
                .setText(R.id.tv_today_class_name, item?.course_name)
                .setText(R.id.tv_today_class_date, item?.time)
            helper.getView<XLKStatusView>(R.id.tv_class_status)
                .setStatus(XLKStatusView.XILIEKE_TODAY, item?.course_status)
            helper.itemView?.setOnClickListener {
                // Status 0 and status 3 each show a toast and stop. Any other status, including
                // null, goes on to start playback.
                if(item?.course_status==0){
                    ToastUtils.showShort(R.string.livenotstart)
                    return@setOnClickListener
                }
                if(item?.course_status==3){
                    ToastUtils.showShort(R.string.liveover)
                    return@setOnClickListener
                }
                // The lesson id and the XLK constant are both passed as strings.
                VideoPlayActivity.startVideoPlayActivityLocked(item?.id.toString(),Constant.Companion.XLK.toString())
            }
        }

    }
}
