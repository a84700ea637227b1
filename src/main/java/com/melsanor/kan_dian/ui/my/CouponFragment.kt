/*
 * Shows the coupons for one type string, which getInstance places in the fragment arguments.
 * initView installs a BaseQuickAdapter whose convert styles each row by couponStatus, and
 * initListener makes pull-to-refresh call loadData again. loadData sends the type to getCouponList
 * and, on success, replaces the adapter's whole data set, finishing the refresh animation on every
 * outcome. The adapter is not kept in a field: getAdapter reads it back from the RecyclerView, so
 * loadData needs initView to have run first.
 */
package com.melsanor.kan_dian.ui.my

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTLazyFragment
import com.melsanor.kan_dian.entity.CouponEntity

class CouponFragment : KTLazyFragment() {

    companion object {
        const val TYPE = "type"

        /**
         * The type goes into the arguments Bundle rather than a constructor parameter, so a
         * fragment recreated by the system keeps the same type.
         */
        fun getInstance(type: String): CouponFragment {
            val fragment = CouponFragment()
            val bundle = Bundle()
            bundle.putString(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_coupon_layout

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_coupon)
            .setOnRefreshListener { loadData() }
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        //rv
        requireView().findViewById<RecyclerView>(R.id.rv_coupon).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = object :
                BaseQuickAdapter<CouponEntity.Pagination, BaseViewHolder>(R.layout.item_coupon_layout) {
                override fun convert(helper: BaseViewHolder, item: CouponEntity.Pagination) {
                    // couponType is compared ignoring case; "VOUCHER" or "voucher" gives the
                    // voucher label, and any other value shows the discount label.
                    helper.setText(R.id.tv_coupon_code, "优惠码：${item.couponNumber}")
                        .setText(R.id.tv_coupomn_time, "${item.validBegin}-${item.validEnd}有效")
                        .setText(R.id.tv_coupon_type, if (item.couponType.equals("VOUCHER", true)) "代金券" else "折扣券")

                    // The when has no else branch, so a status other than the three constants sets
                    // no colors, icon or amount here.
                    when (item.couponStatus) {
                        //可用状态
                        CouponActivity.ACTIVE -> {
                            helper.setTextColor(R.id.tv_coupon_num, CommonUtils.getColor(R.color.cl_FC8D40))
                                .setTextColor(R.id.tv_coupon_code, CommonUtils.getColor(R.color.cl_333333))
                                .setVisible(R.id.iv_coupon, false)
                            // The amount is built from two spans in colorAccent: the currency sign
                            // at 20sp and the value at 36sp, since the true argument makes the
                            // sizes sp.
                            SpanUtils.with(helper.getView<TextView>(R.id.tv_coupon_num))
                                .append("￥").setForegroundColor(CommonUtils.getColor(R.color.colorAccent)).setFontSize(20, true)
                                .append("${item.couponValue}").setForegroundColor(CommonUtils.getColor(R.color.colorAccent)).setFontSize(36, true)
                                .create()
                        }

                        //过期
                        CouponActivity.EXPIRED -> {
                            helper.setTextColor(R.id.tv_coupon_num, CommonUtils.getColor(R.color.cl_999999))
                                .setTextColor(R.id.tv_coupon_code, CommonUtils.getColor(R.color.cl_999999))
                                .setVisible(R.id.iv_coupon, true)
                                .setImageResource(R.id.iv_coupon, R.mipmap.ic_yhq_active)
                            // Expired and used rows both draw the amount through setStyle in grey.
                            setStyle(helper, item)
                        }

                        //已使用
                        CouponActivity.USED -> {
                            helper.setVisible(R.id.iv_coupon, true)
                                .setImageResource(R.id.iv_coupon, R.mipmap.ic_yhq_used)
                                .setTextColor(R.id.tv_coupon_num, CommonUtils.getColor(R.color.cl_999999))
                            setStyle(helper, item)
                        }
                    }


                }

                // Same two-span layout as the active branch, but both spans use cl_999999.
                private fun setStyle(helper: BaseViewHolder, item: CouponEntity.Pagination) {
                    SpanUtils.with(helper.getView<TextView>(R.id.tv_coupon_num))
                        .append("￥").setForegroundColor(CommonUtils.getColor(R.color.cl_999999)).setFontSize(20, true)
                        .append("${item.couponValue}").setForegroundColor(CommonUtils.getColor(R.color.cl_999999)).setFontSize(36, true)
                        .create()
                }
            }.also { it.setEmptyView(R.layout.view_state_empty, this) }
        }

    }

    override fun loadData() {
        // With no connection, no request is sent: a toast is shown and the refresh and load-more
        // states are closed, so the spinner does not keep running.
        if (!hasNetWorkConection()) {
            ToastUtils.showShort(getString(R.string.str_no_net_prompts))
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_coupon).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_coupon).finishLoadMore()
            return
        }
        requestModel.getCouponList(
            arguments?.getString(TYPE) ?: "", lifecycleSubject, object : SuccessCallbacks<CouponEntity>() {
                override fun onSuccess(data: CouponEntity) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_coupon).finishRefresh()
                    // setNewData swaps in the reply's list instead of appending to it, so each
                    // refresh shows only the latest page.
                    getAdapter().setNewData(data.paginationList)
                }

                // The server-error and transport-error paths both run the base handling first and
                // then close the refresh header.
                override fun onException(model: BaseModel<*>?) {
                    super.onException(model)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_coupon).finishRefresh()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_q_coupon).finishRefresh()
                }
            })
    }

    /**
     * The cast is unchecked, and requireView throws when the fragment has no view, so call this
     * only between initView and view destruction.
     */
    fun getAdapter(): BaseQuickAdapter<CouponEntity.Pagination, BaseViewHolder> {
        return requireView().findViewById<RecyclerView>(R.id.rv_coupon).adapter
                as BaseQuickAdapter<CouponEntity.Pagination, BaseViewHolder>
    }
}
