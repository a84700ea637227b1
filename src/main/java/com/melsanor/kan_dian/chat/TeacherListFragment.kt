/*
 * Shows a teacher list whose data and refresh events come from a MessageViewModel shared with the
 * parent fragment. onCreateView gets that view model and registers observers that redraw single
 * rows. onViewCreated then builds the adapter that those observers call. LiveData delivers events
 * only once the view lifecycle has started, and that happens after onViewCreated has assigned
 * mAdapter.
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

import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.databinding.FragmentTeacherListBinding
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

class TeacherListFragment : Fragment() {
    companion object {
        fun newInstance() = TeacherListFragment()
    }
    private lateinit var dataBinding : FragmentTeacherListBinding
    private lateinit var mAdapter: TeacherListAdapter
    private var viewModel : MessageViewModel ?= null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dataBinding = FragmentTeacherListBinding.inflate(
        inflater,
        container,
        false
        )
        // Scoping to the parent fragment gives sibling fragments the same instance.
        // requireParentFragment throws if this fragment is not nested.
        viewModel = ViewModelProvider(requireParentFragment()).get(MessageViewModel::class.java)
        viewModel!!.teacherItemRefreshEvent.observe(viewLifecycleOwner, Observer {
            // Payload 0 asks the adapter for a partial rebind of that position. The list is then
            // re-sorted, because the change can move the row.
            mAdapter.notifyItemChanged(it,0)
            mAdapter.sort()
        })
        viewModel!!.teacherItemRefreshEvent2.observe(viewLifecycleOwner, Observer {
            // Payload 1 rebinds the row without re-sorting, unlike the first event.
            mAdapter.notifyItemChanged(it,1)
        })

        dataBinding.viewModel = viewModel
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRvTeacherList)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Tapping a row opens a single chat with that teacher. The role falls back to -1 when
        // there is no view model.
        mAdapter = TeacherListAdapter { teacherListEntity, _ ->
            enterChatAct(requireContext(),ChatInfo().apply {
                // single (C2C) chat
                type = 1
                id = teacherListEntity.info?.userID
                chatName = teacherListEntity.info?.nickName
            },viewModel?.userRole?:-1, teacherListEntity.conversationInfo?.unreadCount)
        }
        // RecyclerView only allows this before the adapter has observers, so it must come before
        // the adapter is attached below.
        mAdapter.setHasStableIds(true)
        recyclerView.adapter = mAdapter
    }
}
