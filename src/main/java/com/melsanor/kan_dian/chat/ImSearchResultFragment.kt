/*
 * Shows address-book search results as a paged list of Student rows loaded from
 * RequestModel.requestAddressBookList. The keyword comes from newInstance arguments on first view
 * creation or from refresh(), and clear() empties both keyword and list. Pages use a cursor: a
 * refresh sends no cursor, and load-more sends the last row's uid. Tapping a row opens a
 * one-to-one chat with that student's imAccount.
 */
package com.melsanor.kan_dian.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.entity.AddressBookListEntity
import com.melsanor.kan_dian.entity.Student
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import io.reactivex.subjects.PublishSubject

class ImSearchResultFragment : Fragment() {

    private var keyword: String? = null

    /**
     * The adapter belongs to the fragment instance, so its rows survive view recreation while the
     * RecyclerView is rebuilt in onViewCreated.
     */
    private val mRvAdapter = object : BaseQuickAdapter<Student, BaseViewHolder>(R.layout.item_address_book_list_01) {
        override fun convert(helper: BaseViewHolder, item: Student?) {
            helper.setText(R.id.mTvName, item?.name)
            // A null or blank remark shows empty text; otherwise the remark is shown after a fixed
            // label.
            helper.setText(R.id.mTvRemark, if (item?.remark.isNullOrBlank()) "" else "备注：${item?.remark}")
            GlideUtils.loadImg(helper.getView(R.id.mImgHeader),item?.avatar)
        }
    }

    companion object {
        private const val KeyWord = "KeyWord"

        fun newInstance(keyword: String): ImSearchResultFragment = ImSearchResultFragment().apply {
            val args = Bundle()
            args.putString(KeyWord, keyword)
            arguments = args
        }
    }

    /**
     * No request is made here; with keyword null, the next onViewCreated falls back to the
     * argument keyword.
     */
    fun clear() {
        keyword = null
        mRvAdapter.setNewData(ArrayList())
    }

    /**
     * Reloads from the first page; because keyword is now set, a later onViewCreated keeps it
     * instead of the argument value.
     */
    fun refresh(keyword: String) {
        this.keyword = keyword
        loadData(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.activity_im_search, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.mRvSearchResult)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mRvAdapter
        }

        view.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).run {
            setOnLoadMoreListener { loadData(false) }
        }

        mRvAdapter.setOnItemClickListener { adapter, _, i ->
            (adapter.data[i] as Student).apply {
                enterChatAct(requireActivity(), ChatInfo().apply {
                    type = V2TIMConversation.V2TIM_C2C
                    id = imAccount
                    chatName = name
                }, requireParentFragment().requireArguments().getInt(UserRole))
            }
        }

        // A keyword set by refresh() before the view exists takes precedence over the creation
        // argument.
        keyword = keyword ?: arguments?.getString(KeyWord)
        loadData(true)
    }

    private fun loadData(isRefresh: Boolean) {
        // The cursor is the uid of the last loaded row; for rows with uids 5, 8 and 12, load-more
        // sends 12, while a refresh or an empty list sends null.
        val beforeUserId = if (mRvAdapter.data.isNotEmpty() && !isRefresh) {
            mRvAdapter.data[mRvAdapter.data.size - 1].uid
        } else {
            null
        }
        RequestModel().requestAddressBookList(beforeUserId, keyword, PublishSubject.create(), object : SuccessCallbacks<AddressBookListEntity>() {
            override fun onSuccess(data: AddressBookListEntity?) {
                // The response can arrive after the view is destroyed; returning here keeps the
                // requireView calls below from throwing.
                if (view == null) return
                // Load-more stays enabled only when hasMore is exactly 1; null data or any other
                // value disables it.
                requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableLoadMore(data?.hasMore == 1)
                if (isRefresh) {
                    mRvAdapter.setNewData(data?.studentList)
                } else {
                    data?.studentList?.let { mRvAdapter.addData(it) }
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).closeHeaderOrFooter()
                // The empty view is decided after the list is updated, so it appears only when no
                // rows remain.
                requireView().findViewById<TextView>(R.id.includeEmptyView1).visibility = if (mRvAdapter.data.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onException(model: BaseModel<*>?) {
                super.onException(model)
                // On failure, only the refresh indicator is closed; existing rows and the
                // load-more setting are left unchanged.
                view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.closeHeaderOrFooter()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.closeHeaderOrFooter()
            }
        })
    }
}
