/*
 * Shows a study-result share screen. It picks a random quote and background, then fetches share
 * data for a submission and fills the on-screen text views. It copies those views into an
 * offscreen layout of fixed size, renders that layout to a PNG in the app's external cache, and
 * lets the user send the PNG to WeChat friends or Moments through OnekeyShare. The order matters:
 * onSuccess fills the views before getShareView copies them, and a save must succeed (isSave true)
 * before the share dialog is offered.
 */
package com.melsanor.kan_dian.ui.qbank.work

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.helper.loadCircleImg
import com.melsanor.comm_core.helper.loadImg
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.rx.rxjava.RxJavaUtils
import com.melsanor.comm_core.utils.rx.rxjava.task.RxUITask
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.QShareEntity
import com.melsanor.kan_dian.ui.home.fragment.NewXLKFragment
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_q_share.*
import java.io.File
import java.util.HashMap

class QShareActivity : KTActivity() {
    override fun getCreateViewLayoutId(): Int = R.layout.activity_q_share

    companion object {
        /**
         * This must name the same file that save() writes (cache path plus "qShareImg.png"),
         * because onShare only hands this path to the share SDK and never checks that the file
         * exists.
         */
        val shareImgPath = PathUtils.getExternalAppCachePath() + File.separator + "qShareImg.png"

        /**
         * Intent extra key read in initDataAfterView; if the extra is missing, the submission id
         * is 0.
         */
        const val SUBMISSIONID = "submissionId"
    }

    /**
     * initView uses one index t for both zhList and enList, so the two lists must keep the same
     * length and order.
     */
    val zhList: List<String> = listOf(
        "有远景但不行动是在做白日梦，\n只有行动而无洞察力是恶梦。"
        , "每个人都有潜在的能量，\n只是很容易被习惯所掩盖，\n被时间所迷离，被惰性所消磨。"
        , "不管黑夜有多长，天亮总会到来。")

    val enList: List<String> = listOf(
        "Vision without action is a daydream.Action without vision is a nightmare."
        , "Everyone has his inherent ability which is  easily concealed by habbits, blurred by  time, and eroded by laziness."
        , "However long the night, the dawn will break.")

    /**
     * The background is chosen independently of the quote, so any of the nine quote/background
     * pairs can appear.
     */
    val bgList: List<Int> = listOf(R.mipmap.ic_share_1, R.mipmap.ic_share_2, R.mipmap.ic_share_3)

    override fun initListener() {
        //保存
        tv_share_save.setOnClickListener {
            // A tap saves the image if isSave is still false. The dialog opens only once a save
            // has returned true. A failed save leaves isSave false, so the next tap retries the
            // save instead of sharing.
            if (!isSave)
                isSave = save()
            else {
                QShareDialog(this, object : QShareDialog.onQShare {
                    override fun onWeixin() {
                        onShare(Wechat.NAME)
                    }

                    override fun onPyq() {
                        onShare(WechatMoments.NAME)
                    }
                }).show()
            }
        }
        //返回
        tv_share_back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // random() on 0..2 includes both ends and yields 0, 1 or 2, which matches the three-entry
        // lists. Adding entries to the lists also requires widening these ranges.
        val t = (0..2).random()
        val b = (0..2).random()

        tv_share_text_zh.text = zhList[t]
        tv_share_text_en.text = enList[t]
        ib_q_share_bg.setImageDrawable(CommonUtils.getDrawable(bgList[b]))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the transparent status bar is applied again after returning
        // from the share dialog or other screens.
        mImmersionBar!!.fitsSystemWindows(false).transparentStatusBar().init()
    }

    var mShareView: View? = null
    var shareData: QShareEntity? = null
    /**
     * Inflates a separate share layout and copies the current text and drawables from the visible
     * views into it, so its content depends on when it runs. Called before onSuccess, the copy has
     * placeholder text, and a null shareData gives empty avatar and QR URLs and a course name of
     * "《null》".
     */
    fun getShareView(): View {
        val inflate = layoutInflater.inflate(R.layout.q_share_layout, null)
        inflate.findViewById<TextView>(R.id.s_tv_share_day).text = tv_share_day.text
        inflate.findViewById<TextView>(R.id.s_tv_share_year).text = tv_share_year.text
        inflate.findViewById<TextView>(R.id.s_tv_share_text_zh).text = tv_share_text_zh.text
        inflate.findViewById<TextView>(R.id.s_tv_share_text_en).text = tv_share_text_en.text
        inflate.findViewById<TextView>(R.id.s_tv_share_correct_content).text = tv_share_correct_content.text
        inflate.findViewById<TextView>(R.id.s_tv_share_time_content).text = tv_share_time_content.text
        inflate.findViewById<TextView>(R.id.s_tv_share_no_content).text = tv_share_no_content.text
        inflate.findViewById<TextView>(R.id.s_tv_share_study_content).text = tv_share_study_content.text
        inflate.findViewById<ImageView>(R.id.s_iv_q_share_bg).setImageDrawable(ib_q_share_bg.drawable)
        inflate.findViewById<ImageView>(R.id.civ_share_head).loadImg(shareData?.avatar ?: "")
        inflate.findViewById<TextView>(R.id.s_tv_share_name).let {
            SpanUtils.with(it).append(
                LoginUserInfoHelper.getUserInfo().nickname?.let { name ->
                    when {
                        TextUtils.isEmpty(name) -> ""
                        // Names longer than 6 characters keep their first 5 plus "...": an
                        // 8-character name becomes 5 characters and an ellipsis. A 6-character
                        // name is kept whole, and a null nickname gives "".
                        name.length > 6 -> name.substring(0, 5) + "..."
                        else -> "$name"
                    }
                } ?: "").setForegroundColor(CommonUtils.getColor(R.color.cl_FC8D40))
                .append("正在看点课堂学习").setForegroundColor(CommonUtils.getColor(R.color.cl_ffffff)).create()
        }

        inflate.findViewById<TextView>(R.id.s_tv_share_lesson_name).text = "《${shareData?.courseName}》"
        inflate.findViewById<ImageView>(R.id.iv_share_url)
            .loadCircleImg(shareData?.qecode ?: "", dp2px(4f))

        inflate.findViewById<TextView>(R.id.s_tv_tip).text = shareData?.tip
        // The inflated view is never attached to a window, so it gets a size only from this manual
        // layout at 375×667 dp, converted to pixels. Without it, view2Bitmap would have no
        // dimensions to draw.
        layoutView(inflate, CommonUtils.dip2px(375f), CommonUtils.dip2px(667f))
        return inflate
    }

    /**
     * The EXACTLY specs force the root to exactly width×height. The second layout call uses the
     * measured size so the children receive their positions before rendering.
     */
    private fun layoutView(v: View, width: Int, height: Int) {
        v.layout(0, 0, width, height)
        val measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
            View.MeasureSpec.EXACTLY)
        val measuredHeight = View.MeasureSpec.makeMeasureSpec(
            height, View.MeasureSpec.EXACTLY)
        v.measure(measuredWidth, measuredHeight)
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
    }

    private fun save(): Boolean {
        // Reuses the view built in onSuccess. If the button is tapped before the data arrives, it
        // builds a fresh view from whatever the screen shows at that moment.
        val view2Bitmap = ImageUtils.view2Bitmap(mShareView ?: getShareView())
        // The result is ImageUtils.save's success flag, which the callers store in isSave.
        return ImageUtils.save(view2Bitmap, File(PathUtils.getExternalAppCachePath(), "qShareImg.png"), Bitmap.CompressFormat.PNG)
    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        val isXly = intent.getBooleanExtra(QuestionActivity.IS_XLY, false)
        // getIntExtra falls back to 0 when the extra is absent.
        val submissionId = intent.getIntExtra(SUBMISSIONID, 0)
        val userId = NewXLKFragment.stuId
        requestModel.getPaperShare(
            isXly,
            submissionId, userId, lifecycleSubject,
            object : SuccessCallbacks<QShareEntity>() {
                override fun onSuccess(data: QShareEntity) {
                    shareData = data
                    tv_share_correct_content.text = "${data.totalScore}分"
                    tv_share_time_content.text = data.timelong
                    tv_share_no_content.text = data.ranking
                    tv_share_study_content.text = "${data.learnClass}节"

                    tv_share_day.text = data.day
                    tv_share_year.text = data.month

                    mShareView = getShareView()

                    // The save is deferred through RxJavaUtils.delay instead of running inline.
                    // Its result sets isSave, so the button's next tap opens the share dialog
                    // rather than saving again.
                    RxJavaUtils.delay(1, Consumer {
                        isSave = save()
                    })
                }
            })
    }

    /**
     * Tracks whether the share PNG has been written. It is set by the deferred save in onSuccess
     * or by the save button.
     */
    var isSave = false

    //分享
    fun onShare(platform: String) {
        val oks = OnekeyShare()
        // Passes only the path. The image content comes from the file that save() last wrote.
        oks.setImagePath(shareImgPath)//确保SDcard下面存在此张图片
        oks.setPlatform(platform)
        oks.setCallback(object : PlatformActionListener {
            override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
                // Each callback shows its toast through doInUIThread, passing the message as the
                // task's value.
                RxJavaUtils.doInUIThread(object : RxUITask<String>("分享失败") {
                    override fun doInUIThread(t: String) {
                        ToastUtils.showShort(t)
                    }
                })
            }

            override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
                RxJavaUtils.doInUIThread(object : RxUITask<String>("分享成功") {
                    override fun doInUIThread(t: String) {
                        ToastUtils.showShort(t)
                    }
                })
            }

            override fun onCancel(p0: Platform?, p1: Int) {
                RxJavaUtils.doInUIThread(object : RxUITask<String>("取消分享") {
                    override fun doInUIThread(t: String) {
                        ToastUtils.showShort(t)
                    }
                })
            }

        })
        // The platform was set above, so OnekeyShare targets the chosen WeChat platform directly.
        oks.show(this)
    }

}
