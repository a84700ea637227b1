/*
 * A screen that shows the user's own posts on two tabs. Each tab has its own
 * CommunityContentFragment inside a ViewPager. initView sets the title bar, builds the tab strip,
 * and then creates one fragment per id. initMagicIndicator renders the titles and a line indicator
 * and binds the strip to the same ViewPager, so a swipe and a tab tap stay in step. initListener
 * handles the title bar: left closes the screen, right opens CreatePostActivity.
 */
package com.melsanor.kan_dian.ui.community

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.comm_core.weight.commtitle.OnTitleListener
import com.melsanor.comm_core.weight.navigation.ViewPagerAdapter
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.weight.ScaleTransitionPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class MyCommunityActivity : KTActivity() {
    /**
     * titles and ids are parallel lists. Tab i shows titles[i], and page i is built from ids[i],
     * so both lists must keep the same length and order.
     */
    var titles: List<String> = listOf("我发布的", "我收藏的")
    var ids: List<Int> = listOf(1, 2)
    var fragments: MutableList<Fragment> = arrayListOf()

    override fun getCreateViewLayoutId(): Int = R.layout.activity_community_layout

    override fun initListener() {
        findViewById<CommTitleView>(R.id.commtitle).setOnTitleBarListener(object : OnTitleListener {
            override fun onTitleClick(v: View?) {
            }

            override fun onRightClick(v: View?) {
                startActivity(CreatePostActivity::class.java)
            }

            override fun onLeftClick(v: View?) {
                finish()
            }
        })
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        findViewById<CommTitleView>(R.id.commtitle).setTitle("我的帖子")
        // The right view of the title bar is hidden on this screen even though onRightClick is
        // wired in initListener.
        findViewById<CommTitleView>(R.id.commtitle).rightView.setGone()
        initMagicIndicator(titles)

        // Each id yields one fragment, passed true as its second argument. The fragments are added
        // in ids order, so page 0 pairs with id 1 and the first title.
        ids.forEach {
            fragments.add(CommunityContentFragment.getInstance(it,true))
        }
        findViewById<ViewPager>(R.id.vp_community).apply {
            // Setting the limit to the page count (two) keeps every fragment alive while swiping,
            // so neither tab is torn down and rebuilt.
            offscreenPageLimit = ids.size
            adapter = ViewPagerAdapter(supportFragmentManager, fragments)
        }

    }


    private fun initMagicIndicator(title: List<String>) {
        findViewById<MagicIndicator>(R.id.mi_community).apply {
            setBackgroundColor(Color.WHITE)
            val commonNavigator = CommonNavigator(this@MyCommunityActivity)
            commonNavigator.adapter = object : CommonNavigatorAdapter() {
                // The tab count comes from the titles list passed in, not from ids, so the two
                // lists must match for each tab to have a page.
                override fun getCount(): Int = title.size
                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                    colorTransitionPagerTitleView.normalColor = CommonUtils.getColor(R.color.cl_333333)
                    // Normal and selected colors are the same value, so color does not mark the
                    // selected tab; only the scaling settings of ScaleTransitionPagerTitleView
                    // differ between states.
                    colorTransitionPagerTitleView.selectedColor = CommonUtils.getColor(R.color.cl_333333)
                    colorTransitionPagerTitleView.text = title.get(index)
                    // 控制文字的大小
                    colorTransitionPagerTitleView.textSize = 16f
                    colorTransitionPagerTitleView.setMinScale(0.85f)
                    // Tapping a title moves the pager to that index. The pager's change then flows
                    // back to the indicator through the binding below.
                    colorTransitionPagerTitleView.setOnClickListener { this@MyCommunityActivity.findViewById<ViewPager>(R.id.vp_community).currentItem = index }
                    return colorTransitionPagerTitleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    val indicator = LinePagerIndicator(context)
                    indicator.lineHeight = 2f.dp2px()
                    indicator.mode = 1
                    indicator.roundRadius = 1f.dp2px()
                    indicator.setColors(CommonUtils.getColor(R.color.cl_FC8D40))
                    return indicator

                }
            }
            navigator = commonNavigator
            // The bind runs after the navigator is set. It feeds the ViewPager's scroll and
            // selection events to the indicator so it follows swipes.
            ViewPagerHelper.bind(this, this@MyCommunityActivity.findViewById<ViewPager>(R.id.vp_community))

        }
    }
}
