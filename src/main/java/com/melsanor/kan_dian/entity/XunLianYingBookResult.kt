package com.melsanor.kan_dian.entity

/**
 * 训练营预约返回结果
 */
data class XunLianYingBookResult(
    //当前预约的数量
    val enrollNum: Int
)
