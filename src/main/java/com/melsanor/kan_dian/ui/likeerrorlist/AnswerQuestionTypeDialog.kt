/*
 * Shows a full-width dialog at the bottom of the screen where the user picks one of two answering
 * modes, then hands the choice to a callback. Tapping the first option area runs checkLeft, which
 * highlights it and sets mode to 2. Tapping the second runs checkRight, which highlights it and
 * sets mode to 1. The start button passes the current mode to onStartExamCallback and then
 * dismisses. The close icon dismisses without calling it. The type argument only picks the bottom
 * image.
 */
package com.melsanor.kan_dian.ui.likeerrorlist

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melsanor.comm_core.base.BaseViewImpl
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.R

/**
 * 做题方式
 * onStartExamCallback 回调选择的模式：左侧为2，右侧为1
 */
class AnswerQuestionTypeDialog (val type:Int = 2,private val onStartExamCallback: ((mode: Int) -> Unit)) :
    BaseDialogHelper() {

    /**
     * Starts at 2, so pressing start before tapping either option reports the first option's
     * value.
     */
    private var mode = 2

    init {
        // 设置宽度
        setGravity(Gravity.BOTTOM)
        setWidth(1.0f)
        // Touching outside does not close it. In this class only the close icon and the start
        // button call dismiss.
        setCanceledOnTouchOutside(false)
    }

    override fun getLayoutId() = R.layout.dialog_answer_question_type

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        view.findViewById<ImageView>(R.id.mImgCloseDialog).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.mVAnswerQuestion1).setOnClickListener {
            checkLeft()
        }
        view.findViewById<View>(R.id.mVAnswerQuestion2).setOnClickListener {
            checkRight()
        }
        // The callback runs before dismiss, so the caller gets the mode chosen last, or 2 if
        // nothing was tapped.
        RxBindingUtils.setOnClickListener(view.findViewById<TextView>(R.id.mTvStartExam), BaseViewImpl.OnClickListener {
            onStartExamCallback.invoke(mode)
            dismiss()
        })
        // Type 2 picks the first bottom image and any other value picks the second. Type never
        // changes mode.
        view.findViewById<ImageView>(R.id.mImgBottom).setImageResource(
            if (type == 2)
                R.mipmap.bg_answer_question_type1_bottom
            else
                R.mipmap.bg_answer_question_type2_bottom
        )
    }

    /**
     * Gives option 1 the accent text colour and the type_left image, and resets option 2 to grey
     * text and the type_right image. The type_left image therefore marks whichever option is
     * selected.
     */
    private fun checkLeft(){
        view.findViewById<TextView>(R.id.mTvAnswerQuestion1).setTextColor(Color.parseColor("#FC8D40"))
        view.findViewById<TextView>(R.id.mTvAnswerQuestion1Descriptor).setTextColor(Color.parseColor("#FC8D40"))
        view.findViewById<ImageView>(R.id.mImgAnswerQuestion1).setImageResource(R.mipmap.bg_answer_question_type_left)
        view.findViewById<TextView>(R.id.mTvAnswerQuestion2).setTextColor(Color.parseColor("#333333"))
        view.findViewById<TextView>(R.id.mTvAnswerQuestion2Descriptor).setTextColor(Color.parseColor("#666666"))
        view.findViewById<ImageView>(R.id.mImgAnswerQuestion2).setImageResource(R.mipmap.bg_answer_question_type_right)
        mode = 2
    }

    /**
     * Same as checkLeft with the two options swapped. It records mode 1.
     */
    private fun checkRight(){
        view.findViewById<TextView>(R.id.mTvAnswerQuestion2).setTextColor(Color.parseColor("#FC8D40"))
        view.findViewById<TextView>(R.id.mTvAnswerQuestion2Descriptor).setTextColor(Color.parseColor("#FC8D40"))
        view.findViewById<ImageView>(R.id.mImgAnswerQuestion2).setImageResource(R.mipmap.bg_answer_question_type_left)
        view.findViewById<TextView>(R.id.mTvAnswerQuestion1).setTextColor(Color.parseColor("#333333"))
        view.findViewById<TextView>(R.id.mTvAnswerQuestion1Descriptor).setTextColor(Color.parseColor("#666666"))
        view.findViewById<ImageView>(R.id.mImgAnswerQuestion1).setImageResource(R.mipmap.bg_answer_question_type_right)
        mode = 1
    }

}
