/*
 * Shows a paged list of exams that the user can filter by completion status and sort in ascending
 * or descending order. Changing the filter or sort, or pulling to refresh, resets to page 1 and
 * calls loadData. loadData asks requestModel for one page and, on success, either replaces the
 * adapter's rows or appends to them. Load-more asks for the next page, and the page counter moves
 * forward only when that response arrives. The adapter reports which row was tapped, so a
 * successful result for request code 0 can mark that row attended.
 */
package com.melsanor.kan_dian.ui.exam

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.ExamListData
import kotlinx.android.synthetic.main.activity_exam_list.*

class ExamListActivity : KTActivity() {

    // Sent as the status filter. The radio group sets it, and any button other than the two named
    // ones maps to 0.
    private var isFinish = 0////isFinish// int 0，全部,1 已考试,2 未考试
    private var sort = 1 //sort//int	排序方式,1 升序 2 降序
    // Page of the last successful response. Resets set it back to 1 before a reload; otherwise
    // only onSuccess assigns it, so a failed load-more leaves it unchanged and the next pull
    // retries the same page.
    private var page = 1 //当前页数
    private val pageSize = 10//int	每页大小

    private var mAdapter: ExamListAdapter? = null
    // Row last tapped, recorded by the adapter callback before the details screen opens.
    // onActivityResult updates this row.
    private var checkPosition = 0

    override fun initListener() {

    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        mRvExamList.layoutManager = LinearLayoutManager(this)
        mAdapter = ExamListAdapter(){position,exam ->
            checkPosition = position
        }

        mRvExamList.adapter = mAdapter
        mRvExamList.setHasFixedSize(true)

        mRgExamStatus.setOnCheckedChangeListener { radioGroup, i ->
            isFinish = when(i){
                R.id.mRtJoin -> 1
                R.id.mRtNoJoin -> 2
                else -> 0
            }
            // A new filter starts again from page 1, so the adapter's rows are replaced rather
            // than appended to.
            page = 1
            loadData()
        }

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Requests page + 1 without changing page. For example, with page 2 it requests 3,
                // and page becomes 3 only if that response succeeds.
                loadData(page + 1)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadData()
            }

        })


        // Picking the offered order flips sort, restarts at page 1, closes the popup and its
        // backdrop, and restores the down arrow.
        mTvSelected.setOnClickListener {
            //切换排序方式
            sort = if(sort == 1) 2 else 1
            mTvSort.text = if(sort == 1) "正序" else "倒序"
            page = 1
            loadData()
            mTvSelected.setGone()
            mVFlame.setGone()
            val rightDrawable = resources.getDrawable(R.drawable.ic_exam_list_sort_down,null)
            // setCompoundDrawables draws with the bounds the drawable already has, so they are set
            // to its minimum size first.
            rightDrawable.setBounds(0,0,rightDrawable.minimumWidth,rightDrawable.minimumHeight)
            mTvSort.setCompoundDrawables(null,null,rightDrawable,null)
            mTvSort.invalidate()
        }

        // Tapping the backdrop only closes the popup and leaves sort as it was.
        mVFlame.setOnClickListener {
            mVFlame.setGone()
            mTvSelected.setGone()
            val rightDrawable = resources.getDrawable(R.drawable.ic_exam_list_sort_down,null)
            rightDrawable.setBounds(0,0,rightDrawable.minimumWidth,rightDrawable.minimumHeight)
            mTvSort.setCompoundDrawables(null,null,rightDrawable,null)
            mTvSort.invalidate()
        }
        mTvSort.setOnClickListener {

            // Toggles the popup. Its open state is read from mTvSelected's visibility, and the
            // arrow points up while the popup is open.
            if(mTvSelected.visibility == View.VISIBLE){
                mTvSelected.setGone()
                mVFlame.setGone()
                val rightDrawable = resources.getDrawable(R.drawable.ic_exam_list_sort_down,null)
                rightDrawable.setBounds(0,0,rightDrawable.minimumWidth,rightDrawable.minimumHeight)
                mTvSort.setCompoundDrawables(null,null,rightDrawable,null)
                mTvSort.invalidate()
            }else{
                mTvSelected.setVisible()
                mVFlame.setVisible()
                // The popup offers the order not in use, the opposite of the label shown on
                // mTvSort.
                mTvSelected.text = if(sort == 1) "倒序" else "正序"
                val rightDrawable = resources.getDrawable(R.drawable.ic_exam_list_sort_up,null)
                rightDrawable.setBounds(0,0,rightDrawable.minimumWidth,rightDrawable.minimumHeight)
                mTvSort.setCompoundDrawables(null,null,rightDrawable,null)
                mTvSort.invalidate()
            }


        }

        loadData()

    }


    override fun getCreateViewLayoutId(): Int = R.layout.activity_exam_list


    // requestPage defaults to the current page, so a reload right after a reset asks for page 1.
    private fun loadData(requestPage: Int = page){

        requestModel.requestExamListData(
            isFinish,
            sort,
            requestPage,
            pageSize,
            lifecycleSubject,
            object : SuccessCallbacks<ExamListData>(){
                override fun onSuccess(data: ExamListData?) {
                    page = requestPage

                    // Page 1 replaces the list and any later page appends to it, so a refresh
                    // clears the old rows first.
                    if(page == 1){//刷新
                        mAdapter?.refresh(data?.examList)
                    }else{//加载更多
                        mAdapter?.loadMore(data?.examList)
                    }

                    // Checked on the adapter's full row list after the update. An empty list shows
                    // the no-data text and hides the sort control and the list header.
                    if(mAdapter?.data?.isEmpty() == true){
                        mTvNoData.setVisible()
                        mTvSort.setGone()
                        _mTvExamList.setGone()
                    }else{
                        mTvNoData.setGone()
                        mTvSort.setVisible()
                        _mTvExamList.setVisible()
                    }
                    // Success, exception and error each end the refresh or load-more indicator, so
                    // it stops whichever way the request finishes.
                    mSmartRefreshLayout.closeHeaderOrFooter()
                }

                override fun onException(model: BaseModel<*>?) {
                    super.onException(model)
                    mSmartRefreshLayout.closeHeaderOrFooter()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    mSmartRefreshLayout.closeHeaderOrFooter()
                }

            }
        )


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 0 counts. The row at checkPosition gets isAttend 1
        // and is redrawn on its own, which swaps its icon to the attended one.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            mAdapter?.data?.get(checkPosition)?.isAttend = 1
            mAdapter?.notifyItemChanged(checkPosition)
        }
    }

}
