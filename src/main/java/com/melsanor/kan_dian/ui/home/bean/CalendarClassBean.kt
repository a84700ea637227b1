package com.melsanor.kan_dian.ui.home.bean

/** The course calendar: per day (date "y-m-d") its number of courses and the courses. */
data class CalendarClassBean(val list: List<ListBean> = listOf()) {
    data class ListBean(
        val day: String = "",
        val date: String = "",
        val today: Int = 0,
        val num: Int = 0,
        val courses: List<CoursesBean> = listOf()
    ) {
        data class CoursesBean(
            val id: Int = 0,
            val title: String = "",
            val type: Int = 0,
            val days: Int = 0,
            val unitIndex: Int = 0,
            val courseStatus: Int = 0,
            val startTime: String = "",
            val stuId: String? = null
        )
    }
}
