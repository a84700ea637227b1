/*
 * Shows a paged list of notices inside a parent fragment and opens a notice's details when one is
 * tapped. It takes MessageViewModel from the parent fragment's scope, so the parent and its other
 * child fragments share the same notice state. A reload is requested when the view is created, on
 * every resume, when the fragment is unhidden and on pull-to-refresh, and the next page is
 * requested on pull-up. A tap passes the notice id to requestNoticeDetails, and the NoticeInfo the
 * ViewModel then posts to noticeDetailsEvent opens NoticeActivity.
 */
package com.melsanor.kan_dian.chat

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.databinding.FragmentMessageNoticeBinding
import com.melsanor.kan_dian.entity.Notice
import com.melsanor.kan_dian.entity.NoticeInfo

class MessageNoticeFragment : Fragment() {

    companion object {
        fun newInstance() = MessageNoticeFragment()
    }

    private lateinit var viewModel: MessageViewModel
    private lateinit var dataBinding: FragmentMessageNoticeBinding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        dataBinding =
                FragmentMessageNoticeBinding.inflate(inflater, container, false)
        // requireParentFragment() throws IllegalStateException if this fragment is not nested in
        // another fragment, so it must be added through a parent's child fragment manager.
        viewModel = ViewModelProvider(requireParentFragment()).get(MessageViewModel::class.java)
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed; a
        // null event is ignored.
        viewModel.noticeDetailsEvent.observe(viewLifecycleOwner, object : Observer<NoticeInfo> {
            override fun onChanged(t: NoticeInfo?) {
                t?.let {
                    requireContext().openNoticeDetailsAct(it)
                }
            }
        })
        dataBinding.viewModel = viewModel
        return dataBinding.root
    }

    /**
     * Show and hide transactions do not call onResume, so this hook covers the refresh when the
     * fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            Log.i(this::class.java.simpleName, "refresh onHiddenChanged")
            viewModel.noticeRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i(this::class.java.simpleName, "refresh onResume")
        // onResume follows onViewCreated, so a first display requests noticeRefresh from both.
        viewModel.noticeRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRvMessageNotice)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // A null notice from the adapter is ignored; otherwise only its noticeId goes to the
        // ViewModel.
        recyclerView.adapter = MessageNoticeAdapter({ notice: Notice? ->
            notice?.let { viewModel.requestNoticeDetails(it.noticeId) }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel.noticeRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.noticeLoadMore()
            }
        });
        viewModel.noticeRefresh()
    }

}
