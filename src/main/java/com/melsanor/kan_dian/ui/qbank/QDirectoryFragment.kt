/*
 * Lists the papers or chapters for one question type, which is read from the TYPE argument, and
 * opens the chosen one. initView makes a one-time choice of adapter: DirectoryRv1Adapter for
 * Q_TYPE_ZJLX, whose clicks ask the server before opening a question or result screen, and
 * DirectoryRv2Adapter for every other type, whose clicks open a web page. getData pages through
 * requestModel.getTKPaperList using the static subjectId and provinceId on QDirectoryActivity, and
 * writes rows through myAdapter. Because myAdapter reads whatever adapter the RecyclerView holds,
 * the same paging code serves both modes. Loads are triggered by loadData, by becoming visible
 * when QDirectoryActivity reports a change, and by onResume.
 */
package com.melsanor.kan_dian.ui.qbank

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.DevelopHelper
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.web.WebViewActivity
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.KanDianApp
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTLazyFragment
import com.melsanor.kan_dian.entity.PaperListBean
import com.melsanor.kan_dian.entity.QuestionLEntetBean

class QDirectoryFragment : KTLazyFragment() {

    companion object {
        const val TYPE = "TYPE"

        /**
         * Stores the type in the arguments so that it survives recreation; question_type reads it
         * back.
         */
        fun getDirectoryFragment(type: Int): QDirectoryFragment {
            val f = QDirectoryFragment()
            val b = Bundle()
            b.putInt(TYPE, type)
            f.arguments = b
            return f
        }
    }

    /**
     * Both adapters are built when the fragment is constructed, with no rows, but initView
     * attaches only one of them. Rv1 keeps this fragment so that it can query getIsZJLX on each
     * bind.
     */
    private val mRv1Adapter: DirectoryRv1Adapter = DirectoryRv1Adapter(this,R.layout.item_directory_layout_1, null)
    private val mRv2Adapter = DirectoryRv2Adapter(R.layout.item_directory_layout_2, null)


    /**
     * Returns 0 when there are no arguments or no TYPE key.
     */
    fun question_type(): Int = arguments?.getInt(TYPE, 0)?:0

    override fun initListener() {
    }

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_directory_layout

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // Pull-to-refresh calls getData(), which starts again at page 1. Load-more calls
        // getData(true), which asks for the page after the last one loaded.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_director).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getData(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData()
            }
        })

        val view = requireView().findViewById<RecyclerView>(R.id.rv_directory).apply {
            layoutManager = LinearLayoutManager(context)
            // The value of each branch is its last expression, and that adapter becomes the
            // RecyclerView's adapter.
            adapter = if (question_type() == TKQuestionActivity.Q_TYPE_ZJLX) {
                mRv1Adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_directory))
                val tvEmpty: View = LayoutInflater.from(activity).inflate(R.layout.view_state_empty, requireView().findViewById<RecyclerView>(R.id.rv_directory), false)
                val tv_content =  tvEmpty.findViewById<TextView>(R.id.tv_content)
                tv_content.text = "暂无试题"
                mRv1Adapter.setEmptyView(tvEmpty)

                // A click is gated on the network first and then on question_num. A chapter with 0
                // questions only shows a toast.
                mRv1Adapter.setOnItemClickListener { _, _, position ->
                    if (hasNetWorkConection()) {
                        if (mRv1Adapter.data.get(position).question_num > 0) {
                            when (question_type()) {
                                // getEnter reports whether the chapter is finished. finished == 1
                                // opens QResultActivity and any other value opens
                                // TKQuestionActivity. In both cases Q_ISNEW is 0.
                                TKQuestionActivity.Q_TYPE_ZJLX -> {
                                    // The server tells whether the chapter is already finished
                                    requestModel.getEnter(question_type(), QDirectoryActivity.subjectId, myAdapter.data[position].id, 0,0,
                                            lifecycleSubject,object :SuccessCallbacks<QuestionLEntetBean>(){
                                        override fun onSuccess(data: QuestionLEntetBean) {
                                            startActivity(Intent(this@QDirectoryFragment.activity, if (data.finished == 1) QResultActivity::class.java else TKQuestionActivity::class.java).apply {
                                                putExtra(TKQuestionActivity.QUESTION_TYPE, question_type())
                                                putExtra(TKQuestionActivity.SUBJECTID, QDirectoryActivity.subjectId)
                                                putExtra(TKQuestionActivity.CHAPTERID, myAdapter.data[position].id)
                                                putExtra(TKQuestionActivity.Q_ISNEW, 0)
                                            })
                                        }
                                    })
                                }
                                else -> {
                                    startActivity(Intent(activity, if (myAdapter.data[position].done) QResultActivity::class.java else TKQuestionActivity::class.java).apply {
                                        putExtra(TKQuestionActivity.QUESTION_TYPE, question_type())
                                        putExtra(TKQuestionActivity.SUBJECTID, QDirectoryActivity.subjectId)
                                        putExtra(TKQuestionActivity.CHAPTERID, myAdapter.data[position].id)
                                        // A done item opens the result screen with Q_ISNEW 0. An
                                        // item that is not done opens the questions with Q_ISNEW
                                        // 1.
                                        putExtra(TKQuestionActivity.Q_ISNEW, if (!myAdapter.data[position].done) 1 else 0)
                                    })
                                }
                            }
                        } else {
                            ToastUtils.showShort("试题正在上传中！")
                        }
                    } else {
                        ToastUtils.showShort(getString(R.string.str_no_net_prompts))
                    }
                }
                mRv1Adapter
            } else {
                // For other types the network is checked only once, when the view is set up. If
                // the device is offline then, no click listener is set and only a toast shows. The
                // adapter is still attached, so a later refresh can fill it.
                if (hasNetWorkConection()) {
                    val tvEmpty: View = LayoutInflater.from(activity).inflate(R.layout.view_state_empty, requireView().findViewById<RecyclerView>(R.id.rv_directory), false)
                    val tv_content =  tvEmpty.findViewById<TextView>(R.id.tv_content)
                    tv_content.text = "暂无试题"
                    mRv2Adapter.setEmptyView(tvEmpty)
                    // Builds an H5 address from DevelopHelper's base URL, the user's sessionKey
                    // and userId, and KanDianApp.stuId. pageType is "view" when show_result is set
                    // and "enter" otherwise, and the paper id comes last.
                    mRv2Adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                            val b = (adapter!!.data[position] as PaperListBean.ListBean)
                            var url: String = DevelopHelper.getH5BaseUrl() +
                                    "kandianTextAllTwo.html?sessionKey=${LoginUserInfoHelper.getUserInfo().sessionKey}" +
                                    "&stuId=${KanDianApp.stuId}" +
                                    "&userId=${LoginUserInfoHelper.getUserInfo().userId}" +
                                    "&pageType=${if (b.show_result) "view" else "enter"}" +
                                    "&type=kandianyun" +
                                    "&tiType=1" +
                                    "&mode=1" + "&paperId=" + b.id

                            // WebViewActivity receives the paper name as "title" and the built
                            // address as "url".
                            Intent(this@QDirectoryFragment.requireContext(), WebViewActivity::class.java).apply {
                                putExtra("title", b.name)
                                putExtra("url", url)
                            }.let { startActivity(it) }
                        }
                    }
                } else {
                    ToastUtils.showShort(getString(R.string.str_no_net_prompts))
                }
                mRv2Adapter
            }
        }
    }

    /**
     * Nothing loads until the fragment has an activity and QDirectoryActivity.subjectId is
     * positive.
     */
    override fun loadData() {
        if (activity!=null && QDirectoryActivity.subjectId > 0) {
            showProgressDialog()
            getData()
        }
    }

    fun getIsZJLX(): Boolean = question_type() == TKQuestionActivity.Q_TYPE_ZJLX

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads from page 1 only when the page becomes visible and QDirectoryActivity.isChange()
        // is true.
        if (activity!=null&&isVisibleToUser&&QDirectoryActivity.isChange()) {
            showProgressDialog()
            getData()
        }
    }

    /**
     * Page of the last loaded response. Load-more asks for the page after it and stores it once
     * the rows arrive; refresh sets it back to 1.
     */
    var page =1
    /**
     * When page is 3, a load-more asks for 4 and a refresh asks for 1. page is updated only after
     * a successful response while the fragment is visible, so a failed load-more asks for the same
     * page again next time.
     */
    fun getData( isLoad:Boolean =false) {
        val nextPage = if (isLoad){
            page + 1
        }else{
            1
        }
        requestModel.getTKPaperList(QDirectoryActivity.subjectId, QDirectoryActivity.provinceId,question_type(),nextPage,
                lifecycleSubject,object :

                SuccessCallbacks<PaperListBean>() {
            override fun onSuccess(data: PaperListBean) {
                hideProgressDialog()
                // A response that arrives while the fragment is not the visible page is dropped.
                // Both header and footer are closed so that no spinner stays open, and page keeps
                // its old value.
                if (userVisibleHint) {
                    page = nextPage
                    if (isLoad){
                         // Appends the new rows. When hasMore is false the footer is switched to
                         // its no-more state, which blocks further load-more.
                         myAdapter.addData(data.list)
                        if (!data.hasMore){
                            requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_director).finishLoadMoreWithNoMoreData()
                        }else{
                            requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_director).finishLoadMore()
                        }
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_director).finishRefresh()
                        // A no-more state left by an earlier load-more is cleared only when the
                        // server says there are more pages.
                        if (data.hasMore){
                            requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_director).resetNoMoreData()
                        }
                        // Replaces all rows with the first page.
                        myAdapter.setNewData(data.list)
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_director).apply {
                        finishRefresh()
                        finishLoadMore()
                    }
                }
            }

            override fun onException(model: BaseModel<*>?) {
                super.onException(model)
                // On failure the header or footer that is open is closed, and page and rows stay
                // as they were.
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_director).closeHeaderOrFooter()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_director).closeHeaderOrFooter()
            }
        }
        )
    }

    /**
     * Resolves the adapter from the RecyclerView on every access. It therefore needs the view to
     * exist and initView to have set an adapter first, and the cast assumes that adapter's item
     * type.
     */
    val myAdapter: BaseQuickAdapter<PaperListBean.ListBean, BaseViewHolder>
        get() = requireView().findViewById<RecyclerView>(R.id.rv_directory).adapter as BaseQuickAdapter<PaperListBean.ListBean, BaseViewHolder>

    override fun onResume() {
        super.onResume()
        // Reloads on resume only while visible, attached to an activity and with a positive
        // subjectId. loadData checks the same activity and subjectId conditions again.
        if (userVisibleHint&&ObjectUtils.isNotEmpty(activity)&&QDirectoryActivity.subjectId > 0){
            showProgressDialog()
            loadData()
        }
    }
}
