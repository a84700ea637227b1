/*
 * Shows one exam's details and controls whether the user may enter it or review its answers.
 * openExamAct checks connectivity and passes the Exam as an extra. initView reads that extra and
 * wires two buttons. Each onResume calls loadData, which fetches the details, caches them in data
 * and sets every label and the buttons' text and enabled state. The button handlers read that
 * cached data and the button text, then call enterExam, which builds a query URL and opens it in
 * WebViewActivity.
 */
package com.melsanor.kan_dian.ui.exam

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.DevelopHelper
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.web.WebViewActivity
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.TwoButtonDialog
import com.melsanor.kan_dian.entity.Exam
import com.melsanor.kan_dian.entity.ExamDetailsEntity
import kotlinx.android.synthetic.main.activity_exam_details.*

class ExamDetailsActivity : KTActivity() {

    // Assigned in initView from the launch extra. loadData and enterExam both depend on it being
    // set.
    private lateinit var exam: Exam
    // Stays null until the first request succeeds. Until then, the review button's click does
    // nothing.
    private var data: ExamDetailsEntity? = null

    companion object {
        /**
         * The screen is started for a result so the caller can see RESULT_OK, which loadData sets
         * once the user has joined.
         */
        fun openExamAct(context: Activity, exam: Exam, requestCode: Int = 0) {
            if (!CommonUtils.hasNetWorkConection()) {
                ToastUtils.showShort(R.string.str_no_net_prompts)
                return
            }
            val intent = Intent(context, ExamDetailsActivity::class.java)
            intent.putExtra(Data, exam)
            context.startActivityForResult(intent, requestCode)
        }

        const val Data = "data"
    }


    // Reloading on every resume refreshes the scores and button states after the user returns from
    // the exam web page.
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_exam_details
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // The cast throws if the activity was started without the Exam extra.
        exam = intent.getParcelableExtra<Exam>(Data) as Exam

        mTvOpenAnswer.setOnClick {
            data?.let { data ->
                if (data.hasJoined == 1 || data.hasEnd == 1) {
                    if (data.isResult == 1) {
                        enterExam(true)
                        return@setOnClick
                    }
                }
                ToastUtils.showShort("请完成试题后查看解析")
            }
        }

        mTvEnterExam.setOnClick {
            // The retake path is chosen by matching the label that loadData sets when hasJoined ==
            // 1 and isRepeat == 1. Changing that label text in one place without the other
            // disables the confirmation dialog.
            if ("再次答题" == mTvEnterExam.text.toString()) {
                val instance = TwoButtonDialog.getInstance("确定", "取消", "重新进入答题将覆盖本次答案，是否重新考试？")
                // Only the confirming (left) button starts the exam again. Cancelling just
                // dismisses the dialog.
                instance.setOnLeftClick {
                    enterExam()
                }
                instance.show(supportFragmentManager, null)
            } else {
                enterExam()
            }
        }


    }


    // true opens the answer review (pageType=view). The default opens the exam for answering
    // (pageType=enter).
    private fun enterExam(isEnterAnswer: Boolean = false) {
        val intent = Intent(this, WebViewActivity::class.java)
        // Parameters are appended directly after the base URL. For example, examId 42 in answer
        // mode yields "...&examId=42&pageType=enter&type=kandianyun&tiType=1".
        intent.putExtra("url", StringBuilder(DevelopHelper.getExamBaseUrl())
                .append("stuId=")
                .append("&userId=${LoginUserInfoHelper.getUserInfo().userId}")
                .append("&sessionKey=${LoginUserInfoHelper.getUserInfo().sessionKey}")
                .append("&examId=${exam.examId}")
                .append("&pageType=${if (isEnterAnswer) "view" else "enter"}")
                .append("&type=kandianyun")
                .append("&tiType=1").toString())
        data?.let { data ->
            intent.putExtra("title", data.title)
        }
        startActivity(intent)
    }

    private fun loadData() {
        // A null examId skips the request. A non-numeric one throws during toInt.
        exam.examId?.toInt()?.let { it1 ->
            requestModel.requestExamDetailsEntity(it1, lifecycleSubject, object : SuccessCallbacks<ExamDetailsEntity>() {
                override fun onSuccess(it: ExamDetailsEntity?) {
                    it?.let { it ->
                        data = it
                        mTvTitle.text = "考试名称：${it.title}"
                        mTvFinishDate.text = it.endTime.toString()
                        mTvTotalDate.text = it.duration.toString()
                        mTvMaxTimes.text = if (it.isRepeat == 1) "不限" else "1次"
                        val sb = StringBuilder()
                        it.notice?.let { notice ->
                            for (i in notice.indices) {
                                sb.append("*" + notice[i])
                                if (i != notice.size - 1) {
                                    sb.append("\n")
                                }
                            }
                        }
                        mTvNotes.text = sb.toString()
                        mTvScore.text = it.totalScore
                        // A null examScore also hides the history group, because null != false
                        // evaluates to true.
                        mGroupExamHistory.visibility = if (it.examScore?.isEmpty() != false) View.GONE else View.VISIBLE
                        // Once the user has joined, the caller is told to refresh.
                        if (it.hasJoined == 1) {
                            setResult(Activity.RESULT_OK)
                        }

                        // Button states: running, ended, not yet started
                        when {
                            // Running exam example: hasJoined=1 and isRepeat=0 gives the label
                            // "已参加" with the button disabled. hasJoined=1 and isRepeat=1 gives the
                            // retake label with the button enabled.
                            it.hasBegin == 1 && (it.hasEnd == 1).not() -> {
                                mTvOpenAnswer.isEnabled = it.isResult == 1
                                mTvEnterExam.text = if (it.hasJoined == 1 && it.isRepeat == 1) "再次答题" else if (it.hasJoined == 1) "已参加" else "进入答题"
                                mTvEnterExam.isEnabled = it.isRepeat == 1 || it.hasJoined != 1
                            }
                            it.hasBegin == 1 && it.hasEnd == 1 -> {
                                mTvEnterExam.isEnabled = false
                                mTvEnterExam.text = "已结束"
                                mTvOpenAnswer.isEnabled = it.isResult == 1
                            }
                            else -> {
                                mTvOpenAnswer.isEnabled = false
                                mTvEnterExam.isEnabled = false
                                mTvEnterExam.text = "待开始"
                            }
                        }

                        mTvAnswerDate.text = it.examScore?.dateTime
                        mTvAnswerTime.text = it.examScore?.useTime
                        mTvTotalScore.text = it.examScore?.totalScore
                        mTvAnswerScore.text = it.examScore?.getScore
                        mTvAnswerNum.text = "${it.examScore?.finishNum}/${it.examScore?.totalNum}"
                        mTvRightNum.text = "${it.examScore?.rightNum}"
                        mTvErrorNum.text = "${it.examScore?.wrongNum}"
                        mTvRightPercent.text = it.examScore?.accuracy
                    }
                }
            })
        }
    }

    override fun initListener() {
    }
}
