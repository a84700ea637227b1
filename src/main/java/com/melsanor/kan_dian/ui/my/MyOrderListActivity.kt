/*
 * Hosts the order list as four swipeable tabs, each a MyOrderFragment filtered by a status id,
 * with a title strip kept in step with the pager. initView builds the strip first, then creates
 * one fragment per id and hands them to the pager adapter. ViewPagerHelper.bind links pager
 * scrolling to the strip.
 */
package com.melsanor.kan_dian.ui.my

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.navigation.ViewPagerAdapter
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import kotlinx.android.synthetic.main.activity_my_order_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MyOrderListActivity : KTActivity() {

    /**
     * titles and ids are parallel by index: "待支付" at index 2 pairs with id 1, and id 0 is passed
     * for "全部". Both lists must keep the same length and order.
     */
    var titles = listOf("全部", "已支付", "待支付", "已过服务期")
    var ids = listOf(0, 2, 1, 4)
    var fragments = mutableListOf<Fragment>()

    override fun getCreateViewLayoutId(): Int = R.layout.activity_my_order_list


    override fun initListener() {}

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {

        initMagicIndicator()
        ids.forEach { id ->
            fragments.add(MyOrderFragment.getInstance((id)))
        }
        val adapter = ViewPagerAdapter(supportFragmentManager, fragments)
        // The limit equals the tab count, so with four tabs the pager keeps every fragment alive
        // instead of destroying off-screen ones.
        vp_my_order.offscreenPageLimit = titles.size
        vp_my_order.adapter = adapter
    }

    private fun initMagicIndicator() {
        mi_my_order.setBackgroundColor(Color.WHITE)
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the four titles evenly across the strip's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val pagerTitleView = ColorTransitionPagerTitleView(context)
                pagerTitleView.normalColor = CommonUtils.getColor(R.color.cl_333333)
                pagerTitleView.selectedColor = CommonUtils.getColor(R.color.cl_FC8D40)
                pagerTitleView.text = titles[index]
                // Tapping a title switches the pager; the other direction, pager to title, comes
                // from ViewPagerHelper.bind below.
                pagerTitleView.setOnClickListener {
                    vp_my_order.currentItem = index
                }
                return pagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Sizes are given in dp and converted to pixels, so the line keeps its size across
                // screen densities.
                indicator.lineHeight = dp2px(4f).toFloat()
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.roundRadius = dp2px(2f).toFloat()
                indicator.lineWidth = dp2px(20f).toFloat()
                indicator.setColors(CommonUtils.getColor(R.color.cl_FC8D40))
                return indicator
            }
        }
        mi_my_order.navigator = commonNavigator
        ViewPagerHelper.bind(mi_my_order, vp_my_order)
    }


}
