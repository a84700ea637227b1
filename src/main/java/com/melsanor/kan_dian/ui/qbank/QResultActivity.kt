/*
 * Shows the result report for a finished question set and lets the user retry, review answers or
 * share an image of the report. Once the view is set up, initDataAfterView asks requestModel for
 * the result, using the type, subject and chapter ids from the launching intent. Its callback
 * fills the header and score, marks each question as answered and correct or not, and hands the
 * list to the six-column card grid. toQuestion forwards the same three ids whenever
 * TKQuestionActivity is opened again. mShareView is an off-screen copy of the report, and the
 * title bar's right button renders it to a PNG.
 */
package com.melsanor.kan_dian.ui.qbank

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.comm_core.weight.commtitle.OnTitleListener
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.QuestionLEntetBean

import kotlinx.android.synthetic.main.activity_qresult.*

import java.io.File

class QResultActivity : KTActivity() {
    var mShareView: View? = null

    companion object {
        /**
         * The same file that onRightClick writes; it is also passed to MediaStore as the image
         * title.
         */
        val shareImgPath = PathUtils.getExternalAppCachePath() + File.separator + "qbankshare.png"
    }

    override fun initListener() {
        common_title.setOnTitleBarListener(object : OnTitleListener {
            override fun onLeftClick(v: View) {
                onBackPressed()
            }

            // Uses the cached share view once the result has loaded, and otherwise builds one from
            // whatever the report shows now. The bitmap is added to the media store, a scan
            // broadcast is sent for the file and the share dialog opens only when the PNG save
            // succeeds; a failed save does nothing.
            override fun onRightClick(v: View) {
                //分享图片
                val mBitmap = ImageUtils.view2Bitmap(mShareView ?: getShareView())
                val file = File(PathUtils.getExternalAppCachePath(), "qbankshare.png")
                //压缩保存到本地
                if (ImageUtils.save(mBitmap, file, Bitmap.CompressFormat.PNG)) {
                    MediaStore.Images.Media.insertImage(Utils.getApp().contentResolver, mBitmap, shareImgPath, null)
                    //通知相册更新
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.setData(Uri.fromFile(file))
                    Utils.getApp().sendBroadcast(intent)

                    QResultShareDialog.getInstance().show(supportFragmentManager, null)
                }

            }

            override fun onTitleClick(v: View) {
            }
        })
        // With a network, any open TKQuestionActivity is closed, a new set is started with isnew 1
        // and this screen finishes. Without one, toQuestion only shows the no-network toast and
        // the report stays.
        tv_q_result_left.setOnClickListener {//     重新挑战
            if (hasNetWorkConection()) {
                ActivityUtils.finishActivity(TKQuestionActivity::class.java)
                toQuestion(1)
                finish()
            } else {
                toQuestion(1)
            }
        }
        // Opens the answer review at the first question.
        tv_q_result_right.setOnClickListener {
            //    我的历史
            toQuestion(0, 0)
        }
        nsl_q_qesult.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // The title bar has no background colour and no text while within 250 px of the
                // top, including scrollY 250 itself. From 251 on it turns solid and shows the
                // report title, since onResume makes the status bar transparent over the content.
                if (scrollY<=250){
                    common_title.setTitle("")
                    common_title.setBackgroundColor(CommonUtils.getColor(R.color.transparent) )
                }else{
                    common_title.setTitle("成绩报告")
                    common_title.setBackgroundColor(CommonUtils.getColor( R.color.cl_FF7224))
                }
            }
        })
    }

    /**
     * Copies the type, subject and chapter ids from this screen's own intent, each defaulting to
     * 0, so the next screen works on the same set. pos keeps its default of -1 for a new attempt,
     * and the grid passes the index of the tapped card.
     */
    private fun toQuestion(isnew: Int, pos: Int = -1) {
        if (hasNetWorkConection()) {
            val intent = Intent(this, TKQuestionActivity::class.java)
            intent.putExtra(TKQuestionActivity.QUESTION_TYPE, getIntent()?.getIntExtra(TKQuestionActivity.QUESTION_TYPE, 0))
            intent.putExtra(TKQuestionActivity.SUBJECTID, getIntent()?.getIntExtra(TKQuestionActivity.SUBJECTID, 0))
            intent.putExtra(TKQuestionActivity.CHAPTERID, getIntent()?.getIntExtra(TKQuestionActivity.CHAPTERID, 0))
            intent.putExtra(TKQuestionActivity.Q_ISNEW, isnew)
            intent.putExtra(TKQuestionActivity.Q_RESULE_POS, pos)
            startActivity(intent)
        } else {
            ToastUtils.showShort(getString(R.string.str_no_net_prompts))
        }
    }

    override fun getCreateViewLayoutId() = R.layout.activity_qresult

    override fun initDataAfterView() {
        super.initDataAfterView()
        rv_q_result.isFocusable = false
        // Asks for the result of the same type, subject and chapter this screen was opened with; a
        // missing intent or extra gives 0 for each.
        requestModel.getEnter(getIntent()?.getIntExtra(TKQuestionActivity.QUESTION_TYPE, 0) ?: 0, getIntent()?.getIntExtra(TKQuestionActivity.SUBJECTID, 0) ?: 0, getIntent()?.getIntExtra(
                TKQuestionActivity.CHAPTERID, 0) ?: 0, 0, 0,lifecycleSubject, object : SuccessCallbacks<QuestionLEntetBean>() {
            override fun onSuccess(data: QuestionLEntetBean) {
                GlideUtils.loadCircleImg(iv_q_result_header, data.avatar)
                tv_q_result_name.text = data.name
                // The first tip entry is the headline and the second is the detail text;
                // getShareView later copies both into the share view.
                tv_q_result_conclusion.text = data.tip[0]
                tv_q_result_content.text = data.tip[1]


                // When isZJLX holds, the accuracy is shown with a percent sign, and otherwise the
                // score with a points unit. The label beside the number is set as a side effect
                // while the unit is chosen. A value from 100 to 1000 gets 28sp and anything else
                // 32sp, so 100 is drawn at 28 and 99 at 32.
                SpanUtils.with(tv_q_result_correct_rate)
                        .append(if (isZJLX) data.accuracy.toString() else data.score.toString())
                        .setFontSize((if (isZJLX) data.accuracy else data.score).let { if(it in 100..1000) 28 else 32}, true)  //分数在100到1000之间时缩小字体
                        .append(if (isZJLX) {
                            tv_q_result_child.text="正确率 "
                            "%"
                        }else {
                            tv_q_result_child.text="总得分"
                            "分"
                        })
                        .setFontSize(16, true)
                        .create()

                data.questionList.forEach {
                    // A question counts as answered only when its stored answer is non-empty.
                    // Answered ones show their result, and an option is checked when its title
                    // occurs in the answer text, so answer "AC" checks the options titled A and C.
                    if (ObjectUtils.isNotEmpty(it?.myAnswer?.answer)) {
                        it.state = 1
                        it.isShowRight = true
                        it.isCorrect = it.myAnswer.isCorrect == 1
                        it.options.forEach { option ->
                            option.isCheck = it.myAnswer.answer.contains(option.optionTitle
                            )
                        }
                    } else {
                        // Unanswered questions keep the isCorrect they arrived with; state 0 makes
                        // their card show them as not done.
                        it.state = 0
                    }
                }

                // Wrong means answered and not correct, so unanswered questions are left out. With
                // 10 questions, 6 answered and 4 of those right, this gives 2.
                tv_q_error_count.text = data.questionList.count { it.state == 1 && !it.isCorrect }.toString()
                // Counts every question whose isCorrect is set, whether or not the loop above
                // marked it answered.
                tv_q_right_count.text = data.questionList?.count { it.isCorrect }.toString()
                // Cached for the share button, so sharing does not build a new view each time. Built
                // after the counts are set, since getShareView copies them.
                mShareView=getShareView()

                (rv_q_result.adapter as BaseQuickAdapter<QuestionLEntetBean.QuestionListBean, BaseViewHolder>).setNewData(data.questionList)

            }

        })
    }

    /**
     * 题型是否为 Q_TYPE_ZJLX
     */
    @get:JvmName("getIsZJLX")
    val isZJLX: Boolean
        get() = if ((getIntent()?.getIntExtra(TKQuestionActivity.QUESTION_TYPE, 0)
                        ?: 0) == TKQuestionActivity.Q_TYPE_ZJLX) true else false

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // Six cards per row, so 13 questions fill three rows. The adapter starts with no data, and
        // setNewData fills it once the result arrives.
        rv_q_result.layoutManager = GridLayoutManager(rv_q_result.context, 6)
        rv_q_result.adapter = QuestionCardAdapter(R.layout.item_questioncard_layout, null).apply {
            onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // Opens the review at the index of the tapped card.
                    toQuestion(0, position)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Also closes any TKQuestionActivity still underneath, so back leaves the whole question
        // flow.
        ActivityUtils.finishActivity(TKQuestionActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Lets content draw under a transparent status bar, which matches the title bar having no
        // background near the top.
        mImmersionBar!!.fitsSystemWindows(false).transparentStatusBar().init()
    }

    /**
     * Fills a share layout that is never attached with the user's avatar and nickname. It copies
     * the conclusion, counts, score and detail text from the views on screen, so it holds whatever
     * they show at call time. The view is then sized to 375 by 667 dp so it can be drawn to a
     * bitmap.
     */
    fun getShareView():View{
        val view = layoutInflater.inflate(R.layout.qbank_share_layout, null)
        GlideUtils.loadCircleImg(view.findViewById(R.id.iv_qbank_share), LoginUserInfoHelper.getUserInfo().avatar)
        view.findViewById<TextView>(R.id.tv_qbank_share_name).text = LoginUserInfoHelper.getUserInfo().nickname
        view.findViewById<TextView>(R.id.tv_qbank_share_content).text = tv_q_result_conclusion.text
        view.findViewById<TextView>(R.id.tv_qbank_share_wrong_num).text = tv_q_error_count.text
        view.findViewById<TextView>(R.id.tv_qbank_share_answer_num).text = tv_q_right_count.text
        view.findViewById<TextView>(R.id.tv_qbank_share_result).text = tv_q_result_correct_rate.text
        view.findViewById<TextView>(R.id.tv_qbank_share_subcontent).text = tv_q_result_content.text
        layoutView(view,CommonUtils.dip2px(375F),CommonUtils.dip2px(667F))
        return  view
    }

    /**
     * A view that is never attached has no size until it is laid out. It is measured with EXACTLY
     * specs for the given size and then laid out at its measured size, so view2Bitmap gets a
     * full-sized image.
     */
    private fun layoutView(v: View, width: Int, height: Int) {
        v.layout(0, 0, width, height)
        val measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        v.measure(measuredWidth, measuredHeight)
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight())
    }
}
