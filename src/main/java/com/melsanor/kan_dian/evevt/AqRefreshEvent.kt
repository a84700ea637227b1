package com.melsanor.kan_dian.evevt

/**
 * 提问之后刷新答疑列表，type 为要刷新的页
 */
data class AqRefreshEvent(val type: Int)
