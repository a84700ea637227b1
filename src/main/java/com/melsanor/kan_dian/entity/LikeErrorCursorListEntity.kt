package com.melsanor.kan_dian.entity

/**
 * 错题练习游标数据集合
 */
data class LikeErrorCursorListEntity(
        var list: List<LikeErrorCursorEntity>
)
