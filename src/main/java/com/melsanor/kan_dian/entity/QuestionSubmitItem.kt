/*
 * Pairs one question's id with an answer string; both fields are mutable.
 */
package com.melsanor.kan_dian.entity

data class QuestionSubmitItem(
        var id:String = "",
        var answer:String = ""
)
