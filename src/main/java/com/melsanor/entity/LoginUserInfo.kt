/*
 * Models a logged-in user's profile and session key, with their courses held as nested Course data
 * records.
 */
package com.melsanor.entity

data class LoginUserInfo(
    var avatar: String,
    var courses: List<Course>,
    var fullTel: String,
    var nickname: String,
    var sessionKey: String,
    var sex: Int,
    var tel: String,
    var userId: Int
) {
    /**
     * startTime and endTime are typed Any?, so they accept null or any value; only courseNum,
     * endTime and name can be reassigned.
     */
    data class Course(
        var courseNum: String,
        var endTime: Any?,
        var name: String,
        val seriesBatchId: String,
        val seriesId: String,
        val startTime: Any?,
        val teacherAvatar: String,
        val teacherName: String,
        val trainingCampId: Int,
        val trainingCampTermId: Int,
        val tutorAvatar: String,
        val tutorName: String,
        val type: Int
    )
}
