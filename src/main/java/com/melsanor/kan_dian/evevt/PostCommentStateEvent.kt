package com.melsanor.kan_dian.evevt

//第二层评论的点赞事件
data class PostCommentStateEvent(var id: String, var isLike: Int, var likeNum: Int)
