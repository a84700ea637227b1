package com.melsanor.kan_dian.evevt

//主页刷新
data class HomeRefresh(var boolean: Boolean)
