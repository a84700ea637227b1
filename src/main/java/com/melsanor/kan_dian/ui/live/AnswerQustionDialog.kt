/*
 * Shows one live-room question as a bottom sheet and submits the viewer's choice. newInstance
 * stores the question JSON and an id in the arguments. onActivityCreated parses that JSON into a
 * QuestionBeginNotify, builds one CheckBox per option and keeps the checked option indices in
 * selected. Submit passes the joined selection to the listener set by setSelectedResultEvent,
 * fires submitAnswerEvent, then sends it through RequestModel with the stored id and dismisses
 * only once the request reports success. Skip fires isSkipAnswerQustionEvent and dismisses at
 * once.
 */
package com.melsanor.kan_dian.ui.live

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.lifecycle.Lifecycle

import com.google.gson.Gson
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.entity.AnswerSubmitQuestionEntity
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionBeginNotify
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionEndNotify
import com.melsanor.melsanor_live_sdk.widget.answerQuestion.AnswerQuestionWidget
import com.melsanor.melsanor_live_sdk.widget.answerQuestion.QuestionWidgetInterface

import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.dialog_answer_qustion.*

class AnswerQustionDialog : BaseDialogHelper(), QuestionWidgetInterface {


    override fun getLayoutId(): Int = R.layout.dialog_answer_qustion

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is made full-width and content-height and pinned to the bottom. The edited
        // attributes are assigned back to the window further down so that it applies them.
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
        // Clears any option views left in the container, so the loop below starts at child 0 and
        // each CheckBox id matches its position.
        mLayoutAnswerSelected.removeAllViews()
        // Back presses and outside touches cannot close the dialog, so its own controls close it
        // only through skip or a successful submit.
        setCanceledBack(false)
        setCanceledOnTouchOutside(false)
        mTvSkip.setOnClickListener {
            isSkipAnswerQustionEvent?.let {
                it()
            }
            dismiss()
        }
        mTvSubmit.setOnClickListener {
            Log.i(Tag, "user selected result is ${CommonUtils2.joinSelected(selected)}")

            // The listener and the request receive the same joined string of option indices, built
            // from selected in the order the indices were added.
            selectedResultEvent?.onSubmit(it, CommonUtils2.joinSelected(selected))
            submitAnswerEvent?.let {
                it()
            }

            // The click does not dismiss the dialog itself; it stays open until onSuccess runs.
            // The id is the one passed to newInstance, and a fresh PublishSubject is handed over
            // as the lifecycle source.
            val model = RequestModel().apply {
                submiAnswerAddNewQuestionEntity(arguments?.getLong(Id)!!, CommonUtils2.joinSelected(selected), PublishSubject.create<Lifecycle.Event>(), object : SuccessCallbacks<AnswerSubmitQuestionEntity>() {
                    override fun onSuccess(data: AnswerSubmitQuestionEntity?) {
                        Log.i(Tag, "result:$data")
                        dismiss()
                    }
                })

            }

        }

        // If there is no data argument, or the JSON parses to null, the option area stays empty
        // and submit is never toggled here.
        arguments?.getString(Data)?.let {

            Gson().fromJson(it, QuestionBeginNotify::class.java)?.let { qustionEntiy ->
                for (i in 0 until qustionEntiy.optionCount) {
                    val mCkSelected = LayoutInflater.from(context).inflate(R.layout.item_answer_question_selected_01, mLayoutAnswerSelected, false) as CheckBox
                    // The view id doubles as the option index, so selected stores indices and the
                    // single-choice loop matches boxes by id. With optionCount 4, the boxes get
                    // ids 0 to 3 and take their texts from entries 0 to 3 of getOptionList(4).
                    mCkSelected.id = i
                    mCkSelected.text = CommonUtils2.getOptionList(qustionEntiy.optionCount)[i].content
                    mLayoutAnswerSelected.addView(mCkSelected)
                    mCkSelected.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                        if (qustionEntiy.qtype == 2) {
                            if (selected.contains(buttonView.id)) {
                                if (!isChecked)
                                    selected.remove(buttonView.id)
                            } else {
                                if (isChecked)
                                    selected.add(buttonView.id)
                            }
                        } else {
                            // Any other qtype is single-choice. Checking box 3 while box 1 is
                            // checked unchecks box 1 and leaves selected as [3].
                            if (isChecked) {
                                //遍历item并选中当前选中的那个
                                mLayoutAnswerSelected.apply {
                                    // The `is CheckBox` check also skips the null that getChildAt
                                    // returns for index childCount. Unchecking the other boxes
                                    // re-enters this listener with isChecked false, which only
                                    // drops that box's index before the list is reset below.
                                    for (i in 0..this.childCount) {
                                        var mCkSelected1 = mLayoutAnswerSelected.getChildAt(i)
                                        if (mCkSelected1 is CheckBox) {
                                            mCkSelected1.isChecked = mCkSelected1.id == buttonView.id
                                        }
                                    }
                                    selected.clear()
                                    selected.add(buttonView.id)
                                }
                            } else {
                                selected.remove(buttonView.id)
                            }
                        }
                        // Submit is enabled only while at least one option is selected, so
                        // unchecking the last box disables it again.
                        if (selected.isNotEmpty())
                            mTvSubmit.isEnabled = true
                        else
                            mTvSubmit.isEnabled = false
                    }
                }

            }
        }

    }

    companion object {
        private const val Tag = "AnswerQustionDialog"
        private const val Data = "data"
        private const val Id = "id"

        /**
         * Builds the dialog with the question JSON and id stored under Data and Id, the keys
         * onActivityCreated reads back.
         */
        fun newInstance(dataStr: String, id: Long): AnswerQustionDialog = AnswerQustionDialog().apply {
            arguments = Bundle().apply {
                putString(Data, dataStr)
                putLong(Id, id)
            }
        }
    }

    // These QuestionWidgetInterface callbacks have empty bodies. The dialog takes its question
    // from the arguments and reports back through the event fields below.
    override fun onQuestionBeginNotify(notify: QuestionBeginNotify?) {

    }

    override fun onQuestionEndNotify(notify: QuestionEndNotify?) {
    }

    override fun showQuestionCard(show: Boolean) {

    }

    override fun addOnStateListener(listener: AnswerQuestionWidget.OnStateListener?) {
    }

    override fun setAnchorView(anchor: ViewGroup?) {

    }

    override fun setSubmitListener(listener: AnswerQuestionWidget.SubmitListener?) {

    }

    // Invoked by the skip button just before the dialog dismisses.
    var isSkipAnswerQustionEvent: (() -> Unit)? = null

    // Receives onSubmit with the clicked view and the joined selection before the request is sent.
    private var selectedResultEvent: AnswerQuestionWidget.SubmitListener? = null

    fun setSelectedResultEvent(value: AnswerQuestionWidget.SubmitListener?) {
        selectedResultEvent = value
    }

    // Invoked on every submit click, after selectedResultEvent and before the request, whether or
    // not the request later succeeds.
    var submitAnswerEvent: (() -> Unit)? = null

    // Holds the indices of the currently checked options; only the checkbox listener changes it.
    private val selected = mutableListOf<Int>()

}
