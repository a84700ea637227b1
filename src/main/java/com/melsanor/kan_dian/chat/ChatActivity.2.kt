package com.melsanor.kan_dian.chat

import android.content.Context
import android.content.Intent
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import java.io.Serializable

/**
 * chat 页面入口
 * @param unReadCount 未读信息数
 */
fun enterChatAct(context: Context, chatInfo: ChatInfo, userRole: Int, unReadCount: Int? = 0) {
    // The casts select the Serializable overload of putExtra, so the receiver must read these
    // extras back as Serializable.
    val intent = Intent(context, ChatActivity::class.java)
    intent.putExtra(ChatInfo, chatInfo as Serializable)
    intent.putExtra(UnReadCount, unReadCount as Serializable?)
    intent.putExtra(UserRole, userRole)
    context.startActivity(intent)
}

const val ChatInfo = "chatInfo"
const val UnReadCount = "unReadCount"
const val UserRole = "UserRole"
