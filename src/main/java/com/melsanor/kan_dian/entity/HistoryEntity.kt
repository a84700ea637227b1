/*
 * Wraps a history response: a more-pages flag plus two lists of course records, each usable as a
 * multi-type list item.
 */
package com.melsanor.kan_dian.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class HistoryEntity(val hasMore: Int, val list: List<Today>, val today: List<Today>) {
    data class Today(
        val course_id: String,
        val course_name: String,
        val course_type: String,
        val id: String,
        val last_progress: String,
        val teacher_name: String,
        val updated_at: String,
        val stuId: String,
        val show_progress: Int
    ) : MultiItemEntity {

        /**
         * Every record returns type 1, so both lists share one item layout.
         */
        override fun getItemType(): Int {
            return 1
        }
    }
}
