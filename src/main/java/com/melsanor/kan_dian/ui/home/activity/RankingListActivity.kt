/*
 * Shows a paged ranking list, the current user's own rank row and a header with the top three
 * entries. initView sets up the RecyclerView and inflates the header, keeping its nine views in
 * fields. initDataAfterView then requests the first page. Each response fills the user's row. Page
 * 1 replaces the list and redraws the header; later pages are appended. Paging stops when hasMore
 * is 0. The fields type and page are shared by getRank and both listeners: a tab switch resets
 * page to 1 and stores the new type, and load-more increments page and reuses the stored type.
 */
package com.melsanor.kan_dian.ui.home.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.comm_core.weight.RecycleViewItemLine
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.ui.home.adapter.RankingAdapter
import com.melsanor.kan_dian.ui.home.bean.RankBean
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment
import kotlinx.android.synthetic.main.activity_ranking_list.*

class RankingListActivity: KTActivity() {
    // Ranking category, sent as a string; kept here so load-more requests the same category as the
    // last tab switch.
    var type = 0
    lateinit var tv_no1_name: TextView
    lateinit var tv_no2_name: TextView
    lateinit var tv_no3_name: TextView
    lateinit var tv_no1_min: TextView
    lateinit var tv_no2_min: TextView
    lateinit var tv_no3_min: TextView
    lateinit var iv_no1_img: ImageView
    lateinit var iv_no2_img: ImageView
    lateinit var iv_no3_img: ImageView
    var ra: RankingAdapter = RankingAdapter()
    // 1-based page number. getRank reads it when it is called and treats 1 as a fresh list rather
    // than an append.
    var page: Int = 1

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        rv_rank_list.layoutManager = LinearLayoutManager(this)
        rv_rank_list.adapter = ra
        rv_rank_list.addItemDecoration(RecycleViewItemLine(this, LinearLayoutManager.VERTICAL, 30, R.color.white))
        // Passing the parent with attachToRoot false gives the header correct layout params
        // without adding it to that parent; the adapter shows it through addHeaderView.
        val head = layoutInflater.inflate(R.layout.head_rank_list, rv_rank_list.parent as ViewGroup, false)
        tv_no1_name = head.findViewById(R.id.tv_no1_name)
        tv_no2_name = head.findViewById(R.id.tv_no2_name)
        tv_no3_name = head.findViewById(R.id.tv_no3_name)
        tv_no1_min = head.findViewById(R.id.tv_no1_min)
        tv_no2_min = head.findViewById(R.id.tv_no2_min)
        tv_no3_min = head.findViewById(R.id.tv_no3_min)
        iv_no1_img = head.findViewById(R.id.iv_no1_img)
        iv_no2_img = head.findViewById(R.id.iv_no2_img)
        iv_no3_img = head.findViewById(R.id.iv_no3_img)
        // These lateinit header fields must be assigned before any response arrives, because
        // initTop writes to all of them.
        ra.addHeaderView(head)
        ra.setEnableLoadMore(true)
        ra.setLoadMoreView(SimpleLoadMoreView())
    }

    override fun getCreateViewLayoutId(): Int {
         return R.layout.activity_ranking_list
    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        // The first load uses the default type 0 and page 1.
        getRank(type.toString())
    }

    fun getRank(type: String) {
        requestModel.onRankList(XunLianYingClassFragment.S, type, page, lifecycleSubject, object : SuccessCallbacks<RankBean>() {
            override fun onSuccess(data: RankBean?) {
                tv_updata_time.text = "数据更新时间：${data?.updateTime}"
                with(data) {
                    GlideUtils.loadCircleImg(iv_self_img, this?.myInfo?.avatar) // 头像
                    tv_rank_number.setRankNum("${this?.myInfo?.rank}") // 排名
                    tv_self_name.text = this?.myInfo?.nickname // 姓名
                    tv_self_min.text = "${this?.myInfo?.time_length}" // 时长

                    // Resets all three podium slots to "未上榜", 0 and the default avatar, then fills
                    // as many slots as the list has entries. For example, two entries fill slots 1
                    // and 2, and slot 3 keeps the defaults; three or more fill all slots from the
                    // first three entries.
                    fun initTop() {
                        with(this) {
                            tv_no1_name.text = "未上榜"
                            tv_no2_name.text = "未上榜"
                            tv_no3_name.text = "未上榜"
                            tv_no1_min.text = "0"
                            tv_no2_min.text = "0"
                            tv_no3_min.text = "0"
                            GlideUtils.loadLocalImg(iv_no1_img, R.mipmap.ic_defult_head)
                            GlideUtils.loadLocalImg(iv_no2_img, R.mipmap.ic_defult_head)
                            GlideUtils.loadLocalImg(iv_no3_img, R.mipmap.ic_defult_head)
                        }
                        when(data?.list?.size) {
                            0 -> {} // 无人上榜，保留默认显示
                            1 -> {
                                tv_no1_name.text = data?.list?.get(0)?.nickname
                                tv_no1_min.text = data?.list?.get(0)?.time_length
                                GlideUtils.loadCircleImg(iv_no1_img, data?.list?.get(0)?.avatar)
                            }
                            2 -> {
                                tv_no1_name.text = data?.list?.get(0)?.nickname
                                tv_no2_name.text = data?.list?.get(1)?.nickname
                                tv_no1_min.text = data?.list?.get(0)?.time_length
                                tv_no2_min.text = data?.list?.get(1)?.time_length
                                GlideUtils.loadCircleImg(iv_no1_img, data?.list?.get(0)?.avatar)
                                GlideUtils.loadCircleImg(iv_no2_img, data?.list?.get(1)?.avatar)
                            }
                            else -> {
                                tv_no1_name.text = data?.list?.get(0)?.nickname
                                tv_no2_name.text = data?.list?.get(1)?.nickname
                                tv_no3_name.text = data?.list?.get(2)?.nickname
                                tv_no1_min.text = data?.list?.get(0)?.time_length
                                tv_no2_min.text = data?.list?.get(1)?.time_length
                                tv_no3_min.text = data?.list?.get(2)?.time_length
                                GlideUtils.loadCircleImg(iv_no1_img, data?.list?.get(0)?.avatar)
                                GlideUtils.loadCircleImg(iv_no2_img, data?.list?.get(1)?.avatar)
                                GlideUtils.loadCircleImg(iv_no3_img, data?.list?.get(2)?.avatar)
                            }
                        }
                    }

                    // With page 2, for instance, the rows are appended and the header is left
                    // unchanged. Only page 1 replaces the adapter data and rebuilds the podium, so
                    // the header always reflects the first page's leading entries.
                    if (page > 1) {
                        this?.list?.let { ra.addData(it) }
                    } else {
                        ra.setNewData(this?.list)
                        initTop()
                    }
                    // This resets the load-more footer so the next scroll to the bottom can
                    // trigger another request. loadMoreEnd(true) then stops further requests and
                    // hides the footer once the server reports no more pages.
                    ra.loadMoreComplete() // 加载完成

                    if (this?.hasMore == 0) {
                        ra.loadMoreEnd(true)
                    }
                }
            }
        })
    }

    override fun initListener() {
        rtv_view.changeTable {
                // page must be reset before getRank runs, since getRank reads the field; otherwise
                // a new tab would request a later page and its rows would be appended to the old
                // tab's list.
                page = 1
                type = it
                getRank(it.toString())
            }

        ra.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // page is advanced before the request, so getRank sends the next page and the
                // response takes the append branch.
                page++
                getRank(type.toString())
            }
        }, rv_rank_list)
    }

}
