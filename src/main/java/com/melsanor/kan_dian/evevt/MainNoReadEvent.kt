package com.melsanor.kan_dian.evevt

/**
 * 消息页有无未读
 */
data class MainNoReadEvent(val isHasMsg: Boolean)
