/*
 * Fragment counterpart of KTActivity. It holds a lazily created RequestModel and calls its
 * onDestroy before the parent's. Its setOnClick extension binds view clicks through RxBindingUtils
 * and passes the disposable to addDisposable; the view hooks are left empty.
 */
package com.melsanor.kan_dian.base

import android.os.Bundle
import android.view.View

import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.api.RequestModel

import io.reactivex.functions.Consumer

abstract class KTFragment : TFragment() {

    val requestModel: RequestModel by lazy { RequestModel() }

    override fun onDestroy() {
        requestModel.onDestroy()
        super.onDestroy()
    }

    fun View.setOnClick(function: (Any) -> Unit) {
        val disposable = RxBindingUtils.setViewClicks(this, Consumer { function(it) })
        addDisposable(disposable)
    }

    override fun findView(inflateView: View?, savedInstanceState: Bundle?) {

    }

    override fun initDataAfterView() {

    }

    override fun onClick(v: View?) {

    }
}
