/*
 * Runs a swipeable quiz session. initDataAfterView fetches the question list for the intent's
 * practice type, subject and chapter, loads it into a horizontal paging RecyclerView, restores
 * earlier answers and jumps to the resume or result position. Each page nests a second adapter for
 * the options; its tap handler toggles the selection, grades it through setAnswerState, sends it
 * with submitQ and then reveals the result or advances, depending on the mode. currentIndex is the
 * shared cursor: the scroll listener, scrollToP and the answer handlers move it, and onPageChange
 * redraws the counter, progress, finish button and favourite icon from it. Chapter practice
 * reveals answers as the user goes, while isCKJX turns the screen into read-only analysis.
 */
package com.melsanor.kan_dian.ui.qbank

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.a.h.ngv.NGV
import com.a.h.ngv.model.Page
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.helper.loge
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.RecycleViewItemLine
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.TwoBtTitleDialog
import com.melsanor.kan_dian.entity.QuestionLEntetBean
import com.melsanor.weight.question.CheckableConstraintLayout
import com.melsanor.weight.question.MyMathView
import kotlinx.android.synthetic.main.activity_tk_question.*

class TKQuestionActivity : KTActivity() {

    // Index of the page being shown; nearly every method reads
    // getQuestionAdapter().data[currentIndex], and scrollToP clamps it to the last index when
    // asked to go past the end.
    var currentIndex = 0

    // Intent extra keys and values. QUESTION_TYPE carries one of the int mode constants below,
    // while the string constants are compared with each question's questionType field.
    companion object {
        /**
         * 练习类型
         */
        val QUESTION_TYPE = "QUESTIONTYPE"
        val SUBJECTID = "SUBJECTID"
        val CHAPTERID = "CHAPTERID"
        val Q_ISNEW = "Q_ISNEW"
        val Q_RESULE_POS = "Q_RESULE_POS"
        /**
         * Only mode 3 (chapter practice) shows the view-answer button and reveals results per
         * question; modes 1 and 2 keep answers hidden and offer a finish button on the last page.
         */
        val Q_TYPE_ZJLX = 3
        val Q_TYPE_ZTLX = 1
        val Q_TYPE_KQMN = 2
        val Q_TYPE_DANXUAN = "SINGLE_CHOICE"//单选题
        val Q_TYPE_DUOXUAN = "MULTI_CHOICE"//多选题
        val Q_TYPE_PANDUAN = "JUDGE_CHOICE"//判断题
        val Q_TYPE_TIANKONG = "ORDER_FILL_BLANK"//填空题
    }

    override fun initListener() {
        // Reveals the current question: it is marked shown and answered, its current selection is
        // sent and the analysis footer is attached. Without a connection only a toast is shown and
        // the question stays unrevealed.
        tv_view_answer.setOnClickListener {
            if (!getQuestionAdapter().data[currentIndex].isShowRight) {
                if (hasNetWorkConection()) {
                    getQuestionAdapter().data[currentIndex].isShowRight = true
                    getQuestionAdapter().data[currentIndex].state = 1
                    submitQ()
                    addFooter()
                    // isCorrect is whatever setAnswerState or showRight last stored for this
                    // question; a question revealed without any tap keeps its earlier value. When
                    // it is correct, the cursor moves on to the next page.
                    if (getIsZJLX())
                        if (getQuestionAdapter().data[currentIndex].isCorrect) {
                            currentIndex += 1
                            scrollToP(currentIndex)
                        }
                } else {
                    ToastUtils.showShort(
                        getString(R.string.str_no_net_prompts)
                    )
                }
            }
        }
        common_title.setOnTitleBarListener(object : OnTitleLeftListener() {
            override fun onRightClick(v: View) {

            }

            override fun onLeftClick(v: View) {
                showBackDialog()
            }
        })
        setOnClick(mTvIsLive) {
            addOrMoveLikeIntoList(currentIndex)
        }
        // The answer-card dialog lists every question. Its right button goes to the result screen
        // and is labelled "查看成绩" in chapter practice and "确认交卷" otherwise; tapping an item jumps
        // through scrollToP.
        setOnClick(iv_question_card) {
            TKQuestionCardDialog(
                this@TKQuestionActivity,
                intent.getIntExtra(
                    QUESTION_TYPE,
                    0
                ),
                "继续答题",
                if (getIsZJLX()) "查看成绩" else "确认交卷",
                isCKJX,
                getQuestionAdapter().data, object : onQuestionCardClick {
                    override fun onRightClick() {
                        toResult()
                    }

                    override fun onLeftClick() {

                    }

                    override fun onItemClick(position: Int) {
                        scrollToP(position)
                    }
                }).show()
        }
        tv_finish_up_job.setOnClickListener {
            toResult()
        }
    }

    // Needs a connection, then opens QResultActivity and copies the type, subject and chapter
    // extras from this activity's intent unchanged.
    private fun toResult() {
        if (!hasNetWorkConection()) {
            ToastUtils.showShort(
                getString(R.string.str_no_net_prompts)
            )
            return
        }
        if (intent?.getIntExtra(
                QUESTION_TYPE,
                0
            ) != Q_TYPE_ZJLX
        ) {
            // The local val is not yet in scope inside its own initializer, so the getIntExtra
            // calls read the activity's intent.
            val intent = Intent(this@TKQuestionActivity, QResultActivity::class.java)
                .putExtra(
                    QUESTION_TYPE,
                    intent.getIntExtra(
                        QUESTION_TYPE, 0
                    )
                )
                .putExtra(
                    SUBJECTID,
                    intent.getIntExtra(
                        SUBJECTID, 0
                    )
                )
                .putExtra(
                    CHAPTERID,
                    intent.getIntExtra(
                        CHAPTERID, 0
                    )
                )
            startActivity(intent)
        } else {
            val intent = Intent(this@TKQuestionActivity, QResultActivity::class.java)
                .putExtra(
                    QUESTION_TYPE,
                    intent.getIntExtra(
                        QUESTION_TYPE, 0
                    )
                )
                .putExtra(
                    SUBJECTID,
                    intent.getIntExtra(
                        SUBJECTID, 0
                    )
                )
                .putExtra(
                    CHAPTERID,
                    intent.getIntExtra(
                        CHAPTERID, 0
                    )
                )
            startActivity(intent)
        }
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        NGV.with(this).setL("Question").setShowC(1)
            .addPage(Page.newInstance().setLayoutRes(R.layout.question_g_layout)).show()
        // Unknown or missing practice types get an empty title.
        common_title.setTitle(
            when (intent?.getIntExtra(QUESTION_TYPE, 0)) {
                Q_TYPE_ZJLX -> "章节练习"
                Q_TYPE_ZTLX -> "真题练习"
                Q_TYPE_KQMN -> "考前模拟"
                else -> ""
            }
        )
        if (getIsZJLX()) {
            tv_view_answer.setVisible()
        } else {
            tv_view_answer.setGone()
        }
        // A horizontal LinearLayoutManager with a PagerSnapHelper makes each question a full-width
        // page that snaps into place.
        rv_question.apply {
            isFocusable = false
            with(LinearLayoutManager(context)) {
                orientation = LinearLayoutManager.HORIZONTAL
                layoutManager = this
            }
            PagerSnapHelper().attachToRecyclerView(this)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    val first =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val last =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

                    // The cursor becomes the midpoint of the visible range: settled on page 4,
                    // first = last = 4 gives 4; mid-swipe between 4 and 5 gives (4+5)/2 = 4.
                    // onPageChange runs on every state change, drag start included.
                    if (currentIndex != (first + last) / 2) {
                        currentIndex = (first + last) / 2
                    }
                    onPageChange()
                }
            })
            // Starts with no data; initDataAfterView fills it with setNewData.
            adapter = object :
                BaseQuickAdapter<QuestionLEntetBean.QuestionListBean, BaseViewHolder>(
                    R.layout.item_question_content,
                    null
                ) {
                // Each bind builds a fresh options adapter for the question. The decoration count
                // check keeps recycled page views from stacking dividers.
                override fun convert(helper: BaseViewHolder, ques: QuestionLEntetBean.QuestionListBean) {
                    helper.getView<RecyclerView>(R.id.rv_question_item).apply {
                        isFocusable = false
                        layoutManager = LinearLayoutManager(context)
                        if (itemDecorationCount == 0)
                            addItemDecoration(
                                RecycleViewItemLine(
                                    context,
                                    1,
                                    15,
                                    R.color.white
                                )
                            )
                        // Options show title and content, take their checked state from isCheck
                        // and, once the question is revealed, are coloured by setAnswerState. That
                        // call also recomputes ques.isCorrect as a side effect.
                        adapter = object :
                            BaseQuickAdapter<QuestionLEntetBean.QuestionListBean.AnswersBean, BaseViewHolder>(
                                R.layout.item_question_type_options,
                                ques.options
                            ) {
                            override fun convert(helper1: BaseViewHolder, item: QuestionLEntetBean.QuestionListBean.AnswersBean) {
                                helper1.getView<MyMathView>(R.id.mv_options_item)
                                    .setText(HtmlUtil.getItem("${item.optionTitle}. ${item.optionContent}"))
                                helper1.getView<CheckableConstraintLayout>(R.id.ccl_options_item)
                                    .apply {
                                        isChecked = item.isCheck
                                        if (ques.isShowRight)
                                        //显示结果
                                            setAnswerState(
                                                this,
                                                ques,
                                                item,
                                                true
                                            )
                                    }
                            }
                        }.apply {
                            // The question title is a header of the options list, so header and
                            // options scroll together inside the page.
                            addHeaderView(View.inflate(context, R.layout.header_question_title, null).apply {
                                findViewById<MyMathView>(R.id.mv_question_title).setText(ques.title)
                            })
                            setOnItemClickListener { _, selView, pos ->
                                if (!hasNetWorkConection()) {
                                    ToastUtils.showShort(
                                        getString(R.string.str_no_net_prompts)
                                    )
                                    return@setOnItemClickListener
                                }
                                // A footer means the analysis is on screen. Together with
                                // isShowRight this locks a revealed question against further
                                // changes.
                                if (footerLayoutCount > 0 || ques.isShowRight)
                                    return@setOnItemClickListener
                                //切换点击项的选中状态
                                data[pos].isCheck = !this.data[pos].isCheck
                                // Passing false only updates ques.isCorrect without colouring; the
                                // colours appear when the list is redrawn after the reveal.
                                setAnswerState(
                                    selView as CheckableConstraintLayout,
                                    ques,
                                    this.data[pos],
                                    false
                                )


                                selView.isChecked = this.data[pos].isCheck
                                // state 1 marks the question answered. Unchecking falls back to 0
                                // only when nothing else is checked: with A and C checked,
                                // unchecking C keeps 1.
                                if (this.data[pos].isCheck) {
                                    getQuestionAdapter().data[currentIndex].state = 1
                                } else {
                                    getQuestionAdapter().data[currentIndex].state = if (this.data.count { it.isCheck } > 0) 1 else 0
                                }
                                // In the other modes single-choice and judge questions keep
                                // only the tapped option checked, before the answer is sent.
                                if (!getIsZJLX() && (ques.questionType == Q_TYPE_DANXUAN || ques.questionType == Q_TYPE_PANDUAN))
                                    data.forEachIndexed { index, answersBean ->
                                        if (index != pos)
                                            answersBean.isCheck = false
                                    }
                                //提交作答
                                submitQ()
                                // Chapter-practice single-choice and judge questions are revealed
                                // right after the tap. A correct answer advances, while a wrong
                                // one shows the analysis footer in place.
                                if (getIsZJLX())
                                    if (ques.questionType == Q_TYPE_DANXUAN || ques.questionType == Q_TYPE_PANDUAN) {
                                        ques.isShowRight = true
                                        if (ques.isCorrect) {
                                            currentIndex += 1
                                            scrollToP(currentIndex)
                                        } else {
                                            addFooter()
                                        }
                                        // When the cursor is now on the last page, this options
                                        // list is redrawn so the reveal colours appear.
                                        if (currentIndex == getQuestionAdapter().data.size - 1)
                                            this.notifyDataSetChanged()
                                    }
                                // In the other modes nothing is revealed. Single-choice and judge
                                // questions move on.
                                if (!getIsZJLX())
                                    // The redraw shows the cleared single selection before moving
                                    // on. Multi-choice and fill-blank questions stay on their page
                                    // in every mode.
                                    if (ques.questionType == Q_TYPE_DANXUAN || ques.questionType == Q_TYPE_PANDUAN) {
                                        this.notifyDataSetChanged()
                                        currentIndex += 1
                                        scrollToP(currentIndex)
                                    }
                            }
                        }
                    }
                }

            }
        }
    }

    // Grades one option against the question and, when showTextView is true, paints it right,
    // missed-right or wrong.
    private fun setAnswerState(
        vGroup: CheckableConstraintLayout,
        ques: QuestionLEntetBean.QuestionListBean,
        item: QuestionLEntetBean.QuestionListBean.AnswersBean,
        showTextView: Boolean = false
    ) {
        // For single choice the result depends only on the option passed: with B correct, a check
        // on B sets isCorrect true and a check on C forces false.
        if (ques.questionType == Q_TYPE_DANXUAN) {
            if (item.isRight == 1) {
                ques.isCorrect = item.isCheck
                if (showTextView) {
                    if (item.isCheck)
                        vGroup.setRightState()
                    else
                        vGroup.setRightNoSelectState()
                }
            } else {
                if (item.isCheck) {
                    if (showTextView) vGroup.setErrorState()
                    ques.isCorrect = false
                }
            }
        } else {
            if (item.isRight == 1) {
                if (item.isCheck) {
                    ques.isCorrect = true
                    if (showTextView) vGroup.setRightState()
                } else {
                    ques.isCorrect = false
                    if (showTextView) vGroup.setRightNoSelectState()
                }
            } else {
                if (item.isCheck) {
                    if (showTextView) vGroup.setErrorState()
                    ques.isCorrect = false
                }
            }
            // For non-single-choice types the per-option results above are overridden: the
            // question counts as correct only if the correct-answer string equals the concatenated
            // letters of the checked options. Both strings are read from ques.
            var myAnswer = ""
            ques.options?.forEachIndexed { index, answersBean ->
                if (answersBean.isCheck) {
                    myAnswer += XUtils.getOptions(index)
                }
            }
            ques.isCorrect = "${ques.correctAnswer}" == myAnswer
        }
    }

    /**
     * 添加/移除收藏
     */
    private fun addOrMoveLikeIntoList(_index: Int) {
        // Out-of-range or empty data is ignored. The requested state flips 0 to 1 or 1 to 0, and
        // the bean, icon and toast change only in onSuccess, so a failed request leaves the local
        // flag as it was.
        getQuestionAdapter().apply {
            if (data.isNullOrEmpty() || data.size <= _index || _index < 0)
                return
            val bean = data[_index] ?: return
            val type =
                if (bean.isFavorite == 0/*0 未收藏 1 收藏*/) /*添加收藏*/ {
                    1
                } else {
                    0
                }
            RequestModel()
                .addOrMoveLikeIntoList(type, bean.questionMainId, lifecycleSubject, object : SuccessCallbacks<Any>() {
                    override fun onSuccess(data: Any?) {
                        bean.isFavorite =
                            type
                        mTvIsLive.setImageResource(if (bean.isFavorite == 0/*0 未收藏 1 收藏*/) R.drawable.vector_remove_like_list else R.drawable.vector_add_like_list)
                        ToastUtils.showShort(
                            if (bean.isFavorite == 0/*0 未收藏 1 收藏*/) "已取消收藏" else "已收藏"
                        )
                    }
                })
        }
    }

    // Works only on a revealed question and appends the analysis footer to the current page's
    // options adapter at most once, guarded by footerLayoutCount. When the page view cannot be
    // found, getChildAdapter returns null and nothing happens.
    fun addFooter() {
        if (getQuestionAdapter().data[currentIndex].isShowRight)
            getChildAdapter()?.let { item ->
                if (item.footerLayoutCount == 0) {
                    View.inflate(this, R.layout.footer_question_parsing, null).apply {
                        findViewById<MyMathView>(R.id.mv_question_parsing).setText(
                            getQuestionAdapter().data[currentIndex].analysis
                        )

                        // The right answer is the question's correctAnswer string, and "my answer"
                        // is built by getMyAnswer from the checked options.
                        findViewById<TextView>(R.id.tv_right_answer).text = "正确答案 ${getRightAnswer()}"
                        findViewById<TextView>(R.id.tv_my_answer).text = "我的答案 ${getMyAnswer()}"
                    }.apply {
                        item.addFooterView(this)
                        item.notifyDataSetChanged()
                    }

                }
            }
    }

    /**
     * 切换页的数据设置
     */
    private fun onPageChange() {
        // With currentIndex 4, max 20 and a single-choice question this reads "5" in orange at
        // 20sp, then "/20 单选题" in grey at 16sp. Fill-blank and unknown types get no type label.
        val span =
            SpanUtils.with(tv_question_no).append((currentIndex + 1).toString())
                .setForegroundColor(CommonUtils.getColor(R.color.cl_FF7224)).setFontSize(20, true)
                .append(
                    "/${pb_question.max} " + when (getQuestionAdapter().data[currentIndex].questionType) {
                        Q_TYPE_DANXUAN -> "单选题"
                        Q_TYPE_DUOXUAN -> "多选题"
                        Q_TYPE_PANDUAN -> "判断题"
                        else -> ""
                    }
                )
                .setForegroundColor(CommonUtils.getColor(R.color.cl_BBBBBB))
                .setFontSize(16, true)
        // Building from SpanUtils.with(tv_question_no) means create() also sets the text on that
        // view.
        span.create()

        // Progress is 1-based, against a max set to the list size in initDataAfterView.
        pb_question.progress = currentIndex + 1
        when {
            // The finish button appears only on the last question, whatever its index (the first
            // when the list has only one question), outside chapter practice and analysis mode.
            currentIndex >= 0 -> {
                if (currentIndex + 1 == pb_question.max)
                //最后一题
                    if (!getIsZJLX() && !isCKJX)
                        tv_finish_up_job.setVisible()
                    else
                        tv_finish_up_job.setGone()
                else
                    tv_finish_up_job.setGone()
            }
            else -> tv_finish_up_job.setGone()
        }
        // The bottom bar shows whenever either of its buttons is visible.
        v_quetion_bottom.visibility =
            if (tv_finish_up_job.visibility == View.VISIBLE || tv_view_answer.visibility == View.VISIBLE)
                View.VISIBLE
            else
                View.GONE
        // In chapter practice an already answered question is treated as revealed when its page is
        // shown, so the delayed addFooter below shows its analysis.
        if (getQuestionAdapter().data[currentIndex].state == 1 && getIsZJLX()) {
            getQuestionAdapter().data[currentIndex].isShowRight = true
        }
        mTvIsLive.setImageResource(if (getQuestionAdapter().data[currentIndex].isFavorite == 0/*0 未收藏 1 收藏*/) R.drawable.vector_remove_like_list else R.drawable.vector_add_like_list)
        //延时加载
        rv_question.postDelayed({
            addFooter()
        }, 500)
    }

    // In range, it scrolls, moves the cursor and redraws. Past the end, for example a correct
    // answer on the last of 20 questions asks for 20, the cursor stays at 19 and only the footer
    // is added, without scrolling or calling onPageChange.
    fun scrollToP(position: Int) {
        if (position < getQuestionAdapter().data.size) {
            rv_question.scrollToPosition(position)
            currentIndex = position
            onPageChange()
        } else {
            currentIndex = getQuestionAdapter().data.size - 1
            addFooter()
        }
    }

    // True only when the intent's QUESTION_TYPE is chapter practice; a missing extra defaults to 0
    // and gives false.
    fun getIsZJLX(): Boolean {
        return if (intent?.getIntExtra(QUESTION_TYPE, 0) == Q_TYPE_ZJLX) {
            return true
        } else {
            false
        }
    }

    fun getQuestionAdapter():
            BaseQuickAdapter<QuestionLEntetBean.QuestionListBean, BaseViewHolder> {
        return rv_question.adapter as BaseQuickAdapter<QuestionLEntetBean.QuestionListBean, BaseViewHolder>
    }

    fun getChildAdapter():
            BaseQuickAdapter<QuestionLEntetBean.QuestionListBean.AnswersBean, BaseViewHolder>? {
        // Looks up the inner options RecyclerView inside the current page's view; null when that
        // page's view is not currently attached.
        return (getQuestionAdapter().getViewByPosition(rv_question, currentIndex, R.id.rv_question_item) as? RecyclerView)?.adapter as BaseQuickAdapter<QuestionLEntetBean.QuestionListBean.AnswersBean, BaseViewHolder>?
    }


    //region 相关数据
    override fun initDataAfterView() {
        super.initDataAfterView()
        // The request sends the practice type, subject id, chapter id, a fixed 0 and the is-new
        // flag; missing extras become 0.
        requestModel
            .getEnter(
                intent?.getIntExtra(QUESTION_TYPE, 0) ?: 0,
                intent?.getIntExtra(SUBJECTID, 0) ?: 0,
                intent?.getIntExtra(CHAPTERID, 0) ?: 0,
                0,
                intent?.getIntExtra(Q_ISNEW, 0) ?: 0,
                lifecycleSubject,
                object : SuccessCallbacks<QuestionLEntetBean>() {
                    override fun onSuccess(data: QuestionLEntetBean) {
                        // Kept for submitQ, which sends it with every answer.
                        submissionId = data.submissionId
                        pb_question.max = data.questionList.size
                        getQuestionAdapter().setNewData(data.questionList)
                        onPageChange()
                        //默认定位到第一题
                        //从结果页进入时滚动到指定位置，否则滚动到上次作答位置
                        if (data.current <= 1 && getFromResult(intent) <= -1) {
                            showRight()
                            return
                        }
                        scrollToP(
                            if (getFromResult(intent) > -1) {
                                isCKJX = true
                                fromResult()
                                getFromResult(intent)
                            } else {
                                data.current - 1
                            }
                        )
                        // showRight restores selections after the scroll. The 500 ms delayed
                        // addFooter from onPageChange runs later and so sees the restored flags.
                        showRight()
                    }
                }
            )
    }
    //endregion

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_tk_question
    }

    // Back goes through showBackDialog, which asks for confirmation outside analysis mode.
    override fun onBackPressed() {
        showBackDialog()
    }

    //region 查看结果
    override fun onNewIntent(newIntent: Intent) {
        // Only the result position is read from the new intent. getIsZJLX and the other intent
        // checks still read the activity's existing intent.
        super.onNewIntent(newIntent)
        if (getFromResult(newIntent) > -1) {
            isCKJX = true
            fromResult()
            getQuestionAdapter().data.forEach {
                it.isShowRight = true
            }
            scrollToP(getFromResult(newIntent))
        }
    }

    // Analysis mode: every question is shown revealed, the finish button stays hidden, back exits
    // without the dialog and the flag is passed to the answer-card dialog.
    var isCKJX: Boolean = false//是否点击的 查看解析
    fun fromResult() {
        tv_view_answer.setGone()
        common_title.setTitle("答案解析")
    }

    // Rebuilds local answer state from each question's saved myAnswer. An answered question gets
    // state 1, is revealed and takes isCorrect from myAnswer.isCorrect == 1. An option is checked
    // when its optionTitle occurs in the saved string, so "AC" checks A and C. Unanswered
    // questions get state 0, and in analysis mode all questions are revealed regardless.
    fun showRight() {
        getQuestionAdapter().data.forEach { pos ->
            //根据已作答记录恢复选中状态与对错
            if (isCKJX) {
                pos.isShowRight = true
            }
            if (ObjectUtils.isNotEmpty(pos?.myAnswer?.answer)) {
                pos.state = 1
                pos.isShowRight = true
                pos.isCorrect = pos.myAnswer.isCorrect == 1
                pos.options.forEach { ppos ->
                    ppos.isCheck = pos.myAnswer.answer.contains(ppos.optionTitle)
                }
            } else {
                pos.state = 0
            }
        }
    }

    // -1 means the screen was not opened from the result screen with a position to show.
    fun getFromResult(mInten: Intent): Int {
        return mInten.getIntExtra(Q_RESULE_POS, -1)
    }

    //endregion

    //region 答案
    fun getMyAnswer(): String {
        var answer = ""
        val pos = getQuestionAdapter().data[currentIndex]
        pos?.options?.forEachIndexed { index, answersBean ->
            if (answersBean.isCheck) {
                answer += XUtils.getOptions(index)
            }
        }
        return answer
    }

    //正确答案
    fun getRightAnswer(): String {
        val pos = getQuestionAdapter().data[currentIndex]
        return "${pos?.correctAnswer}"
    }

    var submissionId = 0

    // The answer is the joined optionTitles of the checked options: [A, C] prints as "[A, C]" and
    // becomes "AC" once brackets, commas and spaces are removed. An empty selection sends "". The
    // response is ignored.
    fun submitQ() {
        val mc = getQuestionAdapter().data[currentIndex].options
            .filter { it.isCheck }
            .map {
                it.optionTitle
            }
        val answer = mc.toString().replace("[", "").replace("]", "")
            .replace(",", "").replace(" ", "")
        loge("AAA", answer)
        requestModel.getTKPaperAnswer(
            intent.getIntExtra(QUESTION_TYPE, 0),
            submissionId,
            getQuestionAdapter().data[currentIndex].questionMainId,
            answer,
            lifecycleSubject,
            object : SuccessCallbacks<String>() {
                override fun onSuccess(data: String?) {
                }
            }
        )
    }
    //endregion

    //region 显示提示弹出
    fun showBackDialog() {
        // Analysis mode exits at once. Otherwise the dialog warns that chapter practice keeps the
        // record while the other modes clear it and restart from the first question.
        if (isCKJX) {
            super.onBackPressed()
            return
        }
        TwoBtTitleDialog.getInstance(
            "是否退出",
            "取消",
            "退出",
            if (intent.getIntExtra(QUESTION_TYPE, 0) == Q_TYPE_ZJLX)
                "您的答题记录将会被保存，下次可继续答题。"
            else
                "系统将清除答题记录，下一次将从第一题开始。"
        ).apply {
            this.setOnRightClick(object : TwoBtTitleDialog.onRightClick {
                override fun onRight() {
                    // Calling the superclass directly skips this class's onBackPressed, which
                    // would reopen the dialog.
                    super@TKQuestionActivity.onBackPressed()
                }
            })
        }.show(supportFragmentManager, null)
    }
    //endregion
}
