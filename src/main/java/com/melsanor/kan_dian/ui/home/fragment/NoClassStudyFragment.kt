/*
 * Reuses the no-class home screen for the study tab and sets its title after every data load,
 * including each reload triggered by the camp list.
 */
package com.melsanor.kan_dian.ui.home.fragment

import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.kan_dian.R

class NoClassStudyFragment : NoClassHomeFragment() {

    override fun initDataAfterView() {
        super.initDataAfterView()
        requireView().findViewById<CommTitleView>(R.id.title_view).setTitle("学习")

    }

}
