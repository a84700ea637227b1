package com.melsanor.kan_dian.evevt

/**
 * 没有班级事件
 */
class NoClassEvent
