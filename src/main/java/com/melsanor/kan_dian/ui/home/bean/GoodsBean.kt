package com.melsanor.kan_dian.ui.home.bean

/** Goods details; costIntro is HTML, isBuy 1 when already bought. */
data class GoodsBean(
    val goodsName: String = "",
    val goodsImg: String = "",
    val price: String = "",
    val costIntro: String = "",
    val isBuy: Int? = null
)
