package com.melsanor.kan_dian.entity

/**
 * 错题练习游标数据
 */
data class LikeErrorCursorEntity(
        var name: String,
        var questionNum: String,
        var treeId: String
)
