/*
 * Fills one row of the chapter or paper list, asking the owning fragment on every bind whether it
 * is in the TKQuestionActivity.Q_TYPE_ZJLX mode and choosing the count text and status label from
 * that answer.
 */
package com.melsanor.kan_dian.ui.qbank

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.PaperListBean

class DirectoryRv1Adapter (private val fragment: QDirectoryFragment,layoutResId: Int, data: MutableList<PaperListBean.ListBean>?): BaseQuickAdapter<PaperListBean.ListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(viewHolder: BaseViewHolder, item: PaperListBean.ListBean) {
        // In that mode the count reads answered/total: answer_num 3 and question_num 10 give
        // "3/10题". Otherwise it reads "共10题".
        viewHolder.setText(R.id.tv_q_d_title,item.name)
                .setText(R.id.tv_q_d_count,(if (fragment.getIsZJLX()) "${item.answer_num}/" else "共")+item.question_num+"题")
                .setText(R.id.tv_q_d_learned,"成绩超过"+item.beyond_rate+"%的人")
        val view = viewHolder.getView<TextView>(R.id.tv_q_error_num)
        if(fragment.getIsZJLX()){
            view.text = "错题数："+item.error_num
            view.setTextColor(Color.parseColor("#ffa0a0a0"))
        }else{
            // Outside that mode the same view shows tested or untested, with one color for each
            // state.
            view.text =  if(item.done)  "已测试" else "未测试"
            if (item.done){
                view.setTextColor(Color.parseColor("#FF7224"))
            }else{
                view.setTextColor(Color.parseColor("#A0A0A0"))
            }
        }
    }
}
