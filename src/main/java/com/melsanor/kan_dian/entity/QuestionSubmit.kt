/*
 * Wraps a list of QuestionSubmitItem entries, and submts can be reassigned.
 */
package com.melsanor.kan_dian.entity

data class QuestionSubmit (
        var submts: List<QuestionSubmitItem>
)
