package com.melsanor.kan_dian.entity

/**
 * Flags isPraise and isSelf hold 0 or 1 as Int, not Boolean; publishTime stays a preformatted
 * string.
 */
data class PostReplyEntity(val id:String,//回贴id
                           val content:String,//回复内容
                           val user_id:String,//用户id
                           val avatar:String,//用户头像
                           val name:String,//用户名称
                           val praise:Int,//点赞数量
                           val isPraise:Int,//是否点赞  0：未点赞  1：已点赞
                           val isSelf:Int,//0:他人回贴，1:本人回贴
                           val publishTime:String)//发布时间 格式：00-00 00:00
