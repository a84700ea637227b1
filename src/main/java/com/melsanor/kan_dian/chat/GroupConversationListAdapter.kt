/*
 * Holds group conversation rows in data, sorted newest first, and binds each one to the
 * item_group_conversation_list_01 row. refresh replaces the whole list and re-sorts it; sort alone
 * can be called after rows change in place. Partial rebinds take an Int payload naming the part to
 * redraw. A full bind sets the click, the group name and face, the last message and the unread
 * badge.
 */
package com.melsanor.kan_dian.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.GroupListEntity
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import io.reactivex.functions.Consumer

/**
 * 班级群会话列表，按最后一条消息时间倒序。
 * 局部刷新的 payload：0 未读数，1 群名称和头像，2 最后一条消息
 */
class GroupConversationListAdapter(private val itemClick: (GroupListEntity, position: Int) -> Unit) :
    RecyclerView.Adapter<GroupConversationListAdapter.GroupViewHolder>() {

    val data = mutableListOf<GroupListEntity>()

    override fun getItemCount(): Int = data.size

    fun refresh(list: List<GroupListEntity>) {
        data.clear()
        data.addAll(list)
        sort()
    }

    fun sort() {
        // A missing conversation or last message counts as timestamp 0; rows with equal timestamps
        // keep their previous order.
        data.sortByDescending { it.conversationInfo?.lastMessage?.timestamp ?: 0L }
        // The sort can move any row, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val face: ImageView = itemView.findViewById(R.id.mIconsViews)
        val name: TextView = itemView.findViewById(R.id.mTvGroupName)
        val lastMessage: TextView = itemView.findViewById(R.id.mTvLastMessage)
        val noReadCount: TextView = itemView.findViewById(R.id.mTvNoReadMsgCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GroupViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_group_conversation_list_01, parent, false)
    )

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        // Only the first payload is read, and it must be an Int; any value other than 0, 1 or 2
        // redraws nothing.
        when (payloads[0] as Int) {
            0 -> bindNoRead(holder, data[position])
            1 -> bindGroup(holder, data[position])
            2 -> holder.lastMessage.text = lastMessageText(data[position].conversationInfo)
        }
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val item = data[position]
        // The item is captured at bind time, but the position is read when the row is clicked, so
        // it reflects moves since binding.
        RxBindingUtils.setViewClicks(holder.itemView, Consumer<Any> {
            itemClick(item, holder.adapterPosition)
        })
        bindGroup(holder, item)
        holder.lastMessage.text = lastMessageText(item.conversationInfo)
        bindNoRead(holder, item)
    }

    /**
     * Uses the hash of the group ID; rows without a group ID all share the hash of the empty
     * string.
     */
    override fun getItemId(position: Int): Long = (data[position].groupInfo?.groupID ?: "").hashCode().toLong()

    private fun bindGroup(holder: GroupViewHolder, item: GroupListEntity) {
        holder.name.text = item.groupInfo?.groupName
        GlideUtils.loadImg(holder.face, item.groupInfo?.faceUrl)
    }

    // 点击进入后（msgReadFlag）不再显示未读数
    private fun bindNoRead(holder: GroupViewHolder, item: GroupListEntity) {
        // Once msgReadFlag is set, the badge stays hidden whatever unreadCount says. Otherwise 150
        // unread shows 99+, and 0 hides the badge.
        val count = if (item.msgReadFlag) 0 else item.conversationInfo?.unreadCount ?: 0
        holder.noReadCount.isVisible = count > 0
        holder.noReadCount.text = if (count > 99) "99+" else "$count"
    }

    /**
     * lastMessageText converts the last message through MessageInfoUtil and returns its extra as
     * text, or "" when either is missing.
     */
    companion object {
        /** 会话最后一条消息的摘要（文字、[图片]……） */
        fun lastMessageText(conversation: V2TIMConversation?): String =
            conversation?.lastMessage?.let { MessageInfoUtil.convertTIMMessage(it).extra?.toString() } ?: ""
    }
}
