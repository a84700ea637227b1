/*
 * Shows one child fragment in ll_root and swaps it when EventBus events arrive on the main thread.
 * A ClassChage of type 2 shows XiLieKeClassFragment, any other type shows
 * XunLianYingClassFragment, and a NoClassEvent shows NoClassStudyFragment.
 */
package com.melsanor.kan_dian.ui.study

import android.os.Bundle
import android.view.View

import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.evevt.ClassChage
import com.melsanor.kan_dian.evevt.NoClassEvent
import com.melsanor.kan_dian.ui.home.fragment.NoClassStudyFragment
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *@desc 学习
 */
class StudyFragment : KTFragment() {
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getClass(type: ClassChage) {
        // The static field is written before the transaction, so it already holds this stuId when
        // the new instance is committed.
        if (type.type == 2) XiLieKeClassFragment.S = type.stuId.toString()
        // commitAllowingStateLoss lets the swap run even after onSaveInstanceState, where commit()
        // would throw, at the cost of the change possibly not being restored.
        childFragmentManager.beginTransaction()
            .replace(R.id.ll_root, if (type.type == 2) XiLieKeClassFragment() else XunLianYingClassFragment())
            .commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getNoClass(no: NoClassEvent) {
        childFragmentManager.beginTransaction()
                .replace(R.id.ll_root, NoClassStudyFragment())
                .commitAllowingStateLoss()
    }

    /**
     * This layout must contain ll_root, the container both handlers replace into.
     */
    override fun getCreateViewLayoutId() = R.layout.activity_xilieke_xunlianying_class

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {

    }

    override fun initListener() {

    }

}
