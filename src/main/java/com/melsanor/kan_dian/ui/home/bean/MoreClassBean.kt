/*
 * Holds the home page answer as two independent lists: courseList feeds the course cards and
 * calendarList the per-day calendar, with each day carrying its own courses. Every field has a
 * default, so a missing key gives an empty list, 0 or an empty string rather than null. stuId is
 * the one exception.
 */
package com.melsanor.kan_dian.ui.home.bean

/** The home course list and its week calendar. */
data class MoreClassBean(
    val courseList: List<CourseListBean> = listOf(),
    val calendarList: List<CalendarListBean> = listOf()
) {
    data class CourseListBean(
        val type: Int = 0,
        val name: String = "",
        val teacherName: String = "",
        val teacherAvatar: String = "",
        val tutorName: String = "",
        val tutorAvatar: String = "",
        val startTime: String = "",
        val endTime: String = "",
        val courseNum: Int = 0,
        val seriesBatchId: String = "",
        val trainingCampId: Int = 0,
        val trainingCampTermId: Int = 0
    )

    data class CalendarListBean(
        val date: String = "",
        val today: Int = 0,
        val num: Int = 0,
        val courses: List<CoursesBean> = listOf()
    ) {
        /**
         * Same shape as the course in CalendarClassBean, but with endTime and oriStart added; only
         * stuId may be null.
         */
        data class CoursesBean(
            val id: Int = 0,
            val title: String = "",
            val type: Int = 0,
            val days: Int = 0,
            val unitIndex: Int = 0,
            val courseStatus: Int = 0,
            val startTime: String = "",
            val endTime: String = "",
            val oriStart: String = "",
            val stuId: String? = null
        )
    }
}
