/*
 * Wraps a single boolean success flag.
 */
package com.melsanor.kan_dian.entity

data class AnswerSubmitQuestionEntity(
        var success: Boolean
)
