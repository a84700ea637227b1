/*
 * Binds each course-list entry into a row showing a type badge, an optional tutor block, the
 * teacher, the title and a date and lesson-count line, and makes the row open the matching course
 * screen. Course type drives two choices: which badge icon to show and which activity a tap
 * launches. A tap passes the selected course to the target screen by writing fields on that
 * screen's fragment class, not through Intent extras. So those fields must be assigned before the
 * activity is started.
 */
package com.melsanor.kan_dian.ui.home.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.ui.home.activity.XiLieKeClassActivity
import com.melsanor.kan_dian.ui.home.activity.XunLianYingClassActivity
import com.melsanor.kan_dian.ui.home.bean.MoreClassBean
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment

class MoreClassAdapter : BaseQuickAdapter<MoreClassBean.CourseListBean, BaseViewHolder>(com.melsanor.kan_dian.R.layout.item_more_class_list) {

    override fun convert(helper: BaseViewHolder, item: MoreClassBean.CourseListBean) {

        // Only the XLY type gets the xunlianying badge; every other type value, including XLK or
        // an unknown one, falls back to the xilike badge.
        val ivTypeCss =
            if (item?.type == Constant.XLY) {
                com.melsanor.kan_dian.R.mipmap.ic_xunlianying_left
            } else {
                com.melsanor.kan_dian.R.mipmap.ic_xilike_left
            }

        helper.getView<ImageView>(com.melsanor.kan_dian.R.id.iv_moreclass_item_class_type)
            .setImageResource(ivTypeCss)

        // TextUtils.isEmpty is true for both null and "", so either hides the whole tutor block.
        // The else branch makes it visible again, which matters because recycled rows may have
        // been hidden earlier.
        if (TextUtils.isEmpty(item?.tutorName)) { //没有辅导老师时隐藏
            helper.getView<View>(com.melsanor.kan_dian.R.id.rl_tutro).setGone()
        } else {
            item?.let {
                GlideUtils.loadCircleImg(
                    helper.getView<ImageView>(com.melsanor.kan_dian.R.id.iv_tutor_img),
                    it.tutorAvatar
                )
                helper.getView<View>(com.melsanor.kan_dian.R.id.rl_tutro).setVisible()
                helper.setText(com.melsanor.kan_dian.R.id.tv_tutor_name, it.tutorName)
            }
        }
        //授课老师
        item?.let {
            GlideUtils.loadCircleImg(
                helper.getView<ImageView>(com.melsanor.kan_dian.R.id.iv_teacher_img),
                it.teacherAvatar
            )
        }
        helper.setText(
            com.melsanor.kan_dian.R.id.tv_moreclass_item_class_name,
            "     " + item?.name
        )
        helper.setText(com.melsanor.kan_dian.R.id.tv_teacher_name, item?.teacherName)
        // For example, startTime "09:00", endTime "10:00" and courseNum 12 render as "09:00-10:00
        // | 共12节".
        helper.setText(
            com.melsanor.kan_dian.R.id.tv_moreclass_item_class_date,
            "${item?.startTime}-${item?.endTime} | 共${item?.courseNum}节"
        )

        helper.itemView.setOnClickListener {
            // The XLK and XLY checks are independent ifs, so a type matching neither leaves the
            // tap with no effect.
            if (item?.type == Constant?.XLK) {
                // The fields are set before startActivity so the target screen's fragment sees
                // this item's values when it opens.
                XiLieKeClassFragment.S = item.seriesBatchId
                XiLieKeClassFragment.T = 1
                ActivityUtils.startActivity(XiLieKeClassActivity::class.java)
            }
            if (item?.type == Constant?.XLY) {
                //训练营Id
                XunLianYingClassFragment.C = item.trainingCampId.toString()
                XunLianYingClassFragment.T = 1
                //期次Id
                XunLianYingClassFragment.S = item.trainingCampTermId.toString()
                ActivityUtils.startActivity(XunLianYingClassActivity::class.java)
            }
        }
    }
}
