/*
 * Handles login by SMS code for the phone number passed in the "phone" extra. Once the code input
 * reports a finished code, onLogin runs with the phone number and code. On success, the API
 * factory is released, the login is recorded, this screen and LoginActivity are finished, and
 * MainActivity is opened. The resend button requests SMS type 2 and restarts a countdown whose
 * remaining seconds live in the companion TIME, so the count is shared by every instance. A
 * soft-keyboard listener keeps the button above the keyboard.
 */
package com.melsanor.kan_dian.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.rx.exception.RxException
import com.melsanor.comm_core.utils.rx.rxjava.RxJavaUtils
import com.melsanor.comm_core.utils.rx.subsciber.BaseSubscriber
import com.melsanor.entity.LoginUserInfo
import com.melsanor.helper.LoginInOutHelper
import com.melsanor.kan_dian.MainActivity
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.ApiFactory
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.weight.PasswordEditText

class CaptchaActivity : KTActivity() {
    override fun initListener() {
        findViewById<PasswordEditText>(R.id.scv_login_code_input).setOnTextChangeListener(object :
            PasswordEditText.OnTextChangeListener {
            override fun onTextChange(value: String?, isFinish: Boolean) {
                // Login is requested only after the code input reports a complete code, not on
                // each keystroke.
                if (isFinish)
                    requestModel.onLogin(
                        CommonUtils.getStrFromView(findViewById(R.id.tv_login_code_phone)),
                        value,
                        mPublishSubject = lifecycleSubject,
                        successCallbacks = object : SuccessCallbacks<LoginUserInfo>() {
                            override fun onSuccess(data: LoginUserInfo) {
                                // The API factory is released before the new user info is
                                // recorded; the screens are then closed and MainActivity is
                                // started.
                                ApiFactory.getInstance().release()
                                LoginInOutHelper.onLoginIn(data)
                                finish()
                                ActivityUtils.finishActivity(LoginActivity::class.java)
                                startActivity(MainActivity::class.java)
                            }
                        })
            }
        })

        findViewById<TextView>(R.id.tv_login_code_phone).setOnClickListener {
            startActivity(LoginActivity::class.java)
        }
        findViewById<TextView>(R.id.tv_login_getcode).setOnClickListener {
            // The countdown sets isClickable to false while it runs, so taps during it send no SMS
            // request.
            if (it.isClickable)
                requestModel.onLoginSms(
                    CommonUtils.getStrFromView(findViewById(R.id.tv_login_code_phone)),
                    2,
                    lifecycleSubject,
                    object : SuccessCallbacks<String>() {
                        override fun onSuccess(data: String) {
                            ToastUtils.showShort("发送成功")
                            // TIME is reset to the full 60 seconds before the countdown restarts;
                            // otherwise it would resume from the value the previous run left
                            // behind.
                            TIME = 60
                            countDown()
                        }
                    })
        }
        // Starts counting from whatever TIME holds when the screen opens. Because TIME sits in the
        // companion, it carries over from an earlier instance unless onDestroy has set it to 0.
        countDown()
        KeyboardUtils.registerSoftInputChangedListener(this,object : KeyboardUtils.OnSoftInputChangedListener{
            override fun onSoftInputChanged(height: Int) {
                val layoutParams =
                    findViewById<TextView>(R.id.tv_login_getcode).layoutParams
                // The cast assumes the button's parent is a ConstraintLayout; a hidden keyboard
                // reports height 0, which resets the margin.
                val params = layoutParams as ConstraintLayout.LayoutParams
                //按钮底部边距跟随软键盘高度
                params.bottomMargin = height
                findViewById<TextView>(R.id.tv_login_getcode).layoutParams = params
            }
        })
    }

    @SuppressLint("CheckResult")
    fun countDown() {
        // The subscription is added to the activity's disposables below, so it can be disposed
        // along with the activity.
        val disposable = RxJavaUtils.countDown(TIME, object : BaseSubscriber<Long>() {
            override fun onSuccess(t: Long) {}

            // Each tick stores the remaining seconds in TIME, shows them on the button and keeps
            // the button grey and unclickable.
            override fun onNext(t: Long) {
                super.onNext(t)
                TIME = t
                findViewById<TextView>(R.id.tv_login_getcode).text = "重新发送(${t}s)"
                findViewById<TextView>(R.id.tv_login_getcode).setTextColor(CommonUtils.getColor(R.color.cl_666666))
                findViewById<TextView>(R.id.tv_login_getcode).setBackgroundColor(
                    CommonUtils.getColor(
                        R.color.cl_E5E5E5
                    )
                )
                findViewById<TextView>(R.id.tv_login_getcode).isClickable = false
            }

            // When the count ends, the button is restored to white text on orange, made clickable
            // again, and TIME is set to 0.
            override fun onComplete() {
                super.onComplete()
                findViewById<TextView>(R.id.tv_login_getcode).text = "重新发送"
                findViewById<TextView>(R.id.tv_login_getcode).setTextColor(CommonUtils.getColor(R.color.white))
                findViewById<TextView>(R.id.tv_login_getcode).setBackgroundColor(
                    CommonUtils.getColor(
                        R.color.cl_FC8D40
                    )
                )
                findViewById<TextView>(R.id.tv_login_getcode).isClickable = true
                TIME = 0
            }

            override fun onError(rxException: RxException) {}
        })
        addDisposable(disposable)
    }

    companion object {

        /**
         * Remaining countdown seconds, shared by all CaptchaActivity instances because it lives in
         * the companion object.
         */
        var TIME = 60L
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_login_code_phone).text  = intent.getStringExtra("phone")
    }

    override fun onDestroy() {
        super.onDestroy()
        // TIME is cleared so the next instance does not resume this screen's countdown.
        TIME = 0
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_captcha
    }
}
