package com.melsanor.kan_dian.evevt

//第一层评论的点赞事件
data class PostStateEvent(var id: String, var isLike: Int, var likeNum: Int)
