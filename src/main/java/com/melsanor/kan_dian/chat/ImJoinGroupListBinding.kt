/*
 * Lets a layout bind a list of joined groups to a RecyclerView. The list replaces the data of the
 * attached BaseQuickAdapter, and the call does nothing if no adapter of that type is attached.
 */
package com.melsanor.kan_dian.chat

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.imsdk.v2.V2TIMGroupInfo

import kotlin.jvm.JvmStatic

object ImJoinGroupListBinding {

    @BindingAdapter("rv_ImJoinGroupList")
    @JvmStatic
    fun onRvDataBindingAdapter(
        recyclerView: RecyclerView,
        data: List<V2TIMGroupInfo>
    ) {
        (recyclerView.adapter as? BaseQuickAdapter<V2TIMGroupInfo, BaseViewHolder>)?.setNewData(data)
    }
}
