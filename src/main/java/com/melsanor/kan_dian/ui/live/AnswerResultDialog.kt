/*
 * Shows the outcome of a submitted question in a bottom sheet. newInstance puts an
 * AnswerQuestionResultEntity into the arguments, and onActivityCreated reads it back. It styles
 * the header by comparing the viewer's own answer with the right answer, then adds one percentage
 * row for each entry in the result's stat list. Back presses and outside touches are turned off,
 * so within the dialog only the close button dismisses it.
 */
package com.melsanor.kan_dian.ui.live

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.AnswerQuestionResultEntity

import kotlinx.android.synthetic.main.dialog_answer_result_right.*

class AnswerResultDialog : BaseDialogHelper() {
    override fun getLayoutId(): Int = R.layout.dialog_answer_result_right


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mWindowLayoutParams = dialog?.window?.attributes
        mWindowLayoutParams?.let {
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        mWindowLayoutParams?.let {
            it.width = WindowManager.LayoutParams.MATCH_PARENT

        }
        setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes = mWindowLayoutParams
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Removes any rows left in the container so that each stat entry yields exactly one row.
        mLayoutConent.removeAllViews()
        setCanceledBack(false)
        setCanceledOnTouchOutside(false)

        mTvClose.setOnClickListener {
            dismiss()
        }
        arguments?.apply {
            getParcelable<AnswerQuestionResultEntity>(QuestionResult)?.let { result ->
                result?.selfAnswer?.apply {
                    // A missing or blank right answer hides both the verdict checkbox and the
                    // right-answer text, leaving only the viewer's answer. The header still gets
                    // the same color as a correct answer.
                    if (this.right_answer.isNullOrBlank() || this.right_answer == "") {
                        mBgTop.setBackgroundColor(Color.parseColor("#FF7ACA54"))
                        mCkResult.isChecked = true
                        mTvRightResult.setGone()
                        mCkResult.setGone()
                    } else {
                        // This is exact string equality: with right answer "AC", an answer of "AC"
                        // counts as correct, but "CA" or "A" counts as wrong.
                        if (this.right_answer == this.answer) {
                            mBgTop.setBackgroundColor(Color.parseColor("#FF7ACA54"))
                            mCkResult.isChecked = true
                            mCkResult.text = "回答正确"
                        } else {
                            mBgTop.setBackgroundColor(Color.parseColor("#FFE43D38"))
                            mCkResult.isChecked = false
                            mCkResult.text = "回答错误"
                        }
                        mTvRightResult.text = "正确答案：${this.right_answer}"
                        mTvRightResult.setVisible()
                    }
                    mTvMyAnswer.text = "您的答案：${this.answer}"

                }
                // Rows are built only when stat exists and has at least one entry.
                if (result != null && result.stat != null && result.stat?.isNotEmpty() == true) {
                    for (item in result.stat!!) {
                      // The row is inflated without a parent and is added to mLayoutConent at the
                      // end of this block.
                      var item01=  LayoutInflater.from(context).inflate(R.layout.item_answer_question_selected_percent,null)
                      item01.apply {
                          var mTvItem01=this.findViewById<TextView>(R.id.mTvItem)
                           mTvItem01.text= item.answer
                          var answerPercentImage=this.findViewById<ImageView>(R.id.mImagePercent)
                          answerPercentImage.setImageResource(R.drawable.bg_percent_item_answer_question_right)
                          this.findViewById<TextView>(R.id.mTvPercent).text="${item.rate}%"
                          var mImagePercentLayout=answerPercentImage.layoutParams
                          // A null or zero rate hides the bar. Otherwise the bar width is dip2px
                          // of the rate, doubled, so a rate of 40 gives dip2px(40f) * 2.
                          if(item.rate?.toFloat()?: 0f==0f) {
                              answerPercentImage.setGone()
                          }
                          else {
                              mImagePercentLayout.width = CommonUtils.dip2px(item.rate?.toFloat() ?: 0f) * 2
                              answerPercentImage.setVisible()
                          }
                          // Width and height are changed on the image's existing layout params
                          // object without reassigning it, so the new sizes apply when the row is
                          // laid out after addView.
                          mImagePercentLayout.height= CommonUtils.dip2px(12f)
                          var mTvRightResult1=this.findViewById<TextView>(R.id.mTvRightResult1)
                          // Each bar is colored by substring containment: with right answer "AC",
                          // rows "A" and "C" keep the right-answer image and row "B" gets the
                          // error image. A blank right answer or a null row answer keeps the
                          // right-answer image set above. Both branches hide mTvRightResult1.
                          result.selfAnswer?.right_answer?.takeIf { it.isNotBlank() }?.let { rightAnswer ->
                              item.answer?.let { answer ->
                                  if(!rightAnswer.contains(answer))
                                  {
                                      answerPercentImage.setImageResource(R.drawable.bg_percent_item_answer_question_error)
                                      mTvRightResult1.setGone()
                                  }
                                  else{
                                      mTvRightResult1.setGone()
                                      answerPercentImage.setImageResource(R.drawable.bg_percent_item_answer_question_right)
                                  }
                              }
                          }
                          mLayoutConent.addView(this)
                      }

                    }
                }

            }
        }
    }

    companion object {
        const val QuestionResult = "QuestionResult"
        /**
         * Passes the result as a Parcelable under QuestionResult, the key onActivityCreated reads
         * back.
         */
        fun newInstance(data: AnswerQuestionResultEntity): AnswerResultDialog = AnswerResultDialog().apply {
            arguments = Bundle().apply {
                putParcelable(QuestionResult, data)
            }
        }
    }
}
