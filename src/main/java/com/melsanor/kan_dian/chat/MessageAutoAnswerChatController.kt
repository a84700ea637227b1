package com.melsanor.kan_dian.chat

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageBaseHolder
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/**
 * 自动回复消息（自定义消息）的聊天控制器：注册到 TUIKitListenerManager 后，
 * 自定义消息以 AutoAnswerMessageInfo 的类型显示，由 CustomMessageDraw 绘制
 */
class MessageAutoAnswerChatController(context: Context, listener: MessageAutoAnswerChatControllerClickListener?) :
    TUIChatControllerListener {

    private val customMessageDraw = CustomMessageDraw(context, listener)

    override fun createCommonInfoFromTimMessage(timMessage: V2TIMMessage): MessageInfo? {
        if (timMessage.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) return null
        return AutoAnswerMessageInfo().apply { msgType = AutoAnswerMessageInfo.MsgTypeAutoAnswer }
    }

    override fun createCommonViewHolder(parent: ViewGroup, viewType: Int): MessageBaseHolder? {
        if (viewType != AutoAnswerMessageInfo.MsgTypeAutoAnswer) return null
        return AutoAnswerMessageViewHolder(LinearLayout(parent.context))
    }

    override fun bindCommonViewHolder(holder: MessageBaseHolder, info: MessageInfo, position: Int): Boolean {
        if (holder !is MessageCustomHolder) return false
        customMessageDraw.onDraw(holder, info, position)
        return true
    }

    interface MessageAutoAnswerChatControllerClickListener {
        fun onFaqListItemClickListener(faqText: String)
    }
}
