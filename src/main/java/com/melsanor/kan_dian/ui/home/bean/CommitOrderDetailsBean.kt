package com.melsanor.kan_dian.ui.home.bean

/** What an order shows before it is placed: goods, price, coupons and the regions to pick. */
data class CommitOrderDetailsBean(
    val goodsName: String = "",
    val goodsImg: String = "",
    val price: String = "",
    val isBuy: Int = 0,
    val itemNo: String = "",
    val account: String = "",
    val couponList: MutableList<CouponListBean> = mutableListOf(),
    val regionList: List<RegionListBean> = listOf()
) {
    data class CouponListBean(
        val couponValue: Int? = null,
        val couponNumber: String? = null,
        val validEnd: String? = null,
        val limitedCategory: LimitedCategory? = null
    )

    data class LimitedCategory(val itemNames: List<String>? = null)

    data class RegionListBean(val name: String = "", val value: String = "")
}
