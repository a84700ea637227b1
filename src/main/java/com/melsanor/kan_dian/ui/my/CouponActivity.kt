/*
 * Hosts a tabbed coupon list, with a MagicIndicator strip above a ViewPager that holds one
 * CouponFragment per type string. titles and ids are parallel lists, so index i gives both the tab
 * label and the type handed to the fragment at page i. initView builds the strip first and the
 * fragments second. ViewPagerHelper.bind then keeps the strip's selection and the pager's current
 * page in step in both directions.
 */
package com.melsanor.kan_dian.ui.my

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.navigation.ViewPagerAdapter
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 优惠券界面
 */
class CouponActivity : KTActivity() {

    /**
     * These codes are matched against couponStatus when CouponFragment binds a row; ACTIVE and
     * USED also serve as request types in ids.
     */
    companion object {
        const val EXPIRED: String = "EXPIRED"//已过期
        const val ACTIVE: String = "ACTIVE"//可使用
        const val USED: String = "USED"//已使用

    }

    /**
     * Must keep the same length as ids, because getCount and offscreenPageLimit use titles.size
     * while the pages are built from ids.
     */
    var titles: List<String> = listOf("全部", "可使用", "已使用")
    var ids: List<String> = listOf("", ACTIVE, USED)
    /**
     * Filled once in initView; a second initView call would append another three fragments.
     */
    var fragments: MutableList<Fragment> = mutableListOf()

    override fun getCreateViewLayoutId(): Int = R.layout.activity_coupon

    override fun initListener() {
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        initMagicIndicator()
        for (id in ids) {
            fragments.add(CouponFragment.getInstance(id))
        }
        // The limit of 3 with three pages keeps every created fragment alive, so switching tabs
        // does not rebuild a list.
        findViewById<ViewPager>(R.id.vp_coupon).offscreenPageLimit = titles.size
        findViewById<ViewPager>(R.id.vp_coupon).adapter =
            ViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initMagicIndicator() {
        findViewById<MagicIndicator>(R.id.mi_coupon).setBackgroundColor(Color.WHITE)
        val commonNavigator = CommonNavigator(this)
        // Adjust mode stretches the three titles evenly across the full width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    normalColor = CommonUtils.getColor(R.color.cl_333333)
                    selectedColor = CommonUtils.getColor(R.color.cl_FC8D40)
                    text = titles[index]
                    // A tapped title moves the pager to the same index, and the bound helper then
                    // slides the underline there.
                    setOnClickListener { this@CouponActivity.findViewById<ViewPager>(R.id.vp_coupon).currentItem = index }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    lineHeight = 1F
                    // Wrap-content mode makes the 1F-high line as wide as the title text rather
                    // than the whole tab.
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    setColors(CommonUtils.getColor(R.color.cl_FC8D40))
                }
            }
        }
        findViewById<MagicIndicator>(R.id.mi_coupon).navigator = commonNavigator
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.mi_coupon),
            findViewById<ViewPager>(R.id.vp_coupon)
        )
    }
}
