package com.melsanor.kan_dian.ui.home.bean

/** A page of system messages; params say where a message leads (course, camp, or url). */
data class SysMsgBean(val list: List<ListBean> = listOf()) {
    data class ListBean(
        val title: String = "",
        val content: String = "",
        val created_at: String = "",
        val message_type: Int = 0,
        val params: ParamsBean = ParamsBean()
    )

    data class ParamsBean(val url: String = "", val params: Params = Params())

    data class Params(val ctype: Int = 0, val projectId: String = "", val cid: Int = 0, val campId: String = "")
}
