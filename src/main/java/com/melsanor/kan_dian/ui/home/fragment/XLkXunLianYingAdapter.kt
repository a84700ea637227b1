/*
 * Binds each camp to a row showing its name, its rounded poster, its enrollment count and a nested
 * list of its courses. The nested list uses XLkXunLianYingChildAdapter, and each child adapter
 * receives the same orderEvent callback, which lets course rows ask the owning screen to reload.
 * Item ids are positions, so stable ids follow the slot rather than the camp in it.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.HomeEntity

class XLkXunLianYingAdapter constructor(private val orderEvent: () -> Unit) : BaseQuickAdapter<HomeEntity.CampListEntity, BaseViewHolder>(R.layout.item_xlk_xunlianying_parent_01) {

    override fun convert(helper: BaseViewHolder, parentItem: HomeEntity.CampListEntity?) {
        helper.setText(R.id.mTvModuleName, parentItem?.campName)
        // 训练营海报
        helper.getView<ImageView>(R.id.mImgPost).apply {
            // Loaded at its original size with 8dp rounded corners.
            Glide.with(context).load(parentItem?.poster).apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtils.dip2px(8f))).override(Target.SIZE_ORIGINAL)).into(this)
        }
        // A null entity or count is shown as the text "null".
        helper.setText(R.id.mTvNumberOfParticipants, "${parentItem?.enrollNum} 预约")
        helper.getView<RecyclerView>(R.id.mRvXLkXunLianYingChild)?.apply {
            // The layout manager is replaced on every bind, even when the row is recycled.
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
            setHasFixedSize(true)

            // A recycled row keeps its child adapter, and only a new row creates one. The parent
            // and its courses are set again on every bind, so the row never shows the previous
            // camp's data.
            if (adapter == null) {
                adapter = XLkXunLianYingChildAdapter(orderEvent).apply { setHasStableIds(true) }
            }

            (adapter as XLkXunLianYingChildAdapter).parentItem = parentItem
            (adapter as XLkXunLianYingChildAdapter).setNewData(parentItem?.courses)
        }
    }

    /**
     * With stable ids turned on, the id of a row at position 2 is always 2, whichever camp fills
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
