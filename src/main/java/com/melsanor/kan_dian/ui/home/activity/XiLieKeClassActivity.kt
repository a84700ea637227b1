/*
 * Full-screen host for XiLieKeClassFragment. initListener sets up a transparent status bar, and
 * initView puts a new fragment into ll_root. The fragment's static T is reset when the activity
 * finishes.
 */
package com.melsanor.kan_dian.ui.home.activity

import android.os.Bundle
import android.view.View
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment

class XiLieKeClassActivity :KTActivity(){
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
        val fragment=XiLieKeClassFragment()
        mFragmentTransaction.replace(R.id.ll_root,fragment)
        mFragmentTransaction.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change recreates the activity, so T is kept then and reset to 0 only
        // when the activity is really finishing.
        if (!isChangingConfigurations) XiLieKeClassFragment.T = 0
    }
}
