/*
 * Holds one exam result whose fields are all nullable, and can report whether every one of them is
 * absent.
 */
package com.melsanor.kan_dian.entity

data class ExamScore(
    var accuracy: String?,
    var dateTime: String?,
    var finishNum: Int?,
    var getScore: String?,
    var rightNum: Int?,
    var totalNum: Int?,
    var totalScore: String?,
    var useTime: String?,
    var wrongNum: Int?
) {

    /**
     * True only when each text field is null or blank and each count is null; a count of 0 makes
     * it non-empty.
     */
    fun isEmpty(): Boolean {
        return accuracy.isNullOrBlank() &&
                dateTime.isNullOrBlank() &&
                finishNum == null &&
                getScore.isNullOrBlank() &&
                rightNum == null &&
                totalNum == null &&
                totalScore.isNullOrBlank() &&
                useTime.isNullOrBlank() &&
                wrongNum == null
    }
}
