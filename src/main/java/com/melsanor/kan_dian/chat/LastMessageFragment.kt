/*
 * Shows the recent conversations held by a MessageViewModel shared with the parent fragment. The
 * list mirrors conversationListObservable: the callback is added in onViewCreated, fed the current
 * content at once, and removed in onDestroyView. A row click does not open a chat directly; it
 * posts a ChatInfo to enterConversationActEvent for whoever observes it.
 */
package com.melsanor.kan_dian.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.ObservableList
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

/**
 * 最近会话（消息页签）：列出 viewModel.conversationListObservable，点击经 enterConversationActEvent 进入聊天
 */
class LastMessageFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): LastMessageFragment = LastMessageFragment()
    }

    private lateinit var viewModel: MessageViewModel

    /**
     * Created once per fragment, so it outlives view recreation and is attached to each new
     * RecyclerView.
     */
    private val mRvAdapter =
        object : BaseQuickAdapter<V2TIMConversation, BaseViewHolder>(R.layout.item_group_conversation_list_01) {
            override fun convert(helper: BaseViewHolder, item: V2TIMConversation?) {
                helper.setText(R.id.mTvGroupName, item?.showName)
                helper.setText(R.id.mTvLastMessage, GroupConversationListAdapter.lastMessageText(item))
                // A badge appears only for a positive count and is capped at 99+; for 7 unread it
                // reads 7.
                val count = item?.unreadCount ?: 0
                helper.setGone(R.id.mTvNoReadMsgCount, count > 0)
                helper.setText(R.id.mTvNoReadMsgCount, if (count > 99) "99+" else "$count")
                GlideUtils.loadImg(helper.getView<ImageView>(R.id.mIconsViews), item?.faceUrl)
            }
        }

    private val listChanged = object : ObservableList.OnListChangedCallback<ObservableList<V2TIMConversation>>() {
        // Every kind of change resets the whole adapter from a copy of the list, so the adapter
        // never holds the observable list itself.
        override fun onChanged(sender: ObservableList<V2TIMConversation>) = mRvAdapter.setNewData(ArrayList(sender))
        override fun onItemRangeChanged(sender: ObservableList<V2TIMConversation>, start: Int, count: Int) = onChanged(sender)
        override fun onItemRangeInserted(sender: ObservableList<V2TIMConversation>, start: Int, count: Int) = onChanged(sender)
        override fun onItemRangeMoved(sender: ObservableList<V2TIMConversation>, from: Int, to: Int, count: Int) = onChanged(sender)
        override fun onItemRangeRemoved(sender: ObservableList<V2TIMConversation>, start: Int, count: Int) = onChanged(sender)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The parent fragment owns the ViewModel, so this fragment must be a child fragment;
        // requireParentFragment throws otherwise.
        viewModel = ViewModelProvider(requireParentFragment())[MessageViewModel::class.java]
        return inflater.inflate(R.layout.fragment_last_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.mRvLastMessage).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mRvAdapter
        }
        mRvAdapter.setOnItemClickListener { adapter, _, i ->
            val conversation = adapter.data[i] as V2TIMConversation
            viewModel.enterConversationActEvent.value = ChatInfo().apply {
                type = conversation.type
                // One-to-one chats are keyed by user ID, and every other type by group ID.
                id = if (conversation.type == V2TIMConversation.V2TIM_C2C) conversation.userID else conversation.groupID
                chatName = conversation.showName
            }
        }
        viewModel.conversationListObservable.addOnListChangedCallback(listChanged)
        // The current content is pushed at once, since the callback only reports later changes.
        listChanged.onChanged(viewModel.conversationListObservable)
    }

    override fun onDestroyView() {
        // Removing the callback here keeps the longer-lived view model from calling into a dead
        // view.
        viewModel.conversationListObservable.removeOnListChangedCallback(listChanged)
        super.onDestroyView()
    }
}
