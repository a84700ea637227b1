/*
 * Loads the user's exam applications with one getApplyList call in initView and lists each one's
 * project, major, level, province and school. The RecyclerView's layout manager and adapter are
 * only created inside onSuccess, using the returned applyList as the adapter's data. So the list
 * stays unset until the first successful response. There is no refresh, and initListener adds no
 * handlers.
 */
package com.melsanor.kan_dian.ui.my

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.SuccessCallbacks
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.ApplyList

import kotlinx.android.synthetic.main.activity_bao_kao.*

class InvoiceInfoActivity : KTActivity() {
    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_bao_kao
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        requestModel.getApplyList(lifecycleSubject,object : SuccessCallbacks<ApplyList>() {
            override fun onSuccess(data: ApplyList?) {
                rv_baokao.layoutManager=LinearLayoutManager(this@InvoiceInfoActivity)
                // A new adapter is built for each successful response, with data?.applyList as its
                // rows.
                var adapter=object :BaseQuickAdapter<ApplyList.ApplyListBean,BaseViewHolder>(R.layout.item_baokao_layout,data?.applyList){
                    override fun convert(helper: BaseViewHolder, item: ApplyList.ApplyListBean?) {
                        // Each label is joined directly to its field.
                        helper.setText(R.id.tv_bk_province,"报考项目："+item?.projName1)
                            .setText(R.id.tv_bk_subject,"报考专业："+item?.projName2)
                            .setText(R.id.tv_bk_major,"报考层次："+item?.exam_level)
                            .setText(R.id.tv_bk_time,"报考省份："+item?.province_name)
                            .setText(R.id.tv_bk_school,"报考院校："+item?.apply_school)

                    }
                }
                // When the list has no rows, view_state_empty is shown inside rv_baokao instead.
                adapter.setEmptyView(R.layout.view_state_empty,rv_baokao)
                rv_baokao.adapter=adapter


            }
        })
    }




    override fun initListener() {

    }
}
