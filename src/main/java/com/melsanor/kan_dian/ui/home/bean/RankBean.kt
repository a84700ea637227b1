package com.melsanor.kan_dian.ui.home.bean

/** The training camp's study-time ranking: the user's own line and a page of the list. */
data class RankBean(
    val updateTime: String = "",
    val myInfo: ListBean? = null,
    val list: MutableList<ListBean> = mutableListOf(),
    val hasMore: Int = 0
) {
    data class ListBean(val rank: String = "", val nickname: String = "", val avatar: String = "", val time_length: String = "")
}
