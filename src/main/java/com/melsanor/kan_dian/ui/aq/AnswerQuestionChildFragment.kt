/*
 * Shows a paged list of question entries for one of two areas, chosen by the integer "type"
 * argument read in onViewCreated. Pull-to-refresh sets page to 1 and load-more increments it, and
 * both then call requestNetData. requestNetData picks the request by type and passes page,
 * lifecycleSubject and the shared requestNetSuccessful callback. That callback replaces the list
 * on page 1 or appends on later pages, toggles the empty view and load-more, and on failure steps
 * page back. An AqRefreshEvent of the same type reloads from page 1.
 */
package com.melsanor.kan_dian.ui.aq

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.entity.AnswerQuestionListEntity
import com.melsanor.kan_dian.entity.ListEntity
import com.melsanor.kan_dian.evevt.AqRefreshEvent

import io.reactivex.subjects.PublishSubject

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AnswerQuestionChildFragment : Fragment() {
    /**
     * Current 1-based page, shared by the listeners and the callback: load-more increments it
     * before requesting, and failure callbacks undo that increment.
     */
    private var page = 1
    /**
     * Stays at the essence area until onViewCreated reads the argument, so any request before that
     * would use the essence list.
     */
    private var type = TYPE_ESSENCE_AREA
    /**
     * Handed to every request and emits ON_DESTROY from onDestroyView; a PublishSubject delivers
     * only to subscribers present when it emits.
     */
    private val lifecycleSubject = PublishSubject.create<Lifecycle.Event>()

    private val mAdapter = object : BaseQuickAdapter<ListEntity, BaseViewHolder>(R.layout.item_answer_question_01) {
        override fun convert(helper: BaseViewHolder, item: ListEntity) {
            GlideUtils.loadImg(helper.getView<ImageView>(R.id.mImgHeader), item.avatar)
            helper.setText(R.id.mTvQuestioner, item.name)
            helper.setText(R.id.mTvQuestion, item.title)
            helper.setText(R.id.mTvCreateTime, item.createdTime)
            // The subject name is wrapped in book-title brackets, e.g. "Math" becomes "《Math》".
            helper.setText(R.id.mTvSubjectName, "《" + item.subjectName + "》")
        }
    }

    /**
     * One callback instance serves both the essence and the "mine" requests, so it reads type and
     * page at the time the response arrives.
     */
    private val requestNetSuccessful = object : SuccessCallbacks<AnswerQuestionListEntity>() {
        override fun onSuccess(data: AnswerQuestionListEntity?) {
            // A response can arrive after the view is destroyed; returning here keeps the
            // requireView calls below from throwing.
            if (view == null) return
            // A null response or isShow not true clears the list, which then shows the empty view
            // below.
            if (data?.isShow == true) {
                // 只有精华区控制父页面中我要提问按钮的显示
                if (type == TYPE_ESSENCE_AREA) {
                    requireParentFragment()?.view?.findViewById<TextView>(R.id.mTvAskQuestion)?.also { setVisible(it) }
                }
                // Page 1 replaces the adapter data and later pages append; a null list on a later
                // page leaves the rows unchanged.
                page.also {
                    if (it == 1) {
                        mAdapter.setNewData(data.list)
                    } else {
                        data.list?.also { list ->
                            mAdapter.addData(list)
                        }
                    }
                }
            } else {
                mAdapter.setNewData(listOf())
            }
            requireView().findViewById<View>(R.id.includeEmptyView).visibility = if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
            // When hasMore is absent or the data is null, load-more stays enabled.
            requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableLoadMore(data?.hasMore ?: true)
            // Ends whichever header or footer animation started this request.
            requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).closeHeaderOrFooter()
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            // Undoes the load-more increment so the next attempt asks for the same page, e.g. a
            // failed page 3 leaves page at 2 and the next load-more requests 3 again; page 1 never
            // drops below 1.
            if (page > 1) page -= 1
            view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.closeHeaderOrFooter()
        }

        override fun onException(model: BaseModel<*>?) {
            super.onException(model)
            if (page > 1) page -= 1
            view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.closeHeaderOrFooter()
        }
    }


    // 在Fragment的onCreateView中注册EventBus
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Unregistration happens only in onDestroy, so while the view is gone events can still
        // trigger requests whose success is then ignored by the view check.
        EventBusHelper.register(this)
        return inflater.inflate(R.layout.fragment_answer_question_child, container, false)
    }

    override fun onDestroyView() {
        // Emitted before the view is torn down, while the view is still attached.
        lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY)
        super.onDestroyView()
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    /**
     * POSTING runs the handler on whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun askQuestionAfterRefresh(event: AqRefreshEvent) {
        // 在提问之后只刷新与事件类型相同的页
        if (event.type == type) {
            // Resetting to page 1 makes the response replace the list rather than append to it.
            page = 1
            requestNetData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before requestNetData, since the request choice depends on type; with no
        // arguments it falls back to the essence area.
        type = arguments?.getInt(TYPE) ?: TYPE_ESSENCE_AREA
        requireView().findViewById<RecyclerView>(R.id.mRvAnswerQuestion).run {
            layoutManager = LinearLayoutManager(requireActivity())
            mAdapter.setOnItemClickListener { adapter, _, position ->
                startActivity(Intent(
                    requireContext(),
                    AskQuestionDetailsActivity::class.java
                ).apply {
                    // Bounds check on position; if it fails, the activity starts with no title or
                    // url extras.
                    if (adapter.data.isNotEmpty() && adapter.data.size > position) {
                        (adapter.data[position] as ListEntity).also {
                            putExtra("title", "答疑")
                            // Appends with "&", so linkUrl is expected to carry a query already,
                            // e.g. "...?id=5" becomes "...?id=5&userId=...&sessionKey=...".
                            putExtra("url", "${it.linkUrl}&userId=${LoginUserInfoHelper.getUserInfo().userId}&sessionKey=${LoginUserInfoHelper.getUserInfo().sessionKey}")
                        }
                    }
                })
            }
            adapter = mAdapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).apply {
            setOnRefreshListener {
                page = 1
                requestNetData()
            }
            setOnLoadMoreListener {
                page += 1
                requestNetData()
            }
        }
        // Initial load with page still at 1.
        requestNetData()
    }

    /**
     * Both endpoints are asked for pages of 10 items.
     */
    private fun requestNetData() {
        if (type == TYPE_ESSENCE_AREA) {
            RequestModel().requestAnswerQuestionList(page, 10, lifecycleSubject, requestNetSuccessful)
        } else {
            RequestModel().requestAnswerQuestionMyList(page, 10, lifecycleSubject, requestNetSuccessful)
        }
    }

    companion object {
        private const val TYPE = "type"

        /**
         * The type is stored in arguments and read back in onViewCreated.
         */
        fun newInstance(type: Int = TYPE_ESSENCE_AREA): AnswerQuestionChildFragment {
            var fragment = AnswerQuestionChildFragment()
            var bundle = Bundle()
            bundle.putInt(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Also compared against AqRefreshEvent.type to decide which page reloads.
         */
        const val TYPE_ESSENCE_AREA = 0x1
        const val TYPE_MINE_AREA = 0x2
    }
}
