/*
 * Binds the `rv_teacherList` layout attribute by passing a non-empty teacher list to the
 * RecyclerView's TeacherListAdapter.
 */
package com.melsanor.kan_dian.chat

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.kan_dian.entity.TeacherListEntity

object TeacherListDataBinding {

    @BindingAdapter("rv_teacherList")
    @JvmStatic
    fun onRvDataBindingAdapter(recyclerView: RecyclerView, data: MutableList<TeacherListEntity>) {
        // An empty list leaves the current rows as they are, and it does not clear them.
        if (data.isEmpty()) return
        when (recyclerView.adapter) {
            is TeacherListAdapter -> {
                val adapter = recyclerView.adapter as TeacherListAdapter
                adapter.refresh(data)
            }
        }
    }
}
