/*
 * Bottom-sheet answer card that lays out the questions in data as a six-column grid of numbered
 * cells, coloured by each item's state and correctness, with left and right buttons underneath.
 * All setup happens in the init block. The flags type and isckjx first decide which groups are
 * visible and whether the right button is enabled, and then the grid adapter and the click wiring
 * are built. A click on a cell, the left button or the right button is forwarded to the
 * onQuestionCardClick block and then closes the sheet; the close icon only dismisses.
 */
package com.melsanor.kan_dian.ui.qbank

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.net.Logger
import com.melsanor.comm_core.utils.DrawableUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.QuestionLEntetBean.QuestionListBean

class TKQuestionCardDialog(
    context: Context,
    type: Int,
    strleft: String,
    strRight: String,
    isckjx: Boolean = false,
    data: List<QuestionListBean>,
    block: onQuestionCardClick
) : BottomSheetDialog(context, R.style.BottomSheetDialog) {

    init {
        // Serializes the whole question list to the log on every construction, so the cost grows
        // with the list size.
        Logger.d(Gson().toJson(data))
        setContentView(R.layout.dialog_question_card_layout)
        // With isckjx set, the bottom button group is hidden and the right button's clickability
        // is left as the layout defines it.
        if (isckjx) {
            findViewById<Group>(R.id.gp_bottom_bt).setGone()
        } else {
            findViewById<Group>(R.id.gp_bottom_bt).setVisible()
            if (type == TKQuestionActivity.Q_TYPE_ZJLX) {
                findViewById<Group>(R.id.group_error).setVisible()
                // Counts items still at state 0. For example, 10 questions with 3 at state 0 give
                // countNum 3, so the right button is greyed and made unclickable, while a count of
                // 0 enables it with the cl_FF7224 background.
                val countNum = data.filter {
                    it.state == 0
                }.size
                if (countNum == 0) {
                    findViewById<TextView>(R.id.tv_q_card_right).isClickable = true
                    DrawableUtils.setRoundBg(
                        findViewById<TextView>(R.id.tv_q_card_right),
                        27,
                        R.color.cl_FF7224,
                        R.color.cl_ffffff
                    )
                } else {
                    DrawableUtils.setRoundBg(
                        findViewById<TextView>(R.id.tv_q_card_right),
                        27,
                        R.color.cl_D0D0D0,
                        R.color.cl_ffffff
                    )
                    findViewById<TextView>(R.id.tv_q_card_right).isClickable = false
                }
            }else{
                // Other types hide the error group, restyle iv_right_answer and set
                // tv_right_answer to 已答 (answered), which pairs with the single cl_FF7224 styling
                // given below to every item whose state is not 0.
                findViewById<Group>(R.id.group_error).setGone()
                DrawableUtils.setRoundLineBg(
                    findViewById<ImageView>(R.id.iv_right_answer),
                    5,
                    R.color.cl_FF7224
                )
                findViewById<TextView>(R.id.tv_right_answer).text = "已答"
            }
        }
        findViewById<Group>(R.id.group_hidHalfFlag).setGone()
        findViewById<RecyclerView>(R.id.rv_dialog_q_card).apply {
            // Six cells per row; for example, 14 questions fill two full rows and two cells of a
            // third.
            layoutManager = GridLayoutManager(context, 6)
            adapter = object : BaseQuickAdapter<QuestionListBean, BaseViewHolder>(
                R.layout.item_questioncard_layout,
                data
            ) {
                override fun convert(baseViewHolder: BaseViewHolder, item: QuestionListBean) {
                    // The cell label is the adapter position plus one, so it follows the order of
                    // data, not any field of the item.
                    baseViewHolder.setText(
                        R.id.tv_item_q_num,
                        (baseViewHolder.adapterPosition + 1).toString()
                    )
                    // State 0 gets the neutral colours whatever the type or correctness fields
                    // hold.
                    if (item.state == 0) {
                        DrawableUtils.setRoundLineBg(
                            baseViewHolder.getView<TextView>(R.id.tv_item_q_num),
                            R.color.cl_DCF6E9,
                            R.color.cl_D0D0D0,
                            R.color.cl_979797
                        )
                    } else {
                        if (type == TKQuestionActivity.Q_TYPE_ZJLX) {
                            // In the isckjx case, correctness comes from myAnswer.isCorrect == 1,
                            // so a null myAnswer or any other value is drawn with the cl_FB6965
                            // colours; otherwise the item's own isCorrect boolean decides.
                            if (isckjx) {
                                if (item.myAnswer?.isCorrect == 1) {
                                    DrawableUtils.setTvRoundLineBg(
                                        baseViewHolder.getView<TextView>(R.id.tv_item_q_num),
                                        R.color.cl_ECFFF5,
                                        R.color.cl_DCF6E9,
                                        R.color.cl_1FCD70,
                                        R.color.cl_1FCD70
                                    )
                                } else {
                                    DrawableUtils.setTvRoundLineBg(
                                        baseViewHolder.getView<TextView>(R.id.tv_item_q_num),
                                        R.color.cl_FFF2F2,
                                        R.color.cl_DCF6E9,
                                        R.color.cl_FB6965,
                                        R.color.cl_FB6965
                                    )
                                }
                            } else {
                                if (item.isCorrect) {
                                    DrawableUtils.setTvRoundLineBg(
                                        baseViewHolder.getView<TextView>(R.id.tv_item_q_num),
                                        R.color.cl_ECFFF5,
                                        R.color.cl_DCF6E9,
                                        R.color.cl_1FCD70,
                                        R.color.cl_1FCD70
                                    )
                                } else {
                                    DrawableUtils.setTvRoundLineBg(
                                        baseViewHolder.getView<TextView>(R.id.tv_item_q_num),
                                        R.color.cl_FFF2F2,
                                        R.color.cl_DCF6E9,
                                        R.color.cl_FB6965,
                                        R.color.cl_FB6965
                                    )
                                }
                            }
                        } else {
                            // Types other than Q_TYPE_ZJLX show no correctness, and every answered
                            // cell gets the same cl_FF7224 styling.
                            DrawableUtils.setTvRoundLineBg(
                                baseViewHolder.getView<TextView>(R.id.tv_item_q_num),
                                R.color.cl_FFF7F2,
                                R.color.cl_FFF7F2,
                                R.color.cl_FF7224,
                                R.color.cl_FF7224
                            )
                        }
                    }
                }
            }.apply {
                // Reports the tapped position, an index into data, before dismissing, so the
                // callback runs while the dialog is still showing.
                setOnItemClickListener { adapter, view, position ->
                    block.onItemClick(position)
                    dismiss()
                }
            }
        }
        findViewById<TextView>(R.id.tv_q_card_left).apply {
            text = strleft
            // A listener is attached only if the view is already clickable here, which for the
            // right button is the flag set above; setting a listener makes a view clickable, so
            // the check has to come first.
            if (isClickable)
                setOnClickListener {
                    block.onLeftClick()
                    dismiss()
                }
        }
        findViewById<TextView>(R.id.tv_q_card_right).apply {
            text = strRight
            if (isClickable)
                setOnClickListener {
                    block.onRightClick()
                    dismiss()
                }
        }
        findViewById<ImageView>(R.id.iv_dialog_q_close).setOnClickListener {
            dismiss()
        }
    }
}
