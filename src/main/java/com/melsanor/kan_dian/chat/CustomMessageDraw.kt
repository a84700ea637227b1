/*
 * Renders custom IM messages in a chat row by decoding their payload as JSON into
 * ImMyMessageContentEntity and picking a layout from its cmd. An IMAGE command shows the content
 * as a tappable picture, and any other command shows the content as text above a list of FAQ
 * strings. Taps on a FAQ entry go to the optional constructor listener, so drawing works without
 * one but those taps then do nothing.
 */
package com.melsanor.kan_dian.chat

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.ImMyMessageContentEntity
import com.tencent.imsdk.v2.V2TIMCustomElem
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageBaseHolder
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/**
 * 绘制自定义消息：图片消息或带常见问题列表的文本消息
 */
class CustomMessageDraw(val context: Context, private val faqItemClickListener: MessageAutoAnswerChatController.MessageAutoAnswerChatControllerClickListener? = null) : IOnCustomMessageDrawListener {
    /**
     * Called per message row; it adds no view when the message is not custom, the payload does not
     * parse, or the parent is not a MessageBaseHolder.
     */
    override fun onDraw(parent: ICustomMessageViewGroup, info: MessageInfo, position: Int) {
        val timMessage: V2TIMMessage = info.getTimMessage()
        // 只处理自定义消息
        if (timMessage.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            return
        }
        val customElem: V2TIMCustomElem = info.getTimMessage().customElem
        var contentEntity: ImMyMessageContentEntity? = null
        // The payload bytes are decoded with the platform default charset; a parse failure is
        // logged and leaves contentEntity null.
        try {
            val gson = Gson()
            contentEntity = gson.fromJson(String(customElem.data), ImMyMessageContentEntity::class.java)
        } catch (e: Exception) {
            Log.w(javaClass.simpleName, "invalid json: " + String(customElem.data) + " " + e.message)
        }
        Log.i("CustomMessageDraw", "---------" + Gson().toJson(contentEntity))
        // Reached both after a parse failure and when Gson returns null without throwing.
        if (contentEntity == null) {
            Log.e(javaClass.simpleName, "No Custom Data: " + String(customElem.data))
            return
        }
        if (parent is MessageBaseHolder) {
            if ("IMAGE" == contentEntity.cmd) {
                val rootView: ViewGroup = parent.itemView as ViewGroup
                // The layout root must be an ImageView, since it is cast below; passing rootView
                // as parent gives it layout params without attaching it.
                val textView: View = LayoutInflater.from(context)
                        .inflate(R.layout.item_message_auto_answer_list_1, rootView, false)
                parent.addMessageContentView(textView)
                textView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        PhoneFullViewActivity.enterPhoneFullViewAct(context, contentEntity.content)
                    }
                })
                // Glide gets the application context, so this load is not tied to the activity
                // lifecycle; override(400, 400) asks for a bitmap sized to 400 by 400 pixels.
                Glide.with(context.applicationContext).load(contentEntity.content).override(400, 400).into(textView as ImageView)
            } else {
                // Inflated with no parent, so the root's layout params from the XML are not
                // applied.
                val textView: View = LayoutInflater.from(context)
                        .inflate(R.layout.item_message_custom_1, null, false)
                val msgAutoTv = textView.findViewById<TextView>(R.id.msg_autoAnswer_tv)
                msgAutoTv.text = contentEntity.content
                val mRvFaqList = textView.findViewById<RecyclerView>(R.id.mRvFaqList)
                mRvFaqList.setLayoutManager(LinearLayoutManager(textView.context))
                // A new adapter is built on every draw; each row's root view must be a TextView,
                // otherwise the row is left blank.
                val faqAdapter: BaseQuickAdapter<String, BaseViewHolder> = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_auto_answer_faq_list_1) {
                    override fun convert(helper: BaseViewHolder, item: String?) {
                        if (helper.itemView is TextView) {
                            (helper.itemView as TextView).setText(item)
                        }
                    }
                }
                faqAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                        // The clicked string comes from the adapter's own data, which setNewData
                        // fills from faqList.
                        val item = adapter.data[position] as String
                        if (null != faqItemClickListener) {
                            faqItemClickListener.onFaqListItemClickListener(item)
                        }
                    }
                })
                mRvFaqList.setAdapter(faqAdapter)
                faqAdapter.setNewData(contentEntity.faqList)
                parent.addMessageContentView(textView)
            }
        }
    }

}
