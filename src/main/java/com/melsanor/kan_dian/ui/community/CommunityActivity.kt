/*
 * Shows a community screen with a tab strip above a pager of post lists. On creation it fetches
 * the post categories and appends them after a fixed first tab. It then builds one
 * CommunityContentFragment per tab, keyed by that tab's id, and binds the tab strip to the pager.
 * The title bar's left button closes the screen and its right button opens CreatePostActivity. A
 * CreatePost event switches back to the first tab and posts a PostRefresh event.
 */
package com.melsanor.kan_dian.ui.community

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.commtitle.OnTitleListener
import com.melsanor.comm_core.weight.navigation.ViewPagerAdapter
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.PostList
import com.melsanor.kan_dian.evevt.CreatePost
import com.melsanor.kan_dian.evevt.PostRefresh
import com.melsanor.weight.ScaleTransitionPagerTitleView
import kotlinx.android.synthetic.main.activity_community_layout.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityActivity : KTActivity() {

    /**
     * Starts with a fixed entry with id 0, so fetched categories are appended after it and index 0
     * always stays this tab.
     */
    var titles = mutableListOf(PostList.PostListEntity(0, "最新", 0))
    /**
     * Filled in the same order as titles, so pager page i always matches tab i.
     */
    var fragments: MutableList<Fragment> = ArrayList()

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_community_layout
    }

    override fun initListener() {
        commtitle.setOnTitleBarListener(object : OnTitleListener {
            override fun onTitleClick(v: View) {
            }

            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onRightClick(v: View) {
                startActivity(CreatePostActivity::class.java)
            }
        })
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        // Tabs, fragments and the adapter are built only inside onSuccess, so nothing is added to
        // the pager unless this request succeeds.
        requestModel.getPostList(lifecycleSubject, object : SuccessCallbacks<PostList>() {
            override fun onSuccess(data: PostList) {
                titles.addAll(data.list)
                initMagicIndicator(titles)
                titles.forEach {
                    fragments.add(CommunityContentFragment.getInstance(it.id))
                }
                // Setting the limit to the tab count keeps every page alive once created; for
                // example, 1 fixed tab plus 4 fetched ones gives a limit of 5.
                vp_community.offscreenPageLimit = titles.size
                vp_community.adapter = ViewPagerAdapter(supportFragmentManager, fragments)
            }
        })
    }

    private fun initMagicIndicator(title: List<PostList.PostListEntity>) {
        mi_community.setBackgroundColor(Color.WHITE)
        mi_community.navigator = CommonNavigator(this).apply {
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    // The list passed in is the same object as titles, so the count follows
                    // whatever titles holds.
                    return title.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return ScaleTransitionPagerTitleView(context).apply {
                        normalColor = CommonUtils.getColor(R.color.cl_333333)
                        // Normal and selected colours are equal, so the selected tab is marked
                        // only by its scale (down to 0.85 when unselected) and by the line under
                        // it.
                        selectedColor = CommonUtils.getColor(R.color.cl_333333)
                        text = title[index].name
                        textSize = 16F
                        minScale = 0.85F

                        setOnClickListener {
                            // A tap moves the pager, and the bind call at the end keeps the
                            // indicator in step with swipes too.
                            vp_community.currentItem = index
                        }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    val linePagerIndicator = LinePagerIndicator(context);
                    linePagerIndicator.apply {
                        // The line is 2dp high with a 1dp corner radius, and its width follows the
                        // title text.
                        lineHeight = dp2px(2F).toFloat()
                        mode = LinePagerIndicator.MODE_WRAP_CONTENT
                        roundRadius = dp2px(1F).toFloat()
                        setColors(CommonUtils.getColor(R.color.cl_FC8D40))
                    }
                    return linePagerIndicator
                }
            }
        }

        ViewPagerHelper.bind(mi_community, vp_community)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreatePost(create: CreatePost) {
        vp_community.currentItem = 0
        EventBusHelper.post(PostRefresh())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties titles, which the navigator adapter also reads for its count.
        titles.clear()
    }
}
