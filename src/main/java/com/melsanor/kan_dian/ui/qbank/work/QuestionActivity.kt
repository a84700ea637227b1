/*
 * Runs a paper of choice questions as swipeable pages and, after submission, shows each question
 * with its answer and analysis. loadData fetches the paper, fills subList with one blank answer
 * slot per question and hands the questions to a horizontal paged list, where each page nests a
 * list of options. Option clicks record answers into subList at currentIndex through submitQ, and
 * single and judge questions move on to the next page. Submitting posts subList as JSON, and
 * finishSubmit then switches to result mode, where answering is blocked, the analysis footer
 * appears and the finish button opens the share screen. onPageChange keeps the counter, progress
 * bar, bottom bar, favourite icon and footer in step with currentIndex.
 */
package com.melsanor.kan_dian.ui.qbank.work

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.a.h.ngv.NGV
import com.a.h.ngv.model.Page
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.helper.loge
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.RecycleViewItemLine
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.TwoBtTitleDialog
import com.melsanor.kan_dian.entity.QuestionSubmitItem
import com.melsanor.kan_dian.entity.QuestionsEntity
import com.melsanor.kan_dian.ui.home.fragment.NewXLKFragment
import com.melsanor.kan_dian.ui.qbank.HtmlUtil
import com.melsanor.kan_dian.ui.qbank.TKQuestionActivity
import com.melsanor.kan_dian.ui.qbank.onQuestionCardClick
import com.melsanor.weight.question.CheckableConstraintLayout
import com.melsanor.weight.question.MyMathView
import com.melsanor.weight.question.NoRecyclerView


class QuestionActivity : KTActivity() {

    /**
     * Intent extra keys, plus the three type strings that questionType is compared against.
     */
    companion object {
        val IS_XLY: String = "IS_XLY"
        val COURSEID: String = "courseId"
        val PAPERID: String = "paperId"

        val Q_TYPE_DANXUAN: String = "SINGLE_CHOICE"
        val Q_TYPE_DUOXUAN: String = "MULTI_CHOICE"
        val Q_TYPE_PANDUAN: String = "JUDGE_CHOICE"



        /**
         * Starts the screen from the application context with the course and paper ids that
         * loadData reads later. IS_XLY is not put here, so getBooleanExtra falls back to false for
         * it.
         */
        fun start(courseId: Int, paperId: Int) {
            val intent = Intent(Utils.getApp(), QuestionActivity::class.java)
            intent.putExtra(COURSEID, courseId)
            intent.putExtra(PAPERID, paperId)
            ActivityUtils.startActivity(intent)
        }

        val Q_RESULE_POS: String = "Q_RESULE_POS"
    }

    /**
     * Index of the page on screen. submitQ, the option click handler, addFooter and onPageChange
     * all index the question list with it, so it has to stay between 0 and the last position.
     */
    var currentIndex: Int = 0//当前题目的index

    /**
     * Holds one entry per question in list order. loadData appends a blank item for each question
     * so that submitQ can replace entries by index, and the whole list is sent as JSON on
     * submission.
     */
    var subList: MutableList<QuestionSubmitItem> = ArrayList<QuestionSubmitItem>()//提交答题list
    /**
     * True in result mode. In that mode the finish button opens the share screen, back leaves
     * without asking and the bottom bar stays visible.
     */
    var showResult: Boolean = false//是否显示解析
    /**
     * Set from the paper's isRepeat flag. It decides whether the replay button shows once results
     * are displayed.
     */
    var isReplayEnable: Boolean = false//是否可重新做题
    /**
     * Taken from the paper response and sent both with the submission and to the share screen.
     */
    var submissionId: Int = 0

    /**
     * Stored flag that reads true until finishSubmit first clears it, so only that first call
     * opens the share screen on its own.
     */
    private fun getFirstSubmitQ(): Boolean {
        return SPUtils.getInstance().getBoolean("FirstSubmitQ", true)
    }

    private fun setFistSubmitQ(b: Boolean) {
        SPUtils.getInstance().put("FirstSubmitQ", b)
    }





    override fun initListener() {
        // In result mode this button leads to the share screen. Otherwise it submits only when no
        // question still has state 0. For example, with 10 questions and 9 answered the count is
        // 1, and a toast asks the user to finish from the answer card.
        findViewById<TextView>(R.id.tv_finish_up_job).setOnClickListener { v ->
            if (showResult) {
                toResult()
            } else {
                val i = getQuestionAdapter().data.count { it.state == 0 }
                if (i == 0) {
                    loge("AAA", GsonUtils.toJson(subList).toString())
                    // The request carries the student id, the IS_XLY flag, the submissionId from
                    // loadData and subList as JSON. The graded paper it returns is shown by
                    // finishSubmit.
                    requestModel.getPaperSubmit(NewXLKFragment.stuId, intent.getBooleanExtra(IS_XLY, false), submissionId, GsonUtils.toJson(subList).toString(), lifecycleSubject, object : SuccessCallbacks<QuestionsEntity>() {
                        override fun onSuccess(data: QuestionsEntity) {
                            finishSubmit(data)
                        }
                    })
                } else {
                    ToastUtils.showShort("有未答题目,请查看答题卡完成全部题目后提交")
                }
            }
        }
        findViewById<CommTitleView>(R.id.commtitle)
                .setOnTitleBarListener(object : OnTitleLeftListener() {
                    // Goes through onBackPressed so that the exit confirmation still applies
                    // outside result mode.
                    override fun onLeftClick(v: android.view.View) {
                        onBackPressed()
                    }
                    override fun onRightClick(v: android.view.View) {
                        super.onRightClick(v)
                    }
                })

        // The favourite icon toggles the question currently on screen.
        findViewById<ImageView>(R.id.mTvIsLive).setOnClickListener {
            //列表收藏
            addOrMoveLikeIntoList(currentIndex)
        }
        findViewById<ImageView>(R.id.iv_question_card).setOnClick {
            // The card's right button clicks the finish button, so a submission from the card
            // passes the same unanswered check. Picking an item on the card jumps to that page.
            QuestionCardDialog(this@QuestionActivity, "继续答题", "确认交卷", showResult, getQuestionAdapter().data, object : onQuestionCardClick{
                override fun onLeftClick() {

                }

                override fun onRightClick() {
                    findViewById<TextView>(R.id.tv_finish_up_job).performClick()
                }

                override fun onItemClick(pos: Int) {
                    scrollToP(pos)
                }

            }).show()

        }
        // After confirmation, loadData(true) asks the server to start over and clears all local
        // answers.
        findViewById<TextView>(R.id.tv_replay).setOnClick {
            TwoBtTitleDialog.getInstance("重新练习", "取消", "确定", "重新练习将会覆盖上一次成绩，是否重新练习").setOnRightClick(object : TwoBtTitleDialog.onRightClick {
                override fun onRight() {
                    loadData(true)
                }
            }).show(supportFragmentManager, "replay")

        }
    }
    /**
     * Switches to result mode and rebuilds the pages from the graded paper. A question with a
     * non-empty stored answer gets state 1, and isCorrect is true when myAnswer.isCorrect equals
     * 1. Options are marked by containment: answer "AC" checks the options titled A and C, and
     * correctAnswer "B" marks only B as right. Questions with no stored answer get state 0. Every
     * question gets isShowRight, so each page draws answer colours and can show the footer.
     */
    fun finishSubmit(data: QuestionsEntity) {
        showResult = true
        findViewById<CommTitleView>(R.id.commtitle).setTitle("答案解析")
        findViewById<TextView>(R.id.tv_finish_up_job).setText("生成海报")
        findViewById<TextView>(R.id.tv_replay).setVisibility(if (isReplayEnable) View.VISIBLE else View.GONE)
        // Passes true to setScroll, the opposite of the false that a replay sets in loadData.
        findViewById<NoRecyclerView>(R.id.rv_question).setScroll(true)
        if (getFirstSubmitQ()) {
            setFistSubmitQ(false)
            toResult()
        }
        data.questionList.forEach {
            subList.add(QuestionSubmitItem())
            if (ObjectUtils.isNotEmpty(it?.myAnswer?.answer)) {
                it.state = 1
                it.isShowRight = true
                it.isCorrect = it.myAnswer?.isCorrect == 1
                it.options.forEach { option ->
                    option.isCheck = it.myAnswer?.answer?.contains(option.optionTitle) == true
                    option.isRight = it.correctAnswer.contains(option.optionTitle)
                }
            } else {
                it.state = 0
            }
            it.isShowRight = true
        }
        getQuestionAdapter().setNewData(data.questionList)
        scrollToP(0)
    }

    fun toResult() {
        val intent = Intent(this@QuestionActivity, QShareActivity::class.java)
        intent.putExtra("submissionId", submissionId)
        intent.putExtra(IS_XLY, this.intent.getBooleanExtra(IS_XLY, false))
        startActivity(intent, true)
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        NGV.with(this).setL("Question").setShowC(1).addPage(Page.newInstance().setLayoutRes(R.layout.question_g_layout)).show()
        // Pages run horizontally, and PagerSnapHelper settles the list on one question at a time.
        val recyclerView = findViewById<NoRecyclerView>(R.id.rv_question)
        recyclerView.isFocusable = false
        val manager = LinearLayoutManager(recyclerView.context)
        manager.orientation = LinearLayoutManager.HORIZONTAL//设置RecyclerView 布局方向
        recyclerView.layoutManager = manager
        val snap = PagerSnapHelper()
        snap.attachToRecyclerView(recyclerView)//设置滚动模式
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The shown page is taken as the middle of the visible range, using integer
                // division. For example, positions 2 and 3 visible give 2, and a lone visible page
                // 4 gives 4. onPageChange runs on every state change, even when the index has not
                // moved.
                val center = ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() + (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()) / 2


                if (currentIndex != center) {
                    currentIndex = center
                }
                onPageChange()
            }
        })
        // Each page binds one question: a header with the title, then the options in an inner list
        // whose adapter is built anew on every bind.
        recyclerView.adapter = object : BaseQuickAdapter<QuestionsEntity.Question, BaseViewHolder>(R.layout.item_question_content, null) {
            override fun convert(helper: BaseViewHolder, item: QuestionsEntity.Question) {
                val rvQuestionItem = helper.getView<RecyclerView>(R.id.rv_question_item)
                rvQuestionItem.isFocusable = false
                rvQuestionItem.layoutManager = LinearLayoutManager(rvQuestionItem.context)
                // Page views are recycled, so the divider is added only when none exists yet;
                // otherwise each rebind would stack another one.
                if (rvQuestionItem.itemDecorationCount == 0) {
                    rvQuestionItem.addItemDecoration(RecycleViewItemLine(rvQuestionItem.context, LinearLayoutManager.VERTICAL, 15, R.color.white))
                }
                val optionAdapter = object : BaseQuickAdapter<QuestionsEntity.Question.Option, BaseViewHolder>(R.layout.item_question_type_options, item.options) {
                    // Draws each option as title, a dot, then content, and restores its checked
                    // state. In result mode it also colours the option through setAnswerState with
                    // finish set to true.
                    override fun convert(adapterhelper: BaseViewHolder, adapter: QuestionsEntity.Question.Option) {

                        val mvOptionsItem = adapterhelper.getView<MyMathView>(R.id.mv_options_item)
                        mvOptionsItem.setText(HtmlUtil
                                .getItem(adapter.optionTitle + ". " + adapter.optionContent))
                        val cclOptionsItem = adapterhelper.getView<CheckableConstraintLayout>(R.id.ccl_options_item)
                        cclOptionsItem.isChecked = adapter.isCheck
                        if (item.isShowRight) {
                            setAnswerState(cclOptionsItem, item, adapter, true)
                        }
                    }
                }
                val headerView = View.inflate(rvQuestionItem.context, R.layout.header_question_title, null)
                val mvQuestionTitle = headerView.findViewById<MyMathView>(R.id.mv_question_title)
                mvQuestionTitle.setText(item.title)
                optionAdapter.addHeaderView(headerView)
                // Clicks are ignored without a network connection, and also once the footer is
                // present or the question shows answers, so answers cannot change after grading.
                optionAdapter.setOnItemClickListener { adapter, view, position ->//选项点击事件
                    if (!hasNetWorkConection()) {
                        ToastUtils.showShort(getString(R.string.str_no_net_prompts))
                        return@setOnItemClickListener
                    }
                    if (optionAdapter.footerLayoutCount > 0 || item.isShowRight) {
                        return@setOnItemClickListener

                    }
                    // Flags the page so that onPageChange rebinds it once it has state 1.
                    item.isNotify = true
                    // Multi-choice toggles the clicked option. Every other type keeps only the
                    // clicked option checked.
                    if (item.questionType == QuestionActivity.Q_TYPE_DUOXUAN) {
                        optionAdapter.data.get(position).isCheck = !optionAdapter.data.get(position).isCheck
                    } else {
                        optionAdapter.data.forEachIndexed { index, options ->
                            options.isCheck = index == position
                        }
                    }
                    // Called without finish, setAnswerState only updates isCorrect and paints
                    // nothing.
                    val checkableLayout = view as CheckableConstraintLayout
                    setAnswerState(checkableLayout, item, optionAdapter.data.get(position))
                    checkableLayout.isChecked = optionAdapter.data.get(position).isCheck
                    // The state update assumes the clicked page is the one at currentIndex.
                    // Unchecking an option in multi-choice keeps state 1 only while some other
                    // option is still checked.
                    if (optionAdapter.data.get(position).isCheck) {
                        getQuestionAdapter().data.get(currentIndex).state = 1
                    } else {
                        getQuestionAdapter().data.get(currentIndex).state = if (optionAdapter.data.count { it.isCheck } > 0) 1 else 0
                    }

                    // Single and judge answers are stored as the clicked option's title, and the
                    // pager moves on. On the last page, the inner list is redrawn here. The
                    // increment then pushes currentIndex to the list size, which scrollToP pins
                    // back to the last position before calling addFooter.
                    if (item.questionType == QuestionActivity.Q_TYPE_DANXUAN || item.questionType == QuestionActivity.Q_TYPE_PANDUAN) {
                        submitQ(QuestionSubmitItem(item.questionMainId, optionAdapter.data.get(position).optionTitle))
                        if (currentIndex == getQuestionAdapter().data.size - 1) {
                            optionAdapter.notifyDataSetChanged()
                        }
                        currentIndex++
                        scrollToP(currentIndex)
                    } else {
                        // Multi-choice stores all checked titles joined together: the list text
                        // "[A, C]" loses its brackets, commas and spaces and becomes "AC".
                        submitQ(QuestionSubmitItem(item.questionMainId, getQuestionAdapter().data.get(currentIndex).options.filter { it.isCheck }.map { it.optionTitle }.toString().replace("[", "").replace("]", "").replace(",", "").replace(" ", "")))
                    }


                }
                rvQuestionItem.adapter = optionAdapter
            }

            /**
             *设置答案颜色
             */
            fun setAnswerState(checkableLayout: CheckableConstraintLayout, question: QuestionsEntity.Question, options: QuestionsEntity.Question.Option, finish: Boolean = false) {
                // For single choice, as judged by TKQuestionActivity's constant, isCorrect follows
                // whether the right option is checked, and a checked wrong option forces it to
                // false. Unchecked wrong options leave it untouched. Colours are applied only when
                // finish is true.
                if (question.questionType == TKQuestionActivity.Q_TYPE_DANXUAN) {
                    if (options.isRight) {
                        question.isCorrect = options.isCheck
                        if (finish) {
                            if (options.isCheck)
                                checkableLayout.setRightState()
                            else
                                checkableLayout.setRightNoSelectState()
                        }

                    } else if (options.isCheck) {
                        if (finish)
                            checkableLayout.setErrorState()
                        question.isCorrect = false
                    }
                } else {
                    // For the other types, isCorrect is first set per option: true for a right
                    // option that is checked, false for any mismatch. The comparison below then
                    // replaces that value.
                    if (options.isRight) {
                        if (options.isCheck) {
                            question.isCorrect = true
                            if (finish)
                                checkableLayout.setRightState()
                        } else {
                            question.isCorrect = false
                            if (finish)
                                checkableLayout.setRightNoSelectState()
                        }
                    } else if (options.isCheck) {
                        if (finish)
                            checkableLayout.setErrorState()
                        question.isCorrect = false
                    }
                    // For every type except single choice, the result set above is overwritten
                    // here. It compares letter strings for this question. Checked A
                    // and C give "AC", so correctAnswer must list its letters in option order to
                    // match.
                    question.isCorrect = question.correctAnswer.toString() == question.options.mapIndexedNotNull { index, o -> if (o.isCheck) getOptions(index) else null }.joinToString("")

                }
            }
        }

    }

    //添加解析相关
    private fun addFooter() {
        // Runs only once the current question shows answers. The footer holds the analysis, the
        // right answer and my answer, and it is added at most once per inner list. Its presence
        // also blocks option clicks.
        if (getQuestionAdapter().data.get(currentIndex).isShowRight) {
            // Returns when the current page has no view yet, for example before layout.
            val childAdapter = getChildAdapter() ?: return
            if (childAdapter.footerLayoutCount == 0) {
                val headerView = View.inflate(this@QuestionActivity, R.layout.footer_question_parsing, null)
                headerView.findViewById<MyMathView>(R.id.mv_question_parsing).setText(getQuestionAdapter().data.get(currentIndex).analysis)
                headerView.findViewById<TextView>(R.id.tv_right_answer).setText("正确答案 " + getRightAnswer())
                headerView.findViewById<TextView>(R.id.tv_my_answer).setText("我的答案 " + getMyAnswer())
                childAdapter.addFooterView(headerView)
                childAdapter.notifyDataSetChanged()
            }
        }

    }

    //提交当前页答案
    fun submitQ(item: QuestionSubmitItem) {

        // Replaces the slot for the current page. subList must already hold an entry at
        // currentIndex, otherwise ArrayList.set throws.
        subList.set(currentIndex, item)

    }

    //添加到我的收藏
    private fun addOrMoveLikeIntoList(_index: Int) {
        // Returns on an empty list or an out-of-range index. The new flag flips isFavorite: 0
        // gives 1, and any other value gives 0. The local flag, icon and toast change only after
        // the request succeeds. questionMainId must parse as an integer.
        val questionList: List<QuestionsEntity.Question> = getQuestionAdapter().data
        if (questionList == null || questionList.isEmpty() || _index < 0 || _index >= questionList.size) return
        val item = questionList[_index] ?: return
        val newTag = if (item.isFavorite == 0) 1 else 0
        RequestModel().addOrMoveLikeIntoList(newTag, Integer.parseInt(item.questionMainId), lifecycleSubject, object : SuccessCallbacks<Any>() {
            override fun onSuccess(data: Any?) {
                item.isFavorite = newTag
                findViewById<ImageView>(R.id.mTvIsLive).setImageResource(if (item.isFavorite == 0) R.drawable.vector_remove_like_list else R.drawable.vector_add_like_list)
                ToastUtils.showShort(if (item.isFavorite == 0) "已取消收藏" else "已收藏")
            }
        })
    }

    private fun onPageChange() {
        // The header reads like "3/10 单选题": the current number in orange, then the total taken
        // from the progress bar's max, then the type name, which is empty for unknown types.
        SpanUtils.with(findViewById<TextView>(R.id.tv_question_no))
                .append((currentIndex + 1).toString())
                .setForegroundColor(CommonUtils.getColor(R.color.cl_FF7224))
                .setFontSize(20, true)
                .append("/" + findViewById<ProgressBar>(R.id.pb_question).max + " " +
                        getQuestionAdapter().data.get(currentIndex).questionType.run {
                            when (this) {
                                TKQuestionActivity.Q_TYPE_DANXUAN -> "单选题"
                                TKQuestionActivity.Q_TYPE_DUOXUAN -> "多选题"
                                TKQuestionActivity.Q_TYPE_PANDUAN -> "判断题"
                                else -> ""
                            }
                        }
                )
                .setForegroundColor(CommonUtils.getColor(R.color.cl_BBBBBB))
                .setFontSize(16, true)
                .create()
        findViewById<ProgressBar>(R.id.pb_question).progress = (currentIndex + 1)
        // The bottom bar that holds the finish button shows only on the last question or in result
        // mode.
        if ((currentIndex + 1) == findViewById<ProgressBar>(R.id.pb_question).max || showResult)
            findViewById<LinearLayout>(R.id.layout_bottom).setVisible() else findViewById<LinearLayout>(R.id.layout_bottom).setGone()

        // A page answered since it was last drawn is rebound once. isNotify is then cleared so
        // later page changes skip it.
        if (getQuestionAdapter().data.get(currentIndex).state == 1 && getQuestionAdapter().data.get(currentIndex).isNotify) {
            getQuestionAdapter().notifyItemChanged(currentIndex)
            getQuestionAdapter().data.get(currentIndex).isNotify = false
        }
        findViewById<ImageView>(R.id.mTvIsLive).setImageResource(if (getQuestionAdapter().data.get(currentIndex).isFavorite == 0) R.drawable.vector_remove_like_list else R.drawable.vector_add_like_list)

        // The footer needs the current page's inner list, looked up by position, so it waits half
        // a second for the page to be laid out.
        findViewById<NoRecyclerView>(R.id.rv_question).postDelayed({ addFooter() }, 500)
    }

    fun getQuestionAdapter(): BaseQuickAdapter<QuestionsEntity.Question, BaseViewHolder> {
        return findViewById<NoRecyclerView>(R.id.rv_question).adapter as BaseQuickAdapter<QuestionsEntity.Question, BaseViewHolder>
    }


    /**
     * Finds the current page's inner option list by position. Returns null when that page has no
     * view.
     */
    private fun getChildAdapter(): BaseQuickAdapter<String, BaseViewHolder>? {
        return (getQuestionAdapter()
                .getViewByPosition(findViewById<NoRecyclerView>(R.id.rv_question), currentIndex, R.id.rv_question_item) as? RecyclerView)?.adapter as BaseQuickAdapter<String, BaseViewHolder>?
    }

    /**
     *获取选项 ABCD
     */
    fun getOptions(pos: Int): String {
        // Maps an option index to its letter, from 0 as A through 8 as I. Any other index gives X.
        var options = "X"
        when (pos) {
            0 -> options = "A"
            1 -> options = "B"
            2 -> options = "C"
            3 -> options = "D"
            4 -> options = "E"
            5 -> options = "F"
            6 -> options = "G"
            7 -> options = "H"
            8 -> options = "I"

        }
        return options
    }

    /**
     *获取我的答案 CAD
     */
    fun getMyAnswer(): String {
        // Letters come from option positions, not from titles: checking the first and third
        // options gives "AC".
        var result = ""
        getQuestionAdapter().data.get(currentIndex)?.options?.forEachIndexed { index, options ->
            if (options.isCheck)
                result += getOptions(index)
        }
        return result
    }

    /**
     *获取正确答案 CAD
     */
    fun getRightAnswer(): String {

        // The stored correctAnswer as text, shown next to getMyAnswer in the footer.
        return getQuestionAdapter().data.get(currentIndex)?.correctAnswer.toString()
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_question
    }

    /**
     * The first load asks for the paper without a replay.
     */
    override fun initDataAfterView() {
        super.initDataAfterView()
        loadData(false)
    }

    /**
     * Fetches the paper. When isReplay is true it sends 1 so the server starts over, and it also
     * resets the screen and each question's answer fields. subList gains one blank item per
     * question so that submitQ can set entries by index.
     */
    fun loadData(isReplay: Boolean = false) {
        requestModel.getPaperEnter(intent.getBooleanExtra(IS_XLY, false), intent.getIntExtra(COURSEID, 0), intent.getIntExtra(PAPERID, 0), NewXLKFragment.stuId, if (isReplay) 1 else 0, lifecycleSubject, object : SuccessCallbacks<QuestionsEntity>() {
            override fun onSuccess(data: QuestionsEntity) {
                isReplayEnable = data.isRepeat == 1
                if (isReplay) {
                    showResult = false
                    // A replay resets the progress, list, result mode and free swiping before the
                    // new questions are applied; it starts at the first question below.
                    findViewById<ProgressBar>(R.id.pb_question).max = 0
                    findViewById<ProgressBar>(R.id.pb_question).progress = 0
                    getQuestionAdapter().data.clear()
                    getQuestionAdapter().notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_finish_up_job).setText("确认交卷")
                    findViewById<TextView>(R.id.tv_replay).setGone()
                    findViewById<CommTitleView>(R.id.commtitle).setTitle("答题")
                    findViewById<NoRecyclerView>(R.id.rv_question).setScroll(false)
                    subList.clear()
                }
                // On replay, every question is reset to unanswered, and no option remains checked
                // or marked right.
                data.questionList.forEach {
                    if (isReplay) {
                        it.isShowRight = false
                        it.myAnswer = null
                        it.rightPos = -1
                        for (optionsa in it.options) {
                            optionsa.isCheck = false
                            optionsa.isRight = false
                        }
                        it.state = 0
                    }
                    subList.add(QuestionSubmitItem())

                }
                submissionId = data.submissionId
                findViewById<ProgressBar>(R.id.pb_question).max = data.questionList.size
                getQuestionAdapter().setNewData(data.questionList)
                scrollToP(0)
                // A paper that is already finished goes straight to result mode.
                if (data.finished == 1) {
                    finishSubmit(data)
                }
            }

        })

    }

    /**
     * Within range, it scrolls, records the index and refreshes the header. Past the end, as after
     * answering the last single-choice question, it stays on the current page, pins currentIndex
     * to the last position and tries to add the footer. On an empty list that index becomes -1.
     */
    fun scrollToP(pos: Int) {
        if (pos < getQuestionAdapter().data.size) {
            findViewById<NoRecyclerView>(R.id.rv_question).scrollToPosition(pos)
            currentIndex = pos
            onPageChange()

        } else {
            currentIndex = getQuestionAdapter().data.size - 1
            addFooter()
        }

    }

    /**
     * In result mode, back leaves at once. Otherwise the user must confirm first.
     */
    override fun onBackPressed() {
        if (showResult) {
            super.onBackPressed()
        } else {
            showBackDialog()

        }
    }

    private fun showBackDialog() {
        val instance = TwoBtTitleDialog.getInstance("是否退出", "取消", "退出", "系统将清除答题记录，下一次将从第一题开始。")
        instance.setOnRightClick(object : TwoBtTitleDialog.onRightClick {
            override fun onRight() {
                // Calls the superclass directly, because this class's onBackPressed would open the
                // dialog again.
                super@QuestionActivity.onBackPressed()
            }
        })
        instance.show(supportFragmentManager, null)

    }
}
