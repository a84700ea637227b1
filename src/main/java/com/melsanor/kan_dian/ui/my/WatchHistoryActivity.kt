/*
 * Shows the user's watch history as a paged list split into a today section and an earlier
 * section. onResume loads page 1, at once the first time and through RxJavaUtils.delay afterwards;
 * pull-to-refresh does the same, and load-more asks for the next page. getData rebuilds datas with
 * header entries on refresh and appends list items on load-more. Tapping a row opens
 * VideoPlayActivity for that course.
 */
package com.melsanor.kan_dian.ui.my

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.rx.rxjava.RxJavaUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.HistoryEntity
import com.melsanor.kan_dian.entity.HistoryItemHeader
import com.melsanor.kan_dian.ui.live.VideoPlayActivity
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_watch_history.*

class WatchHistoryActivity : KTActivity() {
    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_watch_history
    }

    var page = 1
    // Backing list given to the adapter at creation; a refresh clears and refills it, then passes
    // it to setNewData.
    var datas = mutableListOf<MultiItemEntity>()
    override fun initListener() {
        srl_history.setOnLoadMoreListener {
            getData(true)
        }
        srl_history.setOnRefreshListener { getData() }
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {

        with(rv_history) {
            // With this layout manager an IndexOutOfBoundsException during layout is printed
            // instead of thrown.
            layoutManager = RecyclerViewNoBugLinearLayoutManager(this@WatchHistoryActivity)
            val historyAdapter = object : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {
                // Types 0 and 2 are section headers sharing one layout and differing only in text;
                // type 1 is a history row. 0 and 2 are also the arguments getData passes to
                // HistoryItemHeader.
                init {
                    addItemType(0, R.layout.header_history_item)
                    addItemType(2, R.layout.header_history_item)
                    addItemType(1, R.layout.item_watch_history)
                }

                override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
                    when (helper.itemViewType) {
                        0 -> {
                            helper.setText(R.id.tv_header_history, "今天")
                        }
                        1 -> {
                            // Every type-1 entry, whether added from today or from list, has to be
                            // a HistoryEntity.Today or this cast throws.
                            val item = item as HistoryEntity.Today
                            helper.setText(R.id.tv_history_title, item.course_name)
                                .setText(R.id.tv_history_sub, "讲师：${item.teacher_name}")
                                .setText(R.id.tv_history_time, "观看至：${item.last_progress}")
                            // setGone with false makes the time GONE, while setVisible with false
                            // leaves v_history INVISIBLE but keeping its space; show_progress 1
                            // shows both, any other value such as 0 hides both.
                            if (item.show_progress != 1) {
                                helper.setGone(R.id.tv_history_time, false)
                                    .setVisible(R.id.v_history, false)
                            } else {
                                helper.setGone(R.id.tv_history_time, true)
                                    .setVisible(R.id.v_history, true)

                            }
                            helper.itemView.setOnClickListener {
                                VideoPlayActivity.startVideoPlayActivityLocked(item.course_id,item.course_type,item.stuId)
                            }
                        }
                        2 -> {
                            helper.setText(R.id.tv_header_history, "更早")
                        }
                    }
                }

            }
            // Shown when the data is empty, such as a refresh returning neither today nor list
            // entries.
            historyAdapter.setEmptyView(R.layout.view_state_empty, rv_history)
            adapter = historyAdapter
        }
    }

    // A refresh clears datas and restarts at page 1 once its response arrives. A load-more advances
    // page once its request succeeds.
    private fun getData(isLoad: Boolean = false) {
        // With page 3, load-more asks for 4 and refresh for 1; page moves only in onSuccess, so a
        // failed load-more retries the same page.
        val requestPage = if (isLoad) page + 1 else 1
        requestModel.getHistory(requestPage, lifecycleSubject,
            object : SuccessCallbacks<HistoryEntity>() {
                override fun onSuccess(data: HistoryEntity) {
                    page = requestPage
                    if (isLoad) {
                        // Load-more items are appended with no new header, continuing the last
                        // section; an empty page ends paging.
                        if (ObjectUtils.isNotEmpty(data.list)) {
                            adapter.addData(data.list)
                        } else {
                            srl_history.finishLoadMoreWithNoMoreData()
                        }
                        srl_history.finishLoadMore()
                    } else {
                        datas.clear()
                        // A header goes only before a non-empty section: both present give [header
                        // 0, today…, header 2, list…]; only list gives [header 2, list…]; both
                        // empty leave datas empty.
                        if (ObjectUtils.isNotEmpty(data.today)) {
                            datas.add(HistoryItemHeader(0))
                            datas.addAll(data.today)
                            if (ObjectUtils.isNotEmpty(data.list)) {
                                datas.add(HistoryItemHeader(2))
                                datas.addAll(data.list)
                            }
                        } else {
                            if (ObjectUtils.isNotEmpty(data.list)) {
                                datas.add(HistoryItemHeader(2))
                                datas.addAll(data.list)
                            }
                        }
                        srl_history.finishRefresh()
                        adapter.setNewData(datas)
                    }
                }

                override fun onException(model: BaseModel<*>?) {
                    super.onException(model)
                    // Closes whichever refresh header or load-more footer is open; page and datas
                    // stay unchanged.
                    srl_history.closeHeaderOrFooter()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    srl_history.closeHeaderOrFooter()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // The first resume loads at once; each later resume reloads page 1 through
        // RxJavaUtils.delay with argument 1.
        if (isFist) {
            getData()
            isFist = !isFist
        } else {
            RxJavaUtils.delay(1, Consumer<Long> { getData() })
        }
    }

    var isFist = true
    // Casts rv_history.adapter on every read, so it only works after initView has set the adapter.
    val adapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>
        get() = rv_history.adapter as BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>

    /**
     * 处理recycleView crash bug
     */
    class RecyclerViewNoBugLinearLayoutManager(context: Context) :
        LinearLayoutManager(context) {

        override fun onLayoutChildren(
            recycler: RecyclerView.Recycler,
            state: RecyclerView.State
        ) {
            // Only IndexOutOfBoundsException is caught; that layout pass is dropped after printing
            // the trace, and other exceptions still propagate.
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }
        }
    }
}
