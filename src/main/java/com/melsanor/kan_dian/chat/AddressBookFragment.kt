/*
 * Shows a paged, pull-to-refresh list of students and opens a chat with one when tapped, plus a
 * search box whose results show in a child ImSearchResultFragment. Pages come from
 * requestAddressBookList: a refresh replaces the adapter data, while load more passes the last
 * loaded student's uid and appends. The result fragment is created on the first non-empty search
 * and added once. After that it is shown, hidden and refreshed on later searches and cancels. The
 * cancel button's visibility follows the search text and whether results are on screen.
 */
package com.melsanor.kan_dian.chat

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.KeyboardUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.entity.AddressBookListEntity
import com.melsanor.kan_dian.entity.Student
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.fragment_address_book.*

class AddressBookFragment : Fragment() {

    companion object {
        /**
         * The role goes into the arguments, which survive fragment re-creation, and is read back
         * when a chat is entered.
         */
        fun newInstance(userRole: Int): AddressBookFragment {
            val fragment = AddressBookFragment()
            val args = Bundle()
            args.putInt("UserRole", userRole)
            fragment.arguments = args
            return fragment
        }
    }

    private val mRvAdapter = AddressBookAdapter(R.layout.item_address_book_list_01)
    // Null until the first non-empty search; afterwards the same instance is reused and only
    // shown, hidden, refreshed or cleared.
    private var searchResultFragment: ImSearchResultFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_address_book, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every editor action hides the keyboard and is consumed, but only the search action runs
        // a query.
        mTvEnterSearchAct.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // An empty query only runs the cancel action.
                    if (mTvEnterSearchAct.text.isNullOrEmpty()) {
                        mTvSearchCancel.performClick()
                        return@setOnEditorActionListener true
                    }
                    // Each search, first or later, reaches the fragment through refresh below,
                    // whatever query it was created with.
                    if (searchResultFragment == null)
                        searchResultFragment = ImSearchResultFragment.newInstance(mTvEnterSearchAct.text.toString())
                    // The isAdded check keeps repeated searches from adding the same fragment
                    // twice.
                    searchResultFragment?.let {
                        if (!it.isAdded)
                            childFragmentManager.beginTransaction().add(R.id.mLayoutSearchResult, it).commit()
                    }
                    // Undoes a hide done by cancel, so a new search shows results again.
                    searchResultFragment?.let {
                        if (it.isHidden)
                            childFragmentManager.beginTransaction()
                                .show(it)
                                .commit()
                    }
                    searchResultFragment?.refresh(mTvEnterSearchAct.text.toString())
                }
            }
            KeyboardUtils.hideSoftInput(v)
            return@setOnEditorActionListener true
        }
        mTvEnterSearchAct.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cancel is gone only when the box is empty and a result fragment exists and is
                // hidden; in every other case it is visible.
                if (s.isNullOrEmpty() && searchResultFragment?.isHidden == true) {
                    mTvSearchCancel.setGone()
                } else {
                    mTvSearchCancel.setVisible()
                }
            }
        })

        mTvSearchCancel.setOnClickListener {
            // Clearing the text fires onTextChanged while results are still shown, which makes
            // cancel visible; the setGone below then hides it.
            mTvEnterSearchAct.setText(null)
            KeyboardUtils.hideSoftInput(mTvEnterSearchAct)
            // isHidden == false is false for a null fragment, so the !! runs only when an instance
            // exists.
            if (searchResultFragment?.isHidden == false)
                childFragmentManager.beginTransaction().hide(searchResultFragment!!).commit()
            searchResultFragment?.clear()
            mTvSearchCancel.setGone()
            // Moving focus to the root view takes it off the search box.
            this@AddressBookFragment.view?.requestFocus()
        }
        mRvAddressBook.layoutManager = LinearLayoutManager(requireContext())
        mRvAdapter.setOnItemClickListener { adapter, _, position ->
            val student = adapter.data[position] as Student
            // The chat target is built from the tapped student's IM account and name.
            val chatInfo = ChatInfo()
            chatInfo.type = 1
            chatInfo.id = student.imAccount
            chatInfo.chatName = student.name
            enterChatAct(requireContext(), chatInfo, requireArguments().getInt(UserRole))
        }
        mRvAddressBook.adapter = mRvAdapter
        loadData(true)
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
    }

    private fun loadData(isRefresh: Boolean) {
        var uid: String? = null
        // A refresh or an empty list starts with uid null; otherwise the last row's uid marks the
        // next page. Example: with 20 rows loaded, load more sends the uid of index 19.
        if (mRvAdapter.data.isNotEmpty() && !isRefresh) {
            uid = mRvAdapter.data[mRvAdapter.data.size - 1].getUid()
        }
        val requestModel = RequestModel()
        requestModel.requestAddressBookList(uid, null, PublishSubject.create(), object : SuccessCallbacks<AddressBookListEntity>() {
            override fun onSuccess(data: AddressBookListEntity?) {
                // A response that arrives after the view is gone has nothing to update.
                if (view == null) return
                // Load more stays enabled only while hasMore equals 1; a null response disables
                // it.
                mSmartRefreshLayout.setEnableLoadMore(data != null && data.hasMore == 1)
                // On refresh a null studentList is passed to setNewData as is; on load more a null
                // list appends nothing.
                if (isRefresh)
                    mRvAdapter.setNewData(data?.studentList)
                else data?.studentList?.let {
                    mRvAdapter.addData(it)
                }
                mSmartRefreshLayout.closeHeaderOrFooter()
                // Empty view and search group are set opposite, based on all rows in the adapter,
                // not just this page.
                includeEmptyView.visibility = if (mRvAdapter.data.isEmpty()) View.VISIBLE else View.GONE
                mGroupHideSearchEt.visibility = if (mRvAdapter.data.isEmpty()) View.GONE else View.VISIBLE
                // != false holds when there is no result fragment or it is hidden, so cancel goes
                // away only when no results are on screen.
                if (searchResultFragment?.isHidden != false) {
                    mTvSearchCancel.setGone()
                }
            }

            override fun onException(model: BaseModel<*>?) {
                super.onException(model)
                // Failures only stop the header or footer indicator; rows already loaded are kept.
                if (view != null) mSmartRefreshLayout.closeHeaderOrFooter()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                if (view != null) mSmartRefreshLayout.closeHeaderOrFooter()
            }
        })
    }
}
