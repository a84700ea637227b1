/*
 * Extends the chat UI's ChatLayout to customise revoking and sending messages and to report how
 * many messages a data provider holds. Each time a provider with a non-null data source is set,
 * its size goes to dataFirstLoadFinishListener. Revocation goes through the IM message manager:
 * errors are mapped to toasts, and success reloads the conversation list. Sending goes through
 * chatManager. On success, work is posted to the UI thread: it calls addAdminSendMessageFlag when
 * userRole is 2 or 3, then scrolls to the end. Both userRole and the listener must be assigned
 * before the calls that read them.
 */
package com.melsanor.kan_dian.chat

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.interfaces.IChatProvider
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

open class MyChatLayout : ChatLayout {
    /**
     * The default of -1 matches neither 2 nor 3, so sendMessage skips addAdminSendMessageFlag
     * until a caller sets a role.
     */
    var userRole = -1
    /**
     * Invoked on every setDataProvider call whose provider has a non-null dataSource, not only the
     * first, with the message count at that moment.
     */
    var dataFirstLoadFinishListener: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * 初始化默认属性
     */
    override fun initDefault() {
        // The adapter is read from messageLayout after super.initDefault(); if it is null,
        // mAdapter is left unchanged, and a non-MessageListAdapter adapter would throw
        // ClassCastException.
        super.initDefault()

        if (messageLayout.adapter != null) {
            mAdapter = messageLayout.adapter as MessageListAdapter;
        }
    }

    override fun setDataProvider(provider: IChatProvider?) {
        super.setDataProvider(provider)
        provider?.run {
            dataSource?.let {
                Log.i("MyChatLayout", "message size is ${it.size}")
                dataFirstLoadFinishListener?.invoke(it.size)
            }
        }
    }

    override fun revokeMessage(position: Int, messageInfo: MessageInfo?) {
        val v2TIMManager = V2TIMManager.getMessageManager()

        // A null messageInfo throws NullPointerException here before any request is made.
        v2TIMManager.revokeMessage(
            messageInfo!!.getTimMessage(),
            object : V2TIMCallback {
                override fun onError(code: Int, desc: String) {
                    Log.e(javaClass.toString(), "revokeMessage $code $desc")
                    // Codes 6223, 20016 and 10031 share the time-limit toast, 10030 gets the
                    // message-not-found toast, and every other code gets a generic failure toast.
                    if (code == 6223 || code == 20016 || code == 10031) {
                        ToastUtil.toastLongMessage("消息撤回超过了时间限制")
                    } else if (code == 10030) {
                        ToastUtil.toastLongMessage("请求的消息不存在")
                    } else {
                        ToastUtil.toastLongMessage("撤回失败")
                    }
                }

                override fun onSuccess() {
                    ConversationManagerKit.getInstance().loadConversation(0, null)
                }
            })
    }

    override fun sendMessage(msg: MessageInfo?, retry: Boolean) {
        // The whole MessageInfo is serialised with Gson for the log before the send starts.
        Log.i(this::class.java.simpleName, "send message result ${Gson().toJson(msg)}")
        chatManager.sendMessage(msg, retry, object : IUIKitCallBack {
            override fun onSuccess(data: Any) {
                Log.i(
                    this@MyChatLayout::class.java.simpleName,
                    "send message successful $data ${msg?.timMessage?.seq ?: 0}"
                )
                // Posted to the UI thread because scrollToEnd changes views; it runs whether or
                // not the role check matches.
                BackgroundTasks.getInstance().runOnUiThread(Runnable {
                    if (userRole == 2 || userRole == 3) {
                        msg?.let {
                            // seq is narrowed with toInt(), so only its low 32 bits reach
                            // addAdminSendMessageFlag.
                            it.timMessage?.let { v2TIMMessage ->
                                addAdminSendMessageFlag(
                                    chatInfo.type, v2TIMMessage.seq.toInt(),
                                    v2TIMMessage.userID, v2TIMMessage.groupID
                                )
                            }
                        }
                    }
                    scrollToEnd()
                })
            }

            override fun onError(module: String, errCode: Int, errMsg: String) {
                Log.e(this@MyChatLayout::class.java.simpleName, "send message fail $errCode $errMsg")
                // Codes 9300 and 80002 show the same message-too-large text; unlisted codes fall
                // back to a generic send-failure toast.
                ToastUtil.toastLongMessage(
                    when (errCode) {
                        9300 -> "消息数量过大，请尝试分段发送消息内容"
                        10023 -> "发言频率太快"
                        10007 -> "您已被踢出群聊"
                        10017 -> "您已被管理员禁言"
                        80001 -> "文本包含敏感词"
                        80002 -> "消息数量过大，请尝试分段发送消息内容"
                        else -> "发送失败"
                    }
                )
            }
        })
    }

    fun addAdminSendMessageFlag(msgType:Int, msgSeq:Int, recvAccount:String?, imGroupId:String?){

    }
}
