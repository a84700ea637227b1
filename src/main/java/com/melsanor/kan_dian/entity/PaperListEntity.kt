/*
 * Models a parsed list of papers, each holding its courses. Each Course returns item type 1, so a
 * multi-type list adapter can show it as a child row apart from PaperParent headers.
 */
package com.melsanor.kan_dian.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class PaperListEntity(
    val list: List<Paper>
) {
    data class Paper(
        val courses: List<Course>,
        val title: String,
        val uid: String ,
        var course_id : String,
        var course_name : String,
        var assignment_id : String,
        var submission_id : Int,
        var assignment_title : String,
        var flag : Int,
        var started:Int
    )

    data class Course(
        val assignment_id: String,
        val assignment_title: String,
        val course_id: String,
        val course_name: String,
        val course_type: String,
        var flag: Int,
        val series_batch_unit_id: String,
        val start_time: String,
        val started: Int,
        val submission_id: Int,
        val utitle: String
    ): MultiItemEntity{
        /**
         * Constant 1 differs from PaperParent's 0, which keeps the two row kinds apart.
         */
        override fun getItemType(): Int {
            return 1
        }
    }
}
