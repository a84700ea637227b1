package com.melsanor.kan_dian.entity

/*公告 实体类*/
data class Notice(
    val content: String,
    val miniPath: String,
    val noticeId: String,
    val poster: String,
    val title: String,
    val updateTime: Long
)
