/*
 * Shows the courses of one training camp as posters and decides what a tap on each course does.
 * The poster image depends on whether the parent camp is enrolled (`hasEnroll == 1`) and on the
 * course's `courseStatus`. A tap either opens video playback, shows a not-started toast, or sends
 * an enrollment request for the camp's term. The caller must assign `parentItem` before items are
 * bound, because both the image choice and the click path read it.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.entity.HomeEntity
import com.melsanor.kan_dian.entity.XunLianYingBookResult
import com.melsanor.kan_dian.ui.live.VideoPlayActivity
import io.reactivex.subjects.PublishSubject

/**
 * `orderEvent` is called only after the enrollment request succeeds, so the owner can reload and
 * show the enrolled state.
 */
class XLkXunLianYingChildAdapter(val orderEvent: () -> Unit) : BaseQuickAdapter<HomeEntity.CampCourseListEntity, BaseViewHolder>(R.layout.item_xlk_xunlianying_child_01)  {

    /**
     * The camp that owns these courses; while it is null, every item shows `img3` and a tap on a
     * status-0 course goes straight to enrollment.
     */
    var parentItem:HomeEntity.CampListEntity? = null


    override fun convert(helper: BaseViewHolder, item: HomeEntity.CampCourseListEntity?) {

        val mImgPost = helper.getView<ImageView>(R.id.mImgPost)
        // `img3` stays the image unless the camp is enrolled and the status is 0, 1 or 2; for
        // example, enrolled with status 2 gives `img2`.
        var url = item?.img3

        if (parentItem != null && parentItem!!.hasEnroll == 1 && item != null && item!!.courseStatus == 0){
            url  = item?.img4
        }else if (parentItem != null && parentItem!!.hasEnroll == 1 && item != null && item!!.courseStatus == 1){
            url = item?.img1
        }else if (parentItem != null && parentItem!!.hasEnroll == 1 && item != null && item!!.courseStatus == 2) {
            url = item?.img2
        }

        GlideUtils.loadNormalImg(mImgPost, url)
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Status 1 or 2 opens playback whatever the enrollment state, passing the course
                // id and `Constant.XLY` as a string.
                if ((item?.courseStatus == 1 || item?.courseStatus == 2)){
                    item?.run {

                        VideoPlayActivity.startVideoPlayActivityLocked(item.courseId,Constant.XLY.toString())

                    }
                    return;
                }
                //这边判断 是否订阅过
                if (parentItem != null && parentItem!!.hasEnroll == 1) {
                    //订阅过了
                    ToastUtils.showShort("课程未开始")
                    return
                }


                // Enrollment uses the parent's `termId`, so tapping any course of an unenrolled
                // camp enrolls the whole term.
                val requestModel = RequestModel()
                requestModel.trainingTermEnroll(parentItem?.termId.toString(),
                        PublishSubject.create<Lifecycle.Event>(), object : SuccessCallbacks<XunLianYingBookResult>() {
                    override fun onSuccess(data: XunLianYingBookResult?) {
                        orderEvent()
                    }

                    override fun onException(model: BaseModel<*>?) {
                        super.onException(model)
                        // The server's message is preferred, and the fixed text is shown only when
                        // the model or its `msg` is null.
                        ToastUtils.showLong(model?.msg ?: "订阅失败了")
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ToastUtils.showLong("订阅失败了")
                    }
                })




            }

        })


    }

    /**
     * Ids equal positions, so an item's id changes whenever the list is reordered or items are
     * inserted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
