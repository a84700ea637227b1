/*
 * Full-screen host that places the fragment HomeFactory builds for 1 into ll_root, using the same
 * transparent status bar setup as the series-class screen. It resets XunLianYingClassFragment's
 * static T when it finishes.
 */
package com.melsanor.kan_dian.ui.home.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.ui.home.factory.HomeFactory
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment

class XunLianYingClassActivity : KTActivity(){
    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_xilieke_xunlianying_class
    }

    override fun initListener() {
        setIsImmersionBarEnabled()
        getMImmersionBar()!!.fitsSystemWindows(false)
            .transparentStatusBar()  //透明状态栏，不写默认透明色
            .autoDarkModeEnable(false)
            .navigationBarEnable(false)
            .init()
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        val mFragmentTransaction= supportFragmentManager.beginTransaction()
        // The factory's result is cast to Fragment before the transaction, and that cast throws if
        // the created object is not a Fragment.
        val fragment= HomeFactory.createFragment(1)
        mFragmentTransaction.replace(R.id.ll_root,fragment as Fragment)
        mFragmentTransaction.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // T survives configuration changes and is reset to 0 only when the activity finishes for
        // good.
        if (!isChangingConfigurations) XunLianYingClassFragment.T = 0
    }
}
