/*
 * Groups three lists into one value: banners, courses, and camps, where each camp holds its own
 * list of camp course entries. All the types are plain data classes with no logic, so equality and
 * copying come from their fields.
 */
package com.melsanor.kan_dian.entity

data class HomeEntity (
        var bannerList: List<Banner>,
        var courseList: List<Course>,
        var campList: List<CampListEntity>
) {
    /**
     * Times and duration are kept as String and status fields as Int, so any parsing happens
     * elsewhere.
     */
    data class Course(
            var assignment_id: String,
            var course_name: String,
            var course_status: Int,
            var course_type: String,
            var duration: String,
            var end_time: String,
            var hasMaterials: Int,
            var id: String,
            var round_id: String,
            var start_time: String,
            var teacher_name: String,
            var time: String
    )

    /**
     * The four image fields are fixed, non-null slots rather than a list.
     */
    data class CampCourseListEntity(
            val courseId: String,
            val courseName: String,
            val courseStatus: Int,
            val courseSummary: String,
            val courseTime: String,
            val courseType: String,
            val teacherAvatar: String,
            val teacherName: String,
            val teacherTitle: String,
            val img1: String,
            val img2: String,
            val img3: String,
            val img4: String
    )

    /**
     * hasEnroll is the only var here, so only the enrollment flag can change after construction.
     */
    data class CampListEntity(
            val campId: String,
            val campName: String,
            val courses: List<CampCourseListEntity>,
            val enrollNum: Int,
            var hasEnroll: Int,
            val poster: String,
            val termId: Int
    )

    /**
     * Every field is a mutable, non-null String.
     */
    data class Banner(
            var exts: String,
            var id: String,
            var img_alt: String,
            var img_url: String,
            var type: String
    )

}
