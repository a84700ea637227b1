/*
 * Collects a phone number and enables the next button only when the text is exactly 11 characters
 * long. Tapping next opens the password reset screen with request code 1. When that screen returns
 * RESULT_OK, this activity finishes as well, so the user does not come back to this step.
 */
package com.melsanor.kan_dian.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import kotlinx.android.synthetic.main.activity_reset_phone.*

class ResetPhoneActivity : KTActivity() {
    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_reset_phone
    }

    override fun initListener() {
        setOnClick(tv_reset_pwd_next) {
            openResetPwdAct(this, et_pw_login_input_phone.text.toString(), 1)
        }
        setOnClick(iv_title_back) {
            finish()
        }
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        addDisposable(RxBindingUtils.textChanges(et_pw_login_input_phone)
                .subscribe {
                    tv_reset_pwd_next.isEnabled = it.length == 11
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The 1 here must match the request code passed to openResetPwdAct, or this screen stays
        // open after a successful reset.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
