package com.melsanor.kan_dian.download

/** One subject in my files: its name and how many of its handouts are downloaded. */
class SubjectBean {
    var subjectName: String = ""
    var fileCount: Int = 0
}
