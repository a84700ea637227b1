/*
 * Holds one answer option's text, selection state and correctness.
 */
package com.melsanor.kan_dian.entity

data class QuestionItem(var content: String, var isCheck: Boolean = false, var isRight: Boolean = false)
