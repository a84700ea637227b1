/*
 * Fills one row of the paper list with its name and a tested/untested label whose color follows
 * the item's done flag.
 */
package com.melsanor.kan_dian.ui.qbank

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.PaperListBean

class DirectoryRv2Adapter (layoutResId: Int, data: MutableList<PaperListBean.ListBean>?): BaseQuickAdapter<PaperListBean.ListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: PaperListBean.ListBean?) {
        helper.setText(R.id.tv_q_d_title,item?.name)
                .setText(R.id.tv_q_error_num,if(item?.done == true) "已测试" else "未测试")
        val view = helper.getView<TextView>(R.id.tv_q_error_num)
        view.text =  if(item?.done == true)  "已测试" else "未测试"
        // `item?.done == true` treats a null item and a false flag alike, so both get the untested
        // text and color.
        if (item?.done == true){
            view.setTextColor(Color.parseColor("#FF7224"))
        }else{
            view.setTextColor(Color.parseColor("#A0A0A0"))
        }
    }
}
