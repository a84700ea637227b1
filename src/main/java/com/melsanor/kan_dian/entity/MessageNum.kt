package com.melsanor.kan_dian.entity

//消息盒子条目数量
data class MessageNum(var messageNum:Int)
