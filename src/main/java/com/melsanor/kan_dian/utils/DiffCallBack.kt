/*
 * Gives DiffUtil the two lists' sizes and compares items at given positions with equals, both for
 * identity and for contents.
 */
package com.melsanor.kan_dian.utils

import androidx.recyclerview.widget.DiffUtil

/**
 * Diff of two lists whose items are compared with equals.
 */
class DiffCallBack(private val oldList: List<*>, private val newList: List<*>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
