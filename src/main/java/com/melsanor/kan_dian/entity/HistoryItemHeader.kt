/*
 * A list entry whose adapter view type is its mutable type field.
 */
package com.melsanor.kan_dian.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class HistoryItemHeader(
        var type: Int
) : MultiItemEntity {
    override fun getItemType(): Int {
        return type
    }
}
