package com.melsanor.kan_dian.download

/** One handout file as a download task keeps it (as JSON in the task's str): the file and its class, course and subject. */
class SingleFileBean {
    var fileId: Int = 0
    var fileName: String = ""
    var url: String = ""
    var path: String = ""
    var date: String = ""
    var classId: Int = 0
    var className: String = ""
    var courseId: Int = 0
    var courseName: String = ""
    var subjectId: Int = 0
    var subjectName: String = ""
}
