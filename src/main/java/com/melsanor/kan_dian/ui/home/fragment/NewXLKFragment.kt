/*
 * Builds the series class home from one request. initView wires two lists and a banner, and
 * initDataAfterView calls getAppHome for stuid and fills all three from the answer. The
 * companion's stuId is the state shared with other screens. The stuid property reads and writes
 * it, and it reloads when a view exists. The camp adapter gets initDataAfterView as a callback, so
 * it can trigger the same full reload.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.entity.HomeEntity
import com.melsanor.kan_dian.ui.home.view.XLKStatusView
import com.melsanor.kan_dian.ui.live.VideoPlayActivity

/**
 * Home of a series class (type 2): series/app-home for stuid gives the banners, the class's
 * courses and the training camps on offer. Setting stuid reloads a created page.
 */
class NewXLKFragment : KTFragment() {

    var stuid: String
        get() = stuId
        set(value) {
            stuId = value
            // Without a view there is nothing to fill, so the id is only stored for the next load.
            if (view != null) initDataAfterView()
        }

    private val courseAdapter = object :
        BaseQuickAdapter<HomeEntity.Course, BaseViewHolder>(R.layout.item_xilieke_today_list) {
        override fun convert(helper: BaseViewHolder, item: HomeEntity.Course) {
            helper.setText(R.id.tv_today_class_teacher, "主讲人: " + item.teacher_name)
                .setText(R.id.tv_today_class_name, item.course_name)
                .setText(R.id.tv_today_class_date, item.time)
            helper.getView<XLKStatusView>(R.id.tv_class_status)
                .setStatus(XLKStatusView.XILIEKE_TODAY, item.course_status)
            helper.itemView.setOnClickListener {
                // Status 0 and 3 only show a toast; any other value opens the player for this
                // course with the current stuid.
                when (item.course_status) {
                    0 -> ToastUtils.showShort(R.string.livenotstart)
                    3 -> ToastUtils.showShort(R.string.liveover)
                    else -> VideoPlayActivity.startVideoPlayActivityLocked(item.id, Constant.XLK.toString(), stuid)
                }
            }
        }
    }

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_home_new_xlk_layout

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv_new_xlk_course).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = courseAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rv_new_xlk_camp).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            // The callback refetches the whole home (banners, courses and camps), not just the
            // camp list.
            adapter = XLkXunLianYingAdapter { initDataAfterView() }
        }
        requireView().findViewById<BGABanner>(R.id.banner_new_xlk)
            .setAdapter(BGABanner.Adapter<ImageView, HomeEntity.Banner> { _, itemView, model, _ ->
                itemView.scaleType = ImageView.ScaleType.FIT_XY
                // Images stretch to the banner's bounds; a null model passes a null URL to the
                // loader.
                GlideUtils.loadNormalImg(itemView, model?.img_url)
            })
    }

    override fun initListener() {
    }

    override fun initDataAfterView() {
        requestModel.getAppHome(stuid, lifecycleSubject, object : SuccessCallbacks<HomeEntity>() {
            override fun onSuccess(data: HomeEntity) {
                // The answer can arrive after the view is gone; it is then dropped instead of
                // touching missing views.
                val banner = view?.findViewById<BGABanner>(R.id.banner_new_xlk) ?: return
                // Auto play runs only with two or more banners, so a single banner stays still.
                banner.setAutoPlayAble(data.bannerList.size > 1)
                banner.setData(data.bannerList, null)
                courseAdapter.setNewData(data.courseList)
                (requireView().findViewById<RecyclerView>(R.id.rv_new_xlk_camp).adapter as XLkXunLianYingAdapter)
                    .setNewData(data.campList)
            }
        })
    }

    /**
     * Static, so the id outlives any fragment and is the same for every instance.
     */
    companion object {
        /** The series student id of the class shown on the home page, also sent with its papers. */
        var stuId: String = ""
    }
}
