/*
 * Holds a page of ListEntity items with total, hasMore and isShow values.
 */
package com.melsanor.kan_dian.entity

data class AnswerQuestionListEntity(
        var isShow: Boolean,
        var hasMore: Boolean,
        var total: Int,
        var list: List<ListEntity>
)
