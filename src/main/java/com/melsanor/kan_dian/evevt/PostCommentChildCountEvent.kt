package com.melsanor.kan_dian.evevt

//子评论数量事件
data class PostCommentChildCountEvent(var id: String, var commentCount: String)
