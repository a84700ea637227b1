/*
 * Shows the user's invoice application history as a pull-to-refresh list and opens the invoice
 * image full screen for rows that have one. initView attaches mAdapter to the RecyclerView, makes
 * a pull call requestData, and loads once straight away. Each response replaces the adapter's
 * rows, switches between the empty view and the content, and closes the refresh indicator; error
 * and exception responses also close it. A tap on a row with status 1 either shows a toast or
 * passes its invoice_image to PhoneFullViewActivity.
 */
package com.melsanor.kan_dian.ui.my

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.weight.commtitle.OnTitleListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.chat.PhoneFullViewActivity
import com.melsanor.kan_dian.entity.InvoiceHistoryData
import com.melsanor.kan_dian.entity.InvoiceHistoryEntity

import kotlinx.android.synthetic.main.activity_invoice_history.*

class InvoiceHistoryActivity : KTActivity() {


    /**
     * 申请历史 适配器
     */
    private val mAdapter: BaseQuickAdapter<InvoiceHistoryData,BaseViewHolder> = object : BaseQuickAdapter<InvoiceHistoryData,BaseViewHolder>(R.layout.item_invoice_history_01) {
        // Only status 1 counts as invoiced; any other status, or a null item, shows 申请中.
        override fun convert(helper: BaseViewHolder, item: InvoiceHistoryData?) {

            //申请日期
            helper.setText(R.id.mTvCreateTime,item?.apply_date)

            //开票状态
            helper.setText(R.id.mTvInvoiceStatus,if (item?.status == 1) "已开票" else "申请中")
            val mInvoiceStateTv = helper.getView<TextView>(R.id.mTvInvoiceStatus)
            // The same status test picks the colour, so the text and its colour always match:
            // status 1 gets cl_FC8D40, anything else cl_999999.
            mInvoiceStateTv.setTextColor(mInvoiceStateTv.resources.getColor(if (item?.status == 1) R.color.cl_FC8D40 else R. color.cl_999999))



        }

    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_invoice_history
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        mRvInvoiceHistoryList?.layoutManager = LinearLayoutManager(this)
        mRvInvoiceHistoryList?.adapter = mAdapter

        mSmartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                requestData()
            }
        })
        // requestData sends no page parameter, so the load-more footer is turned off and only
        // pull-to-refresh is left.
        mSmartRefreshLayout.setEnableLoadMore(false)

        // The first load runs without waiting for a pull.
        requestData()
    }

    /**
     * 请求数据
     */
    private fun requestData() {


        //获取申请历史列表
        requestModel.requestInvoiceHistory(lifecycleSubject,object : SuccessCallbacks<InvoiceHistoryEntity>() {
            override fun onSuccess(data: InvoiceHistoryEntity?) {

                // setNewData replaces the rows rather than appending, so every refresh redraws the
                // whole list.
                mAdapter.setNewData(data?.data)
                // A null response or null list makes isEmpty() null, so mTvNoData hides and
                // mLayoutContent shows with no rows; only an actual empty list shows mTvNoData.
                mTvNoData.visibility = if (data?.data?.isEmpty() == true) View.VISIBLE else View.GONE
                mLayoutContent.visibility = if (data?.data?.isEmpty() != true) View.VISIBLE else View.GONE

                // The header is closed after success, error and exception alike, so the refresh
                // spinner never stays open.
                mSmartRefreshLayout.closeHeaderOrFooter()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)

                mSmartRefreshLayout.closeHeaderOrFooter()
            }


            override fun onException(model: BaseModel<*>?) {
                super.onException(model)

                mSmartRefreshLayout.closeHeaderOrFooter()
            }
        })
    }

    override fun initListener() {
        mViewTitle.setOnTitleBarListener(object : OnTitleListener {
            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onRightClick(v: View) {

            }

            override fun onTitleClick(v: View) {

            }
        })

        mViewTitle.setOnClick {
            finish()
        }


        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, i: Int) {

                // The type check skips any row that is not InvoiceHistoryData.
                val model = adapter?.data?.get(i)
                if (model is InvoiceHistoryData) {

                    // Rows that are not invoiced ignore taps.
                    if (model.status == 1) {

                        // With status 1 but a null or empty invoice_image, a toast says the
                        // invoice is still uploading.
                        if (model.invoice_image.isNullOrEmpty()) {
                            Toast.makeText(this@InvoiceHistoryActivity,"发票正在上传中",Toast.LENGTH_SHORT).show()
                        } else {
                            PhoneFullViewActivity.enterPhoneFullViewAct(this@InvoiceHistoryActivity,model.invoice_image,true)
                        }
                    }
                }
            }
        })


    }
}
