package com.melsanor.kan_dian.evevt

//帖子收藏状态事件
data class PostCollectStateEvent(var id: String, var state: Int)
