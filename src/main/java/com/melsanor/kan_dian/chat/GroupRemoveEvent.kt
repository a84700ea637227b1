package com.melsanor.kan_dian.chat

/**
 * 移除群
 * @param groupId
 */
class GroupRemoveEvent(val groupId: String)
