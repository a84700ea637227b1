/*
 * Runs the SMS-code login screen. The agreement toggle and the phone field's text decide whether
 * the get-code button may send a code, and a sent code opens CaptchaActivity with the number. The
 * shared PHONE value and CaptchaActivity.TIME let a repeat tap on the same number skip a new
 * request while the countdown is still running. A password-login screen can also be opened; if it
 * returns RESULT_OK, this screen closes.
 */
package com.melsanor.kan_dian.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.comm_core.web.WebViewActivity
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.weight.QMUITouchableSpan
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : KTActivity() {


    // Shared by every instance of this screen, so the last number a code was sent to survives
    // after the screen is finished and opened again.
    companion object {
        /**
         * Starts empty, so the first tap always requests a code.
         */
        var PHONE = ""
    }

    /** false未选中  true选中*/
    var xySelect: Boolean = false

    override fun initListener() {
        // Keeps the get-code button above the keyboard by setting its bottom margin to the
        // reported keyboard height. When the keyboard hides and the height is 0, the margin goes
        // back to 0.
        KeyboardUtils.registerSoftInputChangedListener(this, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(height: Int) {
                val layoutParams =
                    tv_login_getcode.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.bottomMargin = height
                tv_login_getcode.layoutParams = layoutParams
            }
        })

        iv_login_xy.setOnClickListener {
            // Flips the agreement state and swaps the checkbox image to match, so the image always
            // shows xySelect.
            xySelect = !xySelect
            if (xySelect)
                iv_login_xy.setImageResource(R.mipmap.ic_login_xy_select)
            else
                iv_login_xy.setImageResource(R.mipmap.ic_login_xy_no)
        }


        addDisposable(RxBindingUtils.textChanges(tv_login_phone).subscribe {
            // Only a text exactly 13 characters long turns the button orange and clickable; any
            // other length greys it out.
            if (it.length == 13) {
                tv_login_getcode.setTextColor(CommonUtils.getColor(R.color.white))
                tv_login_getcode.setBackgroundColor(CommonUtils.getColor(R.color.cl_FC8D40))
                tv_login_getcode.isClickable = true
            } else {
                //设置字体颜色为灰色
                tv_login_getcode.setTextColor(CommonUtils.getColor(R.color.cl_666666))
                tv_login_getcode.setBackgroundColor(CommonUtils.getColor(R.color.cl_E5E5E5))
                tv_login_getcode.isClickable = false
            }
        })

        tv_login_getcode.setOnClickListener {
            // Without the agreement, the tap shows a toast and sends nothing, before the phone
            // field is checked.
            if (!xySelect) {
                ToastUtils.showShort("请仔细阅读用户协议和隐私政策")
                return@setOnClickListener
            }
            // An empty phone field makes the tap do nothing and show no message.
            if (CommonUtils.getStrFromView(tv_login_phone).isNotEmpty()){
                // Returns unless the text-change observer last marked the button clickable.
                if (!tv_login_getcode.isClickable) return@setOnClickListener
                if (xySelect) {
                    when {
                        // A number not starting with "1" falls to the else branch and shows a
                        // format-error toast.
                        CommonUtils.getStrFromView(tv_login_phone).startsWith("1") -> {
                            if (!it.isClickable) return@setOnClickListener
                            // A new code is requested only when the number differs from the last
                            // one sent or the countdown has reached 0. For example, the same
                            // number tapped with TIME at 30 goes straight to the captcha screen.
                            if (PHONE != CommonUtils.getStrFromView(tv_login_phone) || CaptchaActivity.TIME <= 0) {
                                requestModel.onLoginSms(
                                    CommonUtils.getStrFromView(tv_login_phone),
                                    2, lifecycleSubject,
                                    object : SuccessCallbacks<String>() {
                                        override fun onSuccess(data: String?) {
                                            ToastUtils.showShort("发送成功")
                                            // Sets the countdown and stores the number only after
                                            // the request succeeds, so a failed send leaves the
                                            // next tap free to retry.
                                            CaptchaActivity.TIME = 60
                                            PHONE = CommonUtils.getStrFromView(tv_login_phone)
                                            val intent = Intent(this@LoginActivity, CaptchaActivity::class.java)
                                            intent.putExtra("phone", tv_login_phone.getTextEx())
                                            startActivity(intent)
                                        }
                                    })
                            } else {
                                // Reopens the captcha screen for the same number and reuses the
                                // running countdown instead of sending another SMS.
                                val intent = Intent(this, CaptchaActivity::class.java)
                                intent.putExtra("phone", tv_login_phone.getTextEx())
                                startActivity(intent)
                            }
                        }
                        else -> ToastUtils.showShort("请输入正确的手机号格式")
                    }
                } else
                    ToastUtils.showShort("请先同意用户协议及隐私协议后再登录")
            }
        }

        // Tapping anywhere on the agreement text opens one page with the combined
        // agreement-and-privacy title.
        setOnClick(tv_login_xy) {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://www.legal-pages.example/static/protocal-cloud.html")
            intent.putExtra("title", "用户协议和隐私政策")
            startActivity(intent, true)
        }
        // Request code 1 ties this launch to the check in onActivityResult.
        setOnClick(mTvGoToPwdLogin){
            startActivityForResult(Intent(this, PwdLoginActivity::class.java), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Finishes only when the password screen reports RESULT_OK for request code 1; a cancel
        // leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        // Builds the agreement sentence: grey lead-in text, then two orange segments, each of
        // which opens its own web page when tapped.
        SpanUtils.with(tv_login_xy).
            apply {
                append("我已阅读并同意").setForegroundColor(CommonUtils.getColor(R.color.cl_999999))
                append("“看点云课堂用户协议”").setForegroundColor(CommonUtils.getColor(R.color.cl_FC8D40)).setClickSpan(object : QMUITouchableSpan(
                    CommonUtils.getColor(R.color.cl_FC8D40), 0, 0,
                    R.color.cl_ffffff
                ) {
                    override fun onSpanClick(widget: View?) {
                        val intent = Intent(widget?.context, WebViewActivity::class.java)
                        intent.putExtra(
                            "url",
                            "https://www.legal-pages.example/static/protocal-cloud.html"
                        )
                        intent.putExtra(
                            "title",
                            "用户协议"
                        )
                        // The Intent is built from the widget's context rather than the activity,
                        // so the new-task flag is added before launching.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)

                    }
                })
                append("和").setForegroundColor(CommonUtils.getColor(R.color.cl_FC8D40))
                append("“隐私政策”").setForegroundColor(CommonUtils.getColor(R.color.cl_FC8D40)).setClickSpan(object : QMUITouchableSpan(
                    CommonUtils.getColor(R.color.cl_FC8D40), 0, 0,
                    R.color.cl_ffffff
                ) {
                    override fun onSpanClick(widget: View?) {
                        val intent = Intent(widget?.context, WebViewActivity::class.java)
                        intent.putExtra(
                            "url",
                            "https://www.legal-pages.example/static/privacy-cloud.html"
                        )
                        intent.putExtra(
                            "title",
                            "隐私政策"
                        )
                        // Same handling as the user-agreement segment, but it opens the privacy
                        // page.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)

                    }
                })

            }
            .create()

    }


 

    // Supplies the layout whose views the synthetic properties above refer to.
    override fun getCreateViewLayoutId() = R.layout.activity_login
}
