/*
 * A MessageInfo subtype with a custom message-type constant for auto answers.
 */
package com.melsanor.kan_dian.chat

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

class AutoAnswerMessageInfo : MessageInfo() {
    companion object {
        const val MsgTypeAutoAnswer = 100002
    }
}
