/*
 * Shows group conversations from a view model shared with the parent fragment, and opens a group
 * chat when a row is tapped. The binding gets the view model in onCreateView. onViewCreated then
 * wires up the RecyclerView and adapter and observes three refresh events that carry a position;
 * each event becomes an item change with its own payload. From onStart until onDestroy the
 * fragment is an EventBus subscriber, and a GroupRemoveEvent leads to the view model's
 * removeGroup.
 */
package com.melsanor.kan_dian.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.databinding.FragmentGroupConversationListBinding
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupConversationListFragment : Fragment() {

    private lateinit var binding: FragmentGroupConversationListBinding
    private lateinit var mAdapter: GroupConversationListAdapter
    lateinit var viewModel: MessageViewModel


    companion object {

        fun newInstance(): GroupConversationListFragment = GroupConversationListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentGroupConversationListBinding.inflate(inflater, container, false)
        // The view model is scoped to the parent fragment, so sibling fragments using the same
        // owner get this same instance. requireParentFragment throws if this fragment is not
        // nested.
        viewModel = ViewModelProvider(requireParentFragment())[MessageViewModel::class.java]
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, but unregistering happens only in
        // onDestroy. The check prevents a second register call, which EventBus would reject with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mRvGroupList = requireView().findViewById<RecyclerView>(R.id.mRvGroupList)
        mRvGroupList.layoutManager = LinearLayoutManager(requireContext())
        mRvGroupList.setHasFixedSize(true)
        // On a tap, the row's read flag is set before the row is redrawn, so the rebind shows it
        // as read. The chat then opens as type 2 with the group's ID, name and unread count, any
        // of which may be null.
        mAdapter = GroupConversationListAdapter(
            itemClick = { bean, position ->
                bean.msgReadFlag = true
                mRvGroupList.adapter?.notifyItemChanged(position)
                enterChatAct(requireContext(), ChatInfo().apply {
                    type = 2
                    id = bean.groupInfo?.groupID
                    chatName = bean.groupInfo?.groupName
                }, viewModel.userRole, bean.conversationInfo?.unreadCount)
            }
        )
        // Must be set before the adapter is attached below, because RecyclerView will not change
        // stable-ID mode once an adapter has observers.
        mAdapter.setHasStableIds(true)
        mRvGroupList.adapter = mAdapter
        // 关闭条目变更动画
        (mRvGroupList.itemAnimator as SimpleItemAnimator).apply {
            supportsChangeAnimations = false
        }
        viewModel.groupItemRefreshEvent.observe(viewLifecycleOwner, Observer {
            // A null position falls back to row 0. Unlike the other two events, this one also
            // re-sorts the adapter after the change.
            mAdapter.notifyItemChanged(it ?: 0, 0)
            mAdapter.sort()
        })
        viewModel.groupItemRefreshEvent1.observe(viewLifecycleOwner, Observer {
            mAdapter.notifyItemChanged(it ?: 0, 1)
        })
        viewModel.groupItemRefreshEvent2.observe(viewLifecycleOwner, Observer {
            mAdapter.notifyItemChanged(it ?: 0, 2)
        })
    }



    /**
     * 移除群会话
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun removeConversation(groupMoveEvent: GroupRemoveEvent) {
        // removeGroup runs only when groupListObservable is non-null; otherwise the event is
        // ignored.
        viewModel.groupListObservable?.let {
            viewModel.removeGroup()
        }
    }
}
