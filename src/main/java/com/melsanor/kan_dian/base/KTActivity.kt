/*
 * Base activity on top of TActivity that owns a lazily created RequestModel and ties click
 * bindings to the activity. On destroy it calls the model's onDestroy before the parent teardown.
 * When a LoginOutEntity event arrives on the main thread, it logs out, finishes itself and opens
 * LoginActivity.
 */
package com.melsanor.kan_dian.base

import android.os.Bundle
import android.view.View

import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.helper.LoginInOutHelper
import com.melsanor.helper.LoginOutEntity
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.ui.login.LoginActivity

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class KTActivity : TActivity() {

    val requestModel: RequestModel by lazy { RequestModel() }

    override fun initDataBeforeView() {
        super.initDataBeforeView()
    }

    override fun findView(inflateView: View?, savedInstanceState: Bundle?) {

    }

    override fun initDataAfterView() {

    }

    override fun onClick(v: View?) {

    }

    override fun onDestroy() {
        // Reading the lazy property here creates a RequestModel if none was used yet, so onDestroy
        // always has a model to call.
        requestModel.onDestroy()
        super.onDestroy()
    }

    fun View.setOnClick(function: (Any) -> Unit) {
        // Wraps the lambda as an RxJava Consumer, so the click value reaches it untyped as Any;
        // the subscription goes to addDisposable.
        val disposable = RxBindingUtils.setViewClicks(this, Consumer { function(it) })
        addDisposable(disposable)
    }

    /**
     * 登录过期
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginTimeOut(out: LoginOutEntity) {
        LoginInOutHelper.onLoginOut()
        finish()
        startActivity(LoginActivity::class.java)
    }
}
