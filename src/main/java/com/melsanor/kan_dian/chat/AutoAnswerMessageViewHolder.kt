/*
 * A chat message view holder that only passes its view to MessageCustomHolder.
 */
package com.melsanor.kan_dian.chat

import android.view.View

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder

class AutoAnswerMessageViewHolder (itemView: View) : MessageCustomHolder(itemView)
