/*
 * Shows one tab's list of the user's orders in a pull-to-refresh list, fetching pages from the
 * order endpoint filtered by the type passed in the fragment arguments. getData sends each
 * response through its success callback into the adapter built in initView. That adapter renders
 * each order and routes taps by order status and type. The page counter is shared by refresh and
 * load-more requests and only advances when a response arrives. The adapter property only works
 * once initView has installed the adapter on the list.
 */
package com.melsanor.kan_dian.ui.my

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.helper.loadCircleImg
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTLazyFragment
import com.melsanor.kan_dian.entity.CenterOrderEntity
import com.melsanor.kan_dian.ui.home.activity.H5PayActivity
import com.melsanor.kan_dian.ui.home.activity.XiLieKeClassActivity
import com.melsanor.kan_dian.ui.home.activity.XunLianYingClassActivity
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment
import kotlinx.android.synthetic.main.fragment_my_order_layout.*

class MyOrderFragment : KTLazyFragment() {

    // Overrides the base-class loading hook and is also called from onResume; it always requests
    // the first page because isLoad defaults to false.
    override fun loadData() {
        getData()
    }

    // Page numbers start at 1. A refresh resets this to 1, and a load-more increments it, once
    // the response arrives.
    var page = 1

    // Fetches one page of orders: page 1 for a refresh, or page + 1 when isLoad is true. The type
    // filter comes from the TYPE argument, falling back to 0 when the arguments are missing.
    fun getData(isLoad: Boolean = false) {
        // When offline, both the header and the footer are finished so neither spinner keeps
        // running, and no request is made.
        if (!hasNetWorkConection()) {
            ToastUtils.showShort(getString(R.string.str_no_net_prompts))
            srl_q_my_order.finishRefresh()
            srl_q_my_order.finishLoadMore()
            return
        }
        // Computed before the request but written to page only on success, so a failed load-more
        // retries the same page. Example: page is 3 and load-more asks for 4; on error page stays
        // 3, and the next pull-up asks for 4 again.
        val requestPage = if (isLoad) page + 1 else 1
        requestModel.getCenterOrder(
            requestPage, arguments?.getInt(
                TYPE,
                0
            ) ?: 0, getLifecycleSubject(),
            object : SuccessCallbacks<CenterOrderEntity>() {
                override fun onSuccess(data: CenterOrderEntity) {
                    page = requestPage
                    // Load-more stays enabled only while the server reports hasMore == 1; any
                    // other value turns the footer off.
                    srl_q_my_order.setEnableLoadMore(data.hasMore == 1)
                    if (isLoad) {
                        srl_q_my_order.finishLoadMore()
                        // A short page ends paging even if hasMore is 1, with 10 treated as the
                        // full page size. Example: 7 items returned switch the footer to
                        // no-more-data and show the toast.
                        if (data.hasMore == 0 || data.paginationList.size < 10) {
                            srl_q_my_order.finishLoadMoreWithNoMoreData()
                            ToastUtils.showShort("没有更多数据了")
                        }
                        // Appended after the footer is finished, so the new rows go under the
                        // existing ones.
                        adapter.addData(data.paginationList)
                    } else {
                        srl_q_my_order.finishRefresh()
                        // A refresh replaces the whole list, which also drops any rows loaded by
                        // earlier load-more calls.
                        adapter.setNewData(data.paginationList)
                    }
                }

                override fun onException(model: BaseModel<*>?) {
                    super.onException(model)
                    // closeHeaderOrFooter closes whichever of refresh or load-more is running, so
                    // the same call serves both kinds of request here and in onError.
                    srl_q_my_order.closeHeaderOrFooter()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    srl_q_my_order.closeHeaderOrFooter()
                }

            })
    }


    // Pull-down maps to a first-page refresh and pull-up to the next page, and both go through
    // getData.
    override fun initListener() {
        srl_q_my_order.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

                getData(true)
            }

        })
    }


    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        rv_my_order.layoutManager = LinearLayoutManager(activity)
        rv_my_order.adapter =
            object : BaseQuickAdapter<CenterOrderEntity.Pagination, BaseViewHolder>(R.layout.item_my_order_layout) {
                // Binds one order row. Rows are recycled, so every view whose visibility or text
                // depends on the order is set on each call, including in the else branch of the
                // status switch.
                override fun convert(helper: BaseViewHolder, item: CenterOrderEntity.Pagination) {
                    // The expiry line is hidden when serviceEndAt is null or empty.
                    if (TextUtils.isEmpty(item.serviceEndAt))
                        helper.getView<View>(R.id.tv_my_order_time).setGone()
                    else
                        helper.getView<View>(R.id.tv_my_order_time).setVisible()
                    helper.setText(R.id.tv_my_order_no, "订单编号：" + item.orderId)
                        .setText(R.id.tv_my_order_name, item.name)
                        .setText(R.id.tv_my_order_amount, "¥" + item.price)
                        .setText(R.id.tv_my_order_time, "有效期至：" + item.serviceEndAt)
                    helper.getView<ImageView>(R.id.iv_my_order)
                        .loadCircleImg(item.poster, 5)
                    // A new click listener is attached on every bind and replaces the one from the
                    // row's previous item, so the lambda sees the order now shown. Status 1 opens
                    // the payment page, status 2 opens a class screen for types 2 and 4, status 4
                    // shows an expired toast, and other statuses do nothing.
                    helper.itemView.setOnClickListener {
                        if (item.status == 1) {
                            // Taps on an unpaid order while offline are ignored without a message.
                            if (hasNetWorkConection()) {
                                startActivity(
                                    Intent(
                                        activity,
                                        H5PayActivity::class.java
                                    ).apply {
                                        // H5PayActivity receives the payment URL and the page
                                        // title as the "url" and "title" extras.
                                        putExtra(
                                            "url",
                                            item.paymentUrl
                                        )
                                        putExtra("title", "收银台")
                                    })
                            }
                        } else if (item.status == 2 && item.type != 3 && item.type != 1) {
                            // Reached only for paid orders whose type is neither 1 nor 3. Type 2
                            // with a term id above 0 and type 4 with a stuId above 0 open a class
                            // screen; every other case shows the not-yet-assigned toast.
                            if (hasNetWorkConection()) {
                                if (item.trainingCampTermId > 0 && item.type == 2) {
                                    // The start call below carries no extras, so the values are
                                    // passed by assigning static fields on
                                    // XunLianYingClassFragment before the activity starts.
                                    XunLianYingClassFragment.C =
                                        item.trainingCampId.toString()
                                    XunLianYingClassFragment.T = 1
                                    XunLianYingClassFragment.S =
                                        item.trainingCampTermId.toString()
                                    ActivityUtils.startActivity(XunLianYingClassActivity::class.java)
                                } else if (item.stuId > 0 && item.type == 4) {
                                    // Same pattern for type 4: fields on XiLieKeClassFragment are
                                    // set before XiLieKeClassActivity starts.
                                    XiLieKeClassFragment.S = item.stuId.toString()
                                    XiLieKeClassFragment.T = 1
                                    ActivityUtils.startActivity(XiLieKeClassActivity::class.java)
                                } else {
                                    ToastUtils.showShort("暂未分配课程，请联系老师分配")
                                }
                            } else {
                                ToastUtils.showShort(getString(R.string.str_no_net_prompts))
                            }
                        } else if (item.status == 4) {
                            ToastUtils.showShort("已过期")
                        }
                    }

                    // Sets the status label and the go-pay button. Only status 1 shows the button;
                    // statuses 1 and 2 use the orange colour, and 4, 11, 12 and 15 use grey.
                    val stateView = helper.getView<TextView>(R.id.tv_my_order_state)
                    when (item.status) {
                        1 -> {
                            stateView.setVisible()
                            stateView.text = "待支付"
                            stateView.setTextColor(CommonUtils.getColor(R.color.cl_FC8D40))
                            helper.getView<View>(R.id.tv_my_order_gopay).setVisible()
                        }
                        2 -> {
                            stateView.setVisible()
                            stateView.text = "已支付"
                            stateView.setTextColor(CommonUtils.getColor(R.color.cl_FC8D40))
                            helper.getView<View>(R.id.tv_my_order_gopay).setGone()
                        }
                        4 -> {
                            stateView.setVisible()
                            stateView.text = "已过服务期"
                            stateView.setTextColor(CommonUtils.getColor(R.color.cl_C7C7C7))
                            helper.getView<View>(R.id.tv_my_order_gopay).setGone()
                        }
                        12 -> {
                            stateView.setVisible()
                            stateView.text = "已退款"
                            stateView.setTextColor(CommonUtils.getColor(R.color.cl_C7C7C7))
                            helper.getView<View>(R.id.tv_my_order_gopay).setGone()
                        }
                        11 -> {
                            stateView.setVisible()
                            stateView.text = "退款中"
                            stateView.setTextColor(CommonUtils.getColor(R.color.cl_C7C7C7))
                            helper.getView<View>(R.id.tv_my_order_gopay).setGone()
                        }
                        15 -> {
                            stateView.setVisible()
                            stateView.text = "退款失败"
                            stateView.setTextColor(CommonUtils.getColor(R.color.cl_C7C7C7))
                            helper.getView<View>(R.id.tv_my_order_gopay).setGone()
                        }
                        else -> {
                            // Unlisted statuses, such as 3, hide the label and clear its text, so
                            // a recycled row keeps nothing from its previous order.
                            stateView.setGone()
                            stateView.text = ""
                            helper.getView<View>(R.id.tv_my_order_gopay).setGone()
                        }
                    }

                }
            }
        // Shown by the adapter when the list is empty. It is set after the adapter is installed
        // because it is reached through the adapter property.
        adapter.setEmptyView(R.layout.view_state_empty, rv_my_order)
    }

    // Reads the adapter back from the RecyclerView with a cast. It works only after initView has
    // installed it; a null adapter makes the cast throw.
    val adapter: BaseQuickAdapter<CenterOrderEntity.Pagination, BaseViewHolder>
        get() = rv_my_order.adapter as BaseQuickAdapter<CenterOrderEntity.Pagination, BaseViewHolder>


    override fun getCreateViewLayoutId(): Int = R.layout.fragment_my_order_layout


    // Reloads the first page on every resume, so returning from the payment or class screens shows
    // current order states.
    override fun onResume() {
        super.onResume()
        loadData()
    }

    companion object {
        const val TYPE = "type"

        /**
         * Stores the type in the fragment arguments, which the framework keeps across recreation;
         * getData reads it back under TYPE.
         */
        fun getInstance(type: Int): MyOrderFragment {
            val fragment = MyOrderFragment()
            val bundle = Bundle()
            bundle.putInt(MyOrderFragment.TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
