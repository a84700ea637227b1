/*
 * Binds each Student to a list row: name, a "备注：" remark line and an avatar loaded through
 * GlideUtils.
 */
package com.melsanor.kan_dian.chat

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.entity.Student
import com.melsanor.yun.kandian.R

class AddressBookAdapter(layoutId: Int) : BaseQuickAdapter<Student, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: Student?) {
        helper.setText(R.id.mTvName, item?.name)
        // Starting from an empty string means a null item or a blank remark still sets the text,
        // clearing any value left from a recycled row.
        var remarkText = ""
        if (!item?.remark.isNullOrBlank())
            remarkText = "备注：${item?.remark}"
        helper.setText(com.melsanor.kan_dian.R.id.mTvRemark, remarkText)
        GlideUtils.loadImg(helper.getView<ImageView>(R.id.mImgHeader), item?.avatar)
    }
}
