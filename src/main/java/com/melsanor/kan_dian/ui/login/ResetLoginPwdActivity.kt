/*
 * Lets the user set a new login password for the phone number passed in the intent. On opening it
 * asks the server to send an SMS code, and while a 60-second countdown runs the resend button is
 * disabled. The submit handler checks that both password fields match and pass
 * CommonUtils.passwordVerifiers before calling resetLoginPassword. On success it returns RESULT_OK
 * and closes.
 */
package com.melsanor.kan_dian.ui.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_reset_login_pwd.*
import java.util.concurrent.TimeUnit

class ResetLoginPwdActivity : KTActivity() {
    companion object {
        const val Phone = "phone"
    }

    /**
     * This is set only in the SMS success callback, so reading it before a code has been sent
     * would throw because it is lateinit.
     */
    lateinit var counDownDisposable: Disposable

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_reset_login_pwd
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        mTvGetCode.setOnClickListener {
            // The phone comes from the Phone extra that openResetPwdAct sets, and the 3 is passed
            // to onLoginSms as it stands.
            requestModel.onLoginSms(intent.getStringExtra(Phone), 3, lifecycleSubject, object :SuccessCallbacks<String>(){
                override fun onSuccess(data: String) {
                    ToastUtils.showShort("发送成功")
                    // intervalRange(0, 60, 0, 1 second) emits 0 to 59 one second apart, so the
                    // label shows 60s down to 1s before the completion handler restores it.
                    counDownDisposable = Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe {
                                // Disabling the button when the countdown subscribes stops a
                                // second SMS request until the countdown completes.
                                mTvGetCode.isEnabled = false
                            }
                            .subscribe({
                                mTvGetCode.text = "${60 - it}s重新获取"
                            }, {

                            }, {
                                mTvGetCode.text = "重新获取"
                                mTvGetCode.isEnabled = true
                            })
                    // Registering the countdown with addDisposable puts it under the activity's
                    // disposable tracking, not just the local reference.
                    addDisposable(counDownDisposable)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    ToastUtils.showShort("请求失败")
                }

                override fun onException(model: BaseModel<*>?) {
                    super.onException(model)
                    ToastUtils.showShort(model?.msg)
                }
            })

        }
        setOnClick(tv_pw_login) {
            KeyboardUtils.hideSoftInput(tv_pw_login)
            // The match check runs before the format check, so mismatched fields are reported even
            // if the first password is also invalid.
            if (psd_login_et.text.toString() != psd_login_re_et.text.toString()) {
                ToastUtils.showShort("两次输入密码不一致，请重新输入")
                return@setOnClick
            }

            if (!CommonUtils.passwordVerifiers(psd_login_et.text.toString())) {
                ToastUtils.showShort("密码为6-12位数字+字母")
                return@setOnClick
            }
            requestModel
                    .resetLoginPassword(intent.getStringExtra(Phone), et_pw_login_input_phone.text.toString(),
                            psd_login_et.text.toString(), lifecycleSubject
                            , object : SuccessCallbacks<Any>() {
                        override fun onSuccess(data: Any) {
                            ToastUtils.showShort("修改成功")
                            // RESULT_OK is what ResetPhoneActivity waits for before it finishes
                            // too.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            ToastUtils.showShort("请求失败")
                        }

                        override fun onException(model: BaseModel<*>?) {
                            super.onException(model)
                            ToastUtils.showShort(model?.msg)
                        }
                    })
        }
        // The simulated click sends the first code as soon as the view is set up and starts the
        // countdown at once.
        mTvGetCode.performClick()

        setOnClick(iv_reset_act_back) {
            finish()
        }
    }

    override fun initListener() {

    }
}
