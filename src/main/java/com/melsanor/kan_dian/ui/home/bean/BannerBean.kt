package com.melsanor.kan_dian.ui.home.bean

import com.melsanor.kan_dian.entity.HomeEntity

/** The home banners and the training camps on offer. */
data class BannerBean(
    val bannerList: MutableList<BannerListBean> = mutableListOf(),
    val campList: List<HomeEntity.CampListEntity> = listOf()
) {
    data class BannerListBean(var imgUrl: String = "")
}
