package com.melsanor.kan_dian.ui.home.bean

/** A deposit offer: price, intro, and the places left when showForge is 1. */
data class DJBean(val price: String = "", val intro: String = "", val showForge: Int = 0, val currentNum: Int? = null)
