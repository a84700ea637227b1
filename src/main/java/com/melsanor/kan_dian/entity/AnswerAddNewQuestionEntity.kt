/*
 * Holds one question's nullable, mutable fields, including its right answer and type.
 */
package com.melsanor.kan_dian.entity

data class AnswerAddNewQuestionEntity(
    var answers_seq: String?,
    var course_id: Int?,
    var id: Long?,
    var question_seq: Long?,
    var right_answer: String?,
    var type: Int?
)
