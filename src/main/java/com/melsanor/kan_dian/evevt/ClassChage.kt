package com.melsanor.kan_dian.evevt

/**
 * 切换班级事件
 */
data class ClassChage(var type: Int, var stuId: Int)
