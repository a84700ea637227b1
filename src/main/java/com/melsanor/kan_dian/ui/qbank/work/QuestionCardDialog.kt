/*
 * Shows an answer card as a bottom sheet in which a six-column grid numbers each question and
 * colours it by answer state, and a tap on a cell or on the left or right button reports through
 * onQuestionCardClick before closing. The isCkjx flag switches between review mode and answering
 * mode. Review mode shows the error legend, hides the bottom buttons and colours answered cells
 * right, wrong or half right. Answering mode marks every answered cell orange. The right button
 * calls onRightClick only when no question has state 0; otherwise it shows a toast and the sheet
 * stays open.
 */
package com.melsanor.kan_dian.ui.qbank.work

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.DrawableUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.QuestionsEntity
import com.melsanor.kan_dian.ui.qbank.TKQuestionActivity
import com.melsanor.kan_dian.ui.qbank.XUtils
import com.melsanor.kan_dian.ui.qbank.onQuestionCardClick

class QuestionCardDialog(context: Context,
                         strleft:String ,
                         strRight:String ,
                         isCkjx:Boolean = false,
                         data: List<QuestionsEntity.Question>, block:onQuestionCardClick) : BottomSheetDialog(context,R.style.BottomSheetDialog) {

    init {
        setContentView(R.layout.dialog_question_card_layout)
        // In review mode the bottom button group is hidden, though the button listeners further
        // down are still attached.
        if (isCkjx){
            findViewById<Group>(R.id.group_error).setVisible()
            findViewById<Group>(R.id.gp_bottom_bt).setGone()

        }else{
            findViewById<Group>(R.id.group_error).setGone()
            findViewById<Group>(R.id.group_hidHalfFlag).setGone()
            DrawableUtils.setRoundLineBg(findViewById<ImageView>(R.id.iv_right_answer),5,R.color.cl_FF7224)
            findViewById<TextView>(R.id.tv_right_answer).text = "已答"
            // Counts questions at state 0, which the grid colouring and the right button's tap
            // check also treat as unanswered.
            val count = data.count {
                it.state == 0
            }
            if (count ==0){
                findViewById<TextView>(R.id.tv_q_card_right).apply {
                    // isClickable must be true here because the listener at the end of init is
                    // attached only when it holds.
                    isClickable = true
                    DrawableUtils.setRoundBg(findViewById<TextView>(R.id.tv_q_card_right),27,R.color.cl_FF7224,R.color.cl_ffffff)
                }
            }else{
                DrawableUtils.setRoundBg(findViewById<TextView>(R.id.tv_q_card_right),27,R.color.cl_FF7224,R.color.cl_ffffff)
                findViewById<TextView>(R.id.tv_q_card_right).apply {
                    isClickable = true
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_dialog_q_card).apply {
            // Six cells per row, so 14 questions fill two full rows and two cells of a third.
            layoutManager = GridLayoutManager(context, 6)
            adapter = object :
                BaseQuickAdapter<QuestionsEntity.Question, BaseViewHolder>(R.layout.item_questioncard_layout, data) {
                override fun convert(helper: BaseViewHolder, item: QuestionsEntity.Question) {
                    // The label comes from the list position, not from the item, so the first
                    // question always shows 1.
                    val adapterPosition = helper.adapterPosition
                    helper.setText(R.id.tv_item_q_num,(adapterPosition+1).toString())
                        // unanswered
                        if (item.state == 0){
                            // State 0 is checked before review mode, so an unanswered question
                            // keeps the grey outline even when isCkjx is true.
                            DrawableUtils.setRoundLineBg(
                                helper.getView<TextView>(R.id.tv_item_q_num),
                                R.color.cl_DCF6E9,
                                R.color.cl_D0D0D0,
                                R.color.cl_979797)
                        }else if (isCkjx){
                            if (item.isCorrect   ){
                                DrawableUtils.setTvRoundLineBg(
                                    helper.getView<TextView>(R.id.tv_item_q_num),
                                    R.color.cl_ECFFF5,
                                    R.color.cl_DCF6E9,
                                    R.color.cl_1FCD70,
                                    R.color.cl_1FCD70)
                            }else{
                                // Only multi-select questions get the half-right check; for other
                                // types isHalfRight keeps whatever value the item already holds.
                                if (item.questionType  == TKQuestionActivity.Q_TYPE_DUOXUAN){
                                    // Half right when every checked option's XUtils.getOptions(index)
                                    // is in correctAnswer. The flag is stored on the item, so it
                                    // carries into later binds.
                                    item.isHalfRight = true
                                    item.options?.forEachIndexed { index, optionsItem ->
                                        if (optionsItem.isCheck ) {
                                            println("QuestionActivity--------------"+item.correctAnswer+" "+ XUtils.getOptions(index))

                                            // This is a contains test on correctAnswer: if it
                                            // holds getOptions(0) and getOptions(2) and only
                                            // option 0 is checked, the flag stays true, and also
                                            // checking option 1 sets it false.
                                            if (!item.correctAnswer.contains( XUtils.getOptions(index))){
                                                item.isHalfRight = false
                                            }
                                        }
                                    }
                                }
                                // Half-right cells get a fixed drawable resource rather than the
                                // painted rounded outline used for right and wrong cells.
                                if (item.isHalfRight == true){
                                    helper.getView<TextView>(R.id.tv_item_q_num).setBackgroundResource(R.drawable.vector_result_half_right)
                                }else{
                                    DrawableUtils.setTvRoundLineBg(
                                        helper.getView<TextView>(R.id.tv_item_q_num),
                                        R.color.cl_FFF2F2,
                                        R.color.cl_DCF6E9,
                                        R.color.cl_FB6965,
                                        R.color.cl_FB6965)
                                }

                            }
                        }else{
                            // Answering mode: any answered question gets the orange outline, with
                            // no correctness shown.
                            DrawableUtils.setTvRoundLineBg(
                                helper.getView<TextView>(R.id.tv_item_q_num),
                                R.color.cl_FFF7F2,
                                R.color.cl_FFF7F2,
                                R.color.cl_FF7224,
                                R.color.cl_FF7224)
                        }

                }

            };
            (adapter as BaseQuickAdapter<QuestionsEntity.Question, BaseViewHolder>).setOnItemClickListener { adapter, view, position ->
                block.onItemClick(position)
                // Item taps report the 0-based position, one less than the number shown in the
                // cell, then close the sheet.
                dismiss()
            }
        }

        findViewById<TextView>(R.id.tv_q_card_left).apply {
            text = strleft
            // The listener is attached only if the view is clickable at this point; otherwise taps
            // on the left button do nothing.
            if (isClickable) setOnClickListener {
                block.onLeftClick()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_q_card_right).apply {
            text = strRight
            if (isClickable) setOnClickListener {
                // Counted at tap time from the same list the grid shows, so submission goes
                // through only when every question has a state other than 0.
                val count = data.count {
                    it.state == 0
                }
                if (count ==0){
                    block.onRightClick()
                    dismiss()
                }else{
                    // The sheet is not dismissed, so the user can go on to pick an unanswered cell
                    // from the grid.
                    ToastUtils.showShort("有未答题目,请查看答题卡完成全部题目后提交")
                }

            }
        }
        // The close icon only dismisses the sheet and calls no onQuestionCardClick method.
        findViewById<ImageView>(R.id.iv_dialog_q_close).setOnClickListener{
            dismiss()
        }

    }

}
