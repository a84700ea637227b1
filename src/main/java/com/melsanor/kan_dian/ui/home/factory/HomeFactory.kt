/*
 * Maps a numeric course type to the home-screen fragment to show: 1 gives
 * XunLianYingClassFragment, 2 gives NewXLKFragment, and any other value gives NoClassHomeFragment.
 */
package com.melsanor.kan_dian.ui.home.factory

import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.ui.home.fragment.NewXLKFragment
import com.melsanor.kan_dian.ui.home.fragment.NoClassHomeFragment
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment

class HomeFactory {
    companion object {
        const val XUNLIANYING = 1
        const val XILIEKE = 2
        /**
         * Each call builds a new fragment instance.
         */
        fun createFragment(type: Int): KTFragment {
            return when (type) {
                XUNLIANYING -> {
                    return XunLianYingClassFragment()
                }
                XILIEKE -> {
                    return NewXLKFragment()
                }
                else -> {
                    // Unknown types, such as 0 or negatives, fall back here instead of failing.
                    return NoClassHomeFragment()
                }
            }
        }
    }
}
