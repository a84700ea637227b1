/*
 * A password login screen. It enables the login button only while the phone field holds 11
 * characters and the password 6 to 12, and on tap sends both to the login request, but only if the
 * agreement checkbox is ticked and the password passes a format check. On success it stores the
 * session, opens the main screen and closes the login screens. Clickable spans in the agreement
 * text open the user agreement and the privacy policy in a web view. The xySelect flag is shared
 * between the checkbox toggle and the login click.
 */
package com.melsanor.kan_dian.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.comm_core.web.WebViewActivity
import com.melsanor.entity.LoginUserInfo
import com.melsanor.helper.LoginInOutHelper
import com.melsanor.kan_dian.MainActivity
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.ApiFactory
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.weight.QMUITouchableSpan

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.activity_pwd_login.*

class PwdLoginActivity : KTActivity() {

    override fun getCreateViewLayoutId() = R.layout.activity_pwd_login

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
    }

    // Starts false, so login is refused until the checkbox is tapped once; each tap flips it and
    // swaps the icon to match.
    var xySelect = false
    override fun initListener() {
        // Keep the login button above the soft keyboard
        KeyboardUtils.registerSoftInputChangedListener(this) {
            val params: ConstraintLayout.LayoutParams =
                tv_pw_login.layoutParams as ConstraintLayout.LayoutParams
            // The listener receives the current soft-input height, which becomes the button's
            // bottom margin, so the button sits just above the keyboard.
            params.bottomMargin = it
            // Assigning layoutParams back is what makes the view lay out again with the new
            // margin.
            tv_pw_login.layoutParams = params
        }
        SpanUtils.with(tv_login_xy)
            .append("我已阅读并同意")
            .setForegroundColor(CommonUtils.getColor(R.color.cl_999999))
            .append("“看点云课堂用户协议”")
            .setForegroundColor(CommonUtils.getColor(R.color.cl_FC8D40))
            .setClickSpan(object :
                QMUITouchableSpan(CommonUtils.getColor(R.color.cl_FC8D40), 0, 0, R.color.cl_ffffff) {
                override fun onSpanClick(widget: View?) {
                    val intent = Intent(widget?.context, WebViewActivity::class.java)
                    intent.putExtra("url","https://www.legal-pages.example/static/protocal-kandian-cloud.html")
                    intent.putExtra("title","用户协议")
                    // Both spans build the same kind of intent and differ only in the url and
                    // title extras.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)

                }
            }).append("和")
            .setForegroundColor(CommonUtils.getColor(R.color.cl_999999))
            .append("“隐私政策”")
            .setForegroundColor(CommonUtils.getColor(R.color.cl_FC8D40))
            .setClickSpan(object :
                QMUITouchableSpan(CommonUtils.getColor(R.color.cl_FC8D40), 0, 0, R.color.cl_ffffff) {
                override fun onSpanClick(widget: View?) {
                    val intent = Intent(widget?.context, WebViewActivity::class.java)
                    intent.putExtra("url","https://www.legal-pages.example/static/privacy-kandian-cloud.html")
                    intent.putExtra("title","隐私政策")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    startActivity(intent)
                }
            }).create()
        iv_pwd_login_xy.setOnClickListener {
            xySelect = !xySelect
            if (xySelect) {
                iv_pwd_login_xy.setImageResource(R.mipmap.ic_login_xy_select)
            } else {
                iv_pwd_login_xy.setImageResource(R.mipmap.ic_login_xy_no)
            }
        }
        setOnClick(iv_title_back) { finish() }
        // combineLatest emits only after both fields have emitted once, then on every change. An
        // 11-character phone with an 8-character password enables the button, and a 5-character
        // password disables it. The subscription is added to the activity's disposables.
        addDisposable(
            Observable.combineLatest(
                RxBindingUtils.textChanges(et_pw_login_input_phone),
                RxBindingUtils.textChanges(psd_login_et),
                BiFunction { t1, t2 ->
                    return@BiFunction t1.length == 11 && t2.length in 6..12
                }).subscribe { b -> tv_pw_login.isEnabled = b })

        setOnClick(tv_pw_login) {
            // The keyboard is hidden first, so a rejected tap still leaves the keyboard closed.
            KeyboardUtils.hideSoftInput(tv_pw_login)
            if(!xySelect){
                ToastUtils.showShort("请仔细阅读用户协议和隐私政策")
                return@setOnClick
            }
            val pw = psd_login_et.text.toString()

            // The length is already limited by the button's enabled state, so this adds only the
            // content check, digits plus letters as the toast says.
            if(!CommonUtils.passwordVerifiers(pw)){
                ToastUtils.showShort("密码为6-12位数字+字母")
                return@setOnClick
            }
            // The null second argument and "pwd" pick password login, and the password text is
            // read again from the field.
            requestModel.onLogin(
                et_pw_login_input_phone.text.toString(),
                null,
                "pwd",
                psd_login_et.text.toString(),
                lifecycleSubject,
                object : SuccessCallbacks<LoginUserInfo>() {
                    override fun onSuccess(data: LoginUserInfo) {
                        // The ApiFactory instance is released before the new login data is stored.
                        ApiFactory.getInstance().release()
                        LoginInOutHelper.onLoginIn(data)
                        setResult(Activity.RESULT_OK)
                        startActivity(MainActivity::class.java)
                        // LoginActivity is finished along with this screen, so Back from the main
                        // screen does not return to either login page.
                        ActivityUtils.finishActivity(LoginActivity::class.java)
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        ToastUtils.showShort("请求失败")
                    }

                    // Failures the server reports show its message, while network or other errors
                    // show a generic failure toast.
                    override fun onException(model: BaseModel<*>?) {
                        super.onException(model)
                        ToastUtils.showShort(model?.msg)
                    }
                })
        }
        setOnClick(tv_forget_password) {
            startActivity(ResetPhoneActivity::class.java)
        }
    }
}
