/*
 * Shows the order summary for the item identified by UNIVERSITYID, lets the user pick a region and
 * coupon, and submits the order. initDataAfterView fetches the details, fills the price and goods
 * views, and builds the region name list. The area picker sets regionValue, and the coupon view's
 * LiveData updates couponAmount, couponNumber and the shown total. Submitting opens the payment
 * page with the returned URL. UNIVERSITYID is static, so it must be set before this activity
 * starts and is shared by every instance.
 */
package com.melsanor.kan_dian.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.ui.home.bean.AgreementBean
import com.melsanor.kan_dian.ui.home.bean.CommitOrderDetailsBean
import com.melsanor.kan_dian.ui.home.bean.OrderBackBean
import com.melsanor.kan_dian.ui.home.view.YHQDialog
import kotlinx.android.synthetic.main.activity_order.*
import java.text.DecimalFormat

class OrderActivity : KTActivity() {
    /**
     * Empty until the details response arrives; only the agreement request uses it.
     */
    var itemNo = ""
    var regionValue = ""
    var price = 0.0
    /**
     * Set by the coupon view's livePrice observer, subtracted from price for display, and sent as
     * a string on submit.
     */
    var couponAmount = 0
    var couponNumber = ""
    /**
     * Copied from the details response; a value of 1 blocks submission.
     */
    var isBuy = 0
    /**
     * Holds region names at the same indices as regionList, so the picker index picks both the
     * shown name and regionValue.
     */
    var list: MutableList<String> = mutableListOf()
    var regionList: List<CommitOrderDetailsBean.RegionListBean> = mutableListOf()

    companion object {
        var UNIVERSITYID = ""
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_order
    }

    override fun initListener() {

        // Checks run in this order: agreement box, region chosen, already bought. The first
        // failing check shows a toast and stops the request.
        setOnClick(tv_order_commit) {
            if (!iv_select_xieyi.isChecked) {
                ToastUtils.showShort("请阅读并同意协议")
                return@setOnClick
            }
            // A region counts as unselected while the label still equals the placeholder string,
            // because only the picker's callback replaces that text.
            if (tv_area.text.toString() == CommonUtils.getString(R.string.select_location)) {
                ToastUtils.showShort(R.string.select_location)
                return@setOnClick
            }
            if (isBuy == 1) {
                ToastUtils.showShort(R.string.already_buy)
                return@setOnClick
            }
            // Sends the selected region value, UNIVERSITYID and the coupon number and amount, with
            // an empty string as the second argument.
            requestModel.onOrderSubmit(regionValue,"", UNIVERSITYID,couponNumber,couponAmount.toString(),lifecycleSubject,object :SuccessCallbacks<OrderBackBean>(){
                override fun onSuccess(data: OrderBackBean) {
                    startActivity(Intent(this@OrderActivity,H5PayActivity::class.java).apply {
                        putExtra("url",data.payment.paymentUrl)
                        putExtra("title","收银台")
                    })
                }
            })
        }

        setOnClick(tv_area) {
            // Only the first picker column is filled, so options1 indexes both list and
            // regionList.
            val pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    tv_area.text = list[options1]
                    regionValue = regionList[options1].value
                    tv_area.setTextColor(CommonUtils.getColor(R.color.cl_FC8D40))
                }
            }
            )
                .setCancelText("取消") //取消按钮文字
                .setSubmitText("确定")
                .setTitleText("") //标题文字
                .setOutSideCancelable(true).isDialog(false).build<String>()
            pvOptions.setPicker(list, null, null)
            pvOptions.show()
        }
        setOnClick(tv_xieyi) {
            // The agreement request takes the displayed region name, not regionValue, and needs a
            // region picked first.
            val region = tv_area.text.toString()
            if (region==CommonUtils.getString(R.string.select_location)){
                ToastUtils.showShort(R.string.select_location)
                return@setOnClick
            }
            requestModel.onAgreement(itemNo,region,lifecycleSubject,object : SuccessCallbacks<AgreementBean>(){
                override fun onSuccess(data: AgreementBean) {
                    startActivity(Intent(this@OrderActivity,HtmlActivity::class.java).apply {
                        putExtra("url",data.agreement)
                        putExtra("title","示例机构网络培训协议")
                    },true)
                }
            })
        }
    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        requestModel.onCommitGoodsDeatils(UNIVERSITYID,lifecycleSubject,object :
            SuccessCallbacks<CommitOrderDetailsBean>() {
            override fun onSuccess(data: CommitOrderDetailsBean) {
                GlideUtils.loadCircleImg(iv_order_img,data.goodsImg,5)
                tv_total_price.text = data.price
                // Kept as a number so the coupon observer in initView can subtract from it.
                price = data.price.toDouble()
                isBuy = data.isBuy
                itemNo = data.itemNo
                tv_account.text = "购买账号：${data.account}"
                tv_order_price.text = "¥"+data.price
                tv_goods_name.text = data.goodsName
                // Passes -1 to the coupon view when there are no coupons and 0 otherwise.
                if (data.couponList.size==0){
                    yhq_view.setPrice(-1,data.couponList)
                }else{
                    yhq_view.setPrice(0,data.couponList)
                }
                regionList = data.regionList
                // Cleared before refilling so that a repeated response does not duplicate names in
                // the picker.
                list.clear()
                regionList.forEach {bean->
                    list.add(bean.name)
                }

            }
        })
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        yhq_view.livePrice.observe(this,
            Observer<Int> {
                // For example, a price of 99.0 and a coupon of 10 shows "89.00", because the
                // pattern forces two decimal places.
                couponAmount = it!!
                val format = DecimalFormat("######0.00")
                tv_total_price.text = format.format(price-it)
            })
        yhq_view.liveNumber.observe(this, Observer {
            couponNumber = it!!
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        list.clear()
        // currentPosition is static on YHQDialog, so without this reset its value would carry over
        // to the next order screen.
        YHQDialog.currentPosition = -1
    }


}
