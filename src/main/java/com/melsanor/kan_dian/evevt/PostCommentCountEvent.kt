package com.melsanor.kan_dian.evevt

//帖子评论数量事件
data class PostCommentCountEvent(var id: String, var commentCount: String)
