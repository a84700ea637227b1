package com.melsanor.kan_dian.evevt

/**
 * 首页tab点击事件
 */
class HomeClick
