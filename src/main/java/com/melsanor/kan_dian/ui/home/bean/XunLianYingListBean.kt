/*
 * Header numbers and the term's day list sit side by side. day and each item's index are nullable
 * Ints, and every other field has a non-null default.
 */
package com.melsanor.kan_dian.ui.home.bean

/** A training camp term's home: header, study stats and one lesson per day. */
data class XunLianYingListBean(
    val updateTime: String = "",
    val camp: Camp = Camp(),
    val day: Int? = null,
    val num: Int = 0,
    val studyDays: Int = 0,
    val studyCourseNum: Int = 0,
    val studyLength: String = "",
    val rankNo: String = "",
    val hasAssignments: Boolean = false,
    val list: List<ListBean> = listOf()
) {
    data class Camp(val name: String = "")

    /**
     * day here is a String label, separate from the nullable Int day at the top level.
     */
    data class ListBean(
        val index: Int? = null,
        val id: Int = 0,
        val course_name: String = "",
        val teacher_name: String = "",
        val day: String = "",
        val start_time: String = "",
        val end_time: String = "",
        val course_status: Int = 0,
        val poster: String = ""
    )
}
