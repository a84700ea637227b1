/*
 * Pairs a Tencent IM user profile with a conversation; both fields are mutable and start as null.
 */
package com.melsanor.kan_dian.entity

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMUserFullInfo

data class TeacherListEntity(
    var info: V2TIMUserFullInfo? = null,
    var conversationInfo: V2TIMConversation? = null
)
