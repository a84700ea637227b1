/*
 * Nests the series course page three levels deep. batch holds todayList for today's lessons and
 * list for the chapters. Each chapter holds sections (ChildListBean), and a section's courses may
 * be null. stat and subjectList are nullable, so callers must check them; every other field falls
 * back to an empty default.
 */
package com.melsanor.kan_dian.ui.home.bean

import com.melsanor.kan_dian.entity.PurchasedEntity

/** A series course's home: header, study stats, subjects, today's lessons and the chapters. */
data class XiLieKeClassBean(
    val name: String = "",
    val title: String = "",
    val poster: String = "",
    val expireAt: String = "",
    val updateTime: String = "",
    val stat: Stat? = null,
    val subjectList: List<PurchasedEntity>? = null,
    val batch: BatchBean = BatchBean()
) {
    data class Stat(val studyDays: Int = 0, val studyCourseNum: Int = 0, val len: Int = 0)

    data class BatchBean(
        val courseNum: Int = 0,
        val num: Int = 0,
        val todayList: List<TodayListBean> = listOf(),
        val list: List<ListBean> = listOf()
    ) {
        data class TodayListBean(
            val id: Int = 0,
            val course_name: String = "",
            val teacher_name: String = "",
            val time: String = "",
            val course_status: Int? = null
        )

        data class ListBean(val title: String = "", val list: List<ChildListBean> = listOf()) {
            /**
             * courses is the only nullable list in the chapter tree; a section without it has no
             * course rows.
             */
            data class ChildListBean(val title: String = "", val courses: List<CoursesBean>? = null) {
                /**
                 * start_time is a Long number, unlike the time strings used elsewhere in this
                 * file.
                 */
                data class CoursesBean(
                    val id: Int = 0,
                    val idx: Int = 0,
                    val course_name: String = "",
                    val teacher_name: String = "",
                    val time: String = "",
                    val course_status: Int = 0,
                    val assignment_id: Int = 0,
                    val start_time: Long = 0,
                    val hasMaterials: Int = 0
                )
            }
        }
    }
}
