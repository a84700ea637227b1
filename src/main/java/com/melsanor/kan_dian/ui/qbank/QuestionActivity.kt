/*
 * Runs a quiz paper as a horizontal pager with one question per page. initDataAfterView loads the
 * paper, and each page binds a nested list of options. Tapping an option records the answer in
 * subList and moves to the next page. The finish button sends subList as JSON once no question has
 * state 0. finishSubmit then reloads the returned questions in review mode, marks the right and
 * chosen options, and turns the button into a link to QShareActivity. currentIndex is the shared
 * cursor: the scroll listener and scrollToP set it, and every per-question read uses it.
 */
package com.melsanor.kan_dian.ui.qbank

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.RecycleViewItemLine
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.TwoBtTitleDialog
import com.melsanor.kan_dian.entity.QuestionItem
import com.melsanor.kan_dian.entity.QuestionSubmitItem
import com.melsanor.kan_dian.entity.QuestionsEntity
import com.melsanor.weight.question.CheckableConstraintLayout
import com.melsanor.weight.question.MyMathView

import kotlinx.android.synthetic.main.activity_question.*

 class QuestionActivity : KTActivity() {

    // The preference defaults to true, so only the first completed submission on this device opens
    // the result screen automatically; finishSubmit clears it.
    fun getFirstSubmitQ() = SPUtils.getInstance().getBoolean("FirstSubmitQ", true)
    fun setFistSubmitQ(value: Boolean) = SPUtils.getInstance().put("FirstSubmitQ",value)
    // Switches the screen into review mode. Options become read-only, the finish button stays
    // visible, back exits without a prompt, and the analysis footer is shown.
    var showResult = false
    // Index of the page taken as current. The scroll listener, scrollToP and the option click
    // handler all move it, and submitQ writes the answer to this slot.
    var currentIndex = 0
    // Comes from the paper-entry response. It is sent with the submission and passed on to
    // QShareActivity.
    var submissionId = 0
    // Holds one entry per question in page order, pre-filled with empty items on load so that
    // submitQ can overwrite by index.
    var subList: MutableList<QuestionSubmitItem> = mutableListOf()

    // Casts the outer adapter installed in initView, so it is valid only after initView has run.
    val questionAdapter get() = rv_question.adapter as BaseQuickAdapter<QuestionsEntity.Question, BaseViewHolder>
    // Finds the nested options list of the page at currentIndex. It relies on that page's view
    // being bound, which is why addFooter is delayed until after layout.
    val childAdapter
        get() =
            (questionAdapter.getViewByPosition(rv_question, currentIndex, R.id.rv_question_item) as RecyclerView)
                .adapter as BaseQuickAdapter<String, BaseViewHolder>

    override fun initListener() {

        // A single button serves both modes. In review mode it opens the share screen; otherwise
        // it submits, but only when no question is still unanswered (state 0), and shows a toast
        // if any are.
        tv_finish_up_job.setOnClickListener {
            if (showResult) {
                toResult()
            } else
                questionAdapter.data.filter { t -> t.state == 0 }.count().let {
                    if (it == 0) {
                        requestModel.getPaperSubmit(
                            intent.getBooleanExtra(IS_XLY, false),
                            submissionId,
                            GsonUtils.toJson(subList).toString(),
                            lifecycleSubject,
                            object : SuccessCallbacks<QuestionsEntity>() {
                                override fun onSuccess(data: QuestionsEntity) {
                                    finishSubmit(data)
                                }
                            }
                        )
                    } else ToastUtils.showShort("有未答题目,请查看答题卡完成全部题目后提交")
                }
        }

        commtitle.setOnTitleBarListener(object : OnTitleLeftListener() {
            override fun onLeftClick(v: View?) {
                onBackPressed()
            }


            // The right title button opens the answer card. Its confirm action reuses the finish
            // button's click logic, and tapping a question jumps to that page.
            override fun onRightClick(v: View?) {
                super.onRightClick(v)
                QuestionCardDialog(
                    this@QuestionActivity,
                    "继续答题",
                    "确认交卷",
                    showResult,
                    questionAdapter.data,
                    object : onQuestionCardClick {
                        override fun onLeftClick() {
                        }

                        override fun onRightClick() {
                            tv_finish_up_job.performClick()
                        }

                        override fun onItemClick(pos: Int) {
                            scrollToP(pos)
                        }
                    }
                ).show()
            }
        })
    }

    // Puts the screen into review mode. Each returned question is marked answered, and its options
    // are rebuilt so that `right` (a 1-based index held as a string) sets isRight and rightPos,
    // and `answer` (a 1-based index) sets isCheck. For example, right "3" and answer 1 mark option
    // C as right and option A as chosen. An answer of 0 matches no option.
    fun finishSubmit(data: QuestionsEntity) {
        showResult = true
        commtitle.setTitle("答案解析")
        tv_finish_up_job.text = "生成海报"
        rv_question.setScroll(true)
        if(getFirstSubmitQ()){
            setFistSubmitQ(false)
            toResult()
        }
        data.question_list.forEach { question ->
            subList.add(QuestionSubmitItem())
            question.state = 1
            var items = question.options.map {
                QuestionItem(it)
            }
            items.forEachIndexed { i, item ->
                if (i == question.right.toInt() - 1) {
                    item.isRight = true
                    question.rightPos = i
                }
                if (i == question.answer - 1) {
                    item.isCheck = true
                }
            }
            question.mOptions = items
            question.isShowRight = true
        }
        // Replacing the data rebinds every page with isShowRight set, and scrollToP(0) returns to
        // the first question for review.
        questionAdapter.setNewData(data.question_list)
        scrollToP(0)
    }

    fun toResult() {
        val intent = Intent(this, QShareActivity::class.java)
        intent.putExtra("submissionId", submissionId)
        intent.putExtra(IS_XLY, this.intent.getBooleanExtra(IS_XLY, false))
        // Forwards this screen's IS_XLY flag so the share screen uses the same mode as the paper
        // request.
        startActivity(intent,true)
    }


    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {

        rv_question.setFocusable(false)

        //设置横向
        var manager = LinearLayoutManager(rv_question.context, LinearLayoutManager.HORIZONTAL, false)
        // A horizontal layout manager combined with PagerSnapHelper makes each question fill and
        // snap as one page.
        rv_question.setLayoutManager(manager)

        //设置捕获滑动
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(rv_question)

        rv_question.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val first = (recyclerView.layoutManager as LinearLayoutManager)
                    .findFirstVisibleItemPosition()
                val last = (recyclerView.layoutManager as LinearLayoutManager)
                    .findLastVisibleItemPosition()
                // Takes the midpoint of the visible range as the current page. While two pages are
                // visible (first 2, last 3) it stays at 2; once page 3 settles (first 3, last 3)
                // it becomes 3.
                if (currentIndex != (first + last)/2){
                    currentIndex =  (first + last)/2
                }
                // Runs on every scroll-state change, including drag start and settling, so the
                // header and progress are refreshed several times per swipe.
                onPageChange()
            }
        })

        //设置数据
        rv_question.setAdapter(object :
            BaseQuickAdapter<QuestionsEntity.Question, BaseViewHolder>(R.layout.item_question_content) {
            // Builds a fresh options adapter on every bind from ques.mOptions, so changing
            // mOptions and rebinding is enough to redraw a page.
            override fun convert(helper: BaseViewHolder, ques: QuestionsEntity.Question) {
                //设置adapter
                val rvQuestionItem: RecyclerView = helper.getView(R.id.rv_question_item)
                rvQuestionItem.setFocusable(false)
                rvQuestionItem.setLayoutManager(LinearLayoutManager(rvQuestionItem.context))
                // Recycled page views keep their decorations, and this check stops the divider
                // from being added again on each bind.
                if (rvQuestionItem.getItemDecorationCount() == 0) {
                    rvQuestionItem.addItemDecoration(
                        RecycleViewItemLine(
                            rvQuestionItem.context,
                            1, 15, R.color.white
                        )
                    )
                }
                var optionsAdapter =
                    object : BaseQuickAdapter<QuestionItem, BaseViewHolder>(
                        R.layout.item_question_type_options, ques.mOptions
                    ) {
                        override fun convert(helper: BaseViewHolder, childItem: QuestionItem) {
                            helper.getView<MyMathView>(R.id.mv_options_item)
                                .setText(childItem.content)

                            var tv: CheckableConstraintLayout =
                                helper.getView(R.id.ccl_options_item)
                            // Reset first because option holders are reused. An unchecked option
                            // would otherwise keep an earlier checked look.
                            tv.isChecked = false


                            // In review mode the option shows one of three states. A right option
                            // chosen by the user, a right option not chosen, and a wrong option
                            // that was chosen each get their own state. Wrong options that were
                            // not chosen stay plain.
                            if (ques.isShowRight) {
                                if (childItem.isRight) {
                                    if (childItem.isCheck) {
                                        tv.setRightState()
                                    } else {
                                        tv.setRightNoSelectState()
                                    }
                                } else {
                                    if (childItem.isCheck)
                                        tv.setErrorState()
                                }
                            } else {
                                if (childItem.isCheck) {
                                    tv.isChecked = true
                                }
                            }
                        }
                    }
                //添加标题
                var view = View.inflate(rvQuestionItem.context, R.layout.header_question_title, null)
                view.findViewById<MyMathView>(R.id.mv_question_title).setText(ques.title)
                optionsAdapter.addHeaderView(view)
                //选项点击事件
                optionsAdapter.setOnItemClickListener(object :
                    BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        // Answering is blocked while offline and once the page is in review mode
                        // or shows the analysis footer.
                        if (!hasNetWorkConection()) {
                            ToastUtils.showShort(getString(R.string.str_no_net_prompts))
                            return
                        }
                        if (optionsAdapter.footerLayoutCount > 0 || ques.isShowRight) {
                            return
                        }

                        // Stores the chosen option text in the slot at currentIndex, which is
                        // assumed to be this page.
                        submitQ(QuestionSubmitItem(ques.id, optionsAdapter.data[position].content))

                        // Keeps exactly one option checked per answer.
                        optionsAdapter.data.forEachIndexed { i, item ->
                            item.isCheck = i == position
                        }
                        ques.state = 1

                        // The last page has no next page, so it is only redrawn to show the
                        // choice. Every other page advances to the next question.
                        if(currentIndex == questionAdapter.data.size - 1){
                            optionsAdapter.notifyDataSetChanged()
                            return
                        }

                        currentIndex += 1
                        scrollToP(currentIndex)
                    }
                })
                rvQuestionItem.setAdapter(optionsAdapter)
            }

        })
    }

    private fun addFooter(){
        // Adds the analysis footer only to a reviewed question and only once per page. The footer
        // holds the analysis text and the right and chosen answer letters.
        if(questionAdapter.data[currentIndex].isShowRight)
            if (childAdapter != null) {
                if (childAdapter.footerLayoutCount == 0) {
                    var footer = View.inflate(this, R.layout.footer_question_parsing, null)
                    footer.findViewById<MyMathView>(R.id.mv_question_parsing)
                        .setText(questionAdapter.data[currentIndex].analyzed)
                    footer.findViewById<TextView>(R.id.tv_right_answer)
                        .setText("正确答案 " + rightAnswer)
                    footer.findViewById<TextView>(R.id.tv_my_answer)
                        .setText("我的答案 " + myAnswer)
                    childAdapter.addFooterView(footer)
                    childAdapter.notifyDataSetChanged()
                }
            }
    }

    // Overwrites rather than appends, so answering the same page again replaces the earlier
    // choice.
    fun submitQ(item: QuestionSubmitItem) {
        subList[currentIndex] = item
    }

    // Joins the letters of the checked options in order. For example, options 0 and 2 checked give
    // "AC", and no checked option gives "".
    val myAnswer: String
        get() {
            var s = ""
            questionAdapter.data[currentIndex]?.mOptions?.forEachIndexed { i, item ->
                if (item.isCheck)
                    s += getOptions(i)
            }
            return s
        }
    // Joins the letters of the options marked right. After finishSubmit this is at most one
    // letter, taken from rightPos.
    val rightAnswer: String
        get() {
            var s = ""
            questionAdapter.data[currentIndex]?.mOptions?.forEachIndexed { i, item ->
                if (item.isRight) {
                    s += getOptions(i)
                }
            }
            return s
        }

    // Maps an option index to its letter, 0 to "A" through 8 to "I". Any other index gives "X".
    fun getOptions(i: Int) =
        when (i) {
            0 -> "A"
            1 -> "B"
            2 -> "C"
            3 -> "D"
            4 -> "E"
            5 -> "F"
            6 -> "G"
            7 -> "H"
            8 -> "I"
            else -> "X"
        }

     private fun onPageChange() {
        // Builds the header as an orange, larger page number followed by "/total" and the question
        // type. Type 1 shows the single-choice label, and any other type shows the multiple-choice
        // label.
        SpanUtils.with(tv_question_no).append((currentIndex + 1).toString())
            .setForegroundColor(CommonUtils.getColor(R.color.cl_FF7224))
            .setFontSize(20, true)
            .append("/" + pb_question.max + "   " + if (questionAdapter.data[currentIndex].type == 1) "单选题" else "多选题")
            .setForegroundColor(CommonUtils.getColor(R.color.cl_BBBBBB))
            .setFontSize(16, true)
            .create()

        // The progress bar's max is the question count, so progress 1-based tracks the page.
        pb_question.progress = currentIndex + 1

        // The finish button appears only on the last page, or on every page once in review mode.
        if(currentIndex+1 == pb_question.max|| showResult){
            tv_finish_up_job.setVisible()
        }else{
            tv_finish_up_job.setGone()
        }

        // An answered page triggers a full rebind so the options show their current check or
        // review state.
        if(questionAdapter.data[currentIndex].state == 1){
            questionAdapter.notifyDataSetChanged()
        }
         // addFooter runs half a second later, once the page is laid out.
         rv_question.postDelayed({
             addFooter()
         }, 500)

    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        // Missing extras fall back to false and 0 for the mode flag and the course and paper ids.
        requestModel.getPaperEnter(
            intent.getBooleanExtra(IS_XLY, false),
            intent.getIntExtra(COURSEID, 0),
            intent.getIntExtra(PAPERID, 0),
            lifecycleSubject,
            object : SuccessCallbacks<QuestionsEntity>() {
                override fun onSuccess(data: QuestionsEntity) {
                    // Fills subList with one empty item per question before any answer can be
                    // written by index, and wraps each option string for checked and right flags.
                    data.question_list.forEach { qs ->
                        subList.add(QuestionSubmitItem())
                        qs.mOptions = qs.options.map { str ->
                            QuestionItem(str)
                        }
                    }
                    submissionId = data.submission_id
                    pb_question.max = data.question_list.size
                    questionAdapter.setNewData(data.question_list)
                    onPageChange()
                    // A paper the server reports as already finished skips answering and opens
                    // directly in review mode.
                    if (data.finished == 1)
                        finishSubmit(data)
                }
            }
        )
    }

    // Out-of-range positions do not scroll. They clamp currentIndex to the last page and show its
    // footer, so on a 10-question paper, pos 10 leaves currentIndex at 9.
    fun scrollToP(pos: Int) {

        if(pos < questionAdapter.data.size) {
            rv_question.scrollToPosition(pos)
            currentIndex = pos
            onPageChange()
        } else{
            currentIndex = questionAdapter.data.size -1
            addFooter()
        }

    }

    // Leaving mid-paper asks for confirmation first. In review mode back exits at once.
    override fun onBackPressed() {
        if (!showResult)
            showBackDialog()
        else
            super.onBackPressed()
    }

    fun showBackDialog() {
        val dialog = TwoBtTitleDialog.getInstance(
            "是否退出",
            "取消",
            "退出",
            "系统将清除答题记录，下一次将从第一题开始。"
        )
        dialog.setOnRightClick(object : TwoBtTitleDialog.onRightClick {
            override fun onRight() {
                // Calls the superclass directly so that the overridden onBackPressed does not
                // reopen this dialog.
                super@QuestionActivity.onBackPressed()
            }
        })
        dialog.show(supportFragmentManager, null)
    }

    override fun getCreateViewLayoutId() = R.layout.activity_question

    companion object {
        /**
         * These are the question type codes. onPageChange compares the type against 1 to choose
         * the label.
         */
        val Q_TYPE_DANXUAN = 1 //单选
        val Q_TYPE_DUOXUAN = 2 //多选
        val Q_RESULE_POS = "Q_RESULE_POS"
        /**
         * These are the Intent extra keys read by initDataAfterView and toResult.
         */
        val COURSEID = "courseId"
        val PAPERID = "paperId"
        val IS_XLY = "IS_XLY"
    }
}
