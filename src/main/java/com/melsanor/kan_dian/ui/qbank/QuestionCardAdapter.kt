/*
 * Draws each question in the result grid as a numbered card whose background shows whether it was
 * answered and, if so, whether it was right.
 */
package com.melsanor.kan_dian.ui.qbank

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.utils.DrawableUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.QuestionLEntetBean

class QuestionCardAdapter(layoutResId: Int, data: MutableList<QuestionLEntetBean.QuestionListBean>?) : BaseQuickAdapter<QuestionLEntetBean.QuestionListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: QuestionLEntetBean.QuestionListBean) {
        item.run {
            // Numbers start at 1 from the adapter position, so the first card reads 1.
            helper.setText(R.id.tv_item_q_num,(helper.adapterPosition+1).toString())
            // state 0 gets the outlined unanswered look. Answered cards use the cl_1FCD70 set when
            // correct and the cl_FB6965 set when wrong.
            if (state ==0){
                DrawableUtils.setRoundLineBg(helper.getView<TextView>(R.id.tv_item_q_num), R.color.cl_DCF6E9, R.color.cl_D0D0D0, R.color.cl_979797)
            }else{
                if (item.isCorrect){
                    DrawableUtils.setTvRoundLineBg(helper.getView<TextView>(R.id.tv_item_q_num), R.color.cl_ECFFF5, R.color.cl_DCF6E9, R.color.cl_1FCD70, R.color.cl_1FCD70)
                }else{
                    DrawableUtils.setTvRoundLineBg(helper.getView<TextView>(R.id.tv_item_q_num), R.color.cl_FFF2F2, R.color.cl_DCF6E9, R.color.cl_FB6965, R.color.cl_FB6965)

                }
            }
        }
    }
}
