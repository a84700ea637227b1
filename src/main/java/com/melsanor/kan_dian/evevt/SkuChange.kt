package com.melsanor.kan_dian.evevt

/**
 * SKU切换事件
 */
data class SkuChange(var stuid: Int)
