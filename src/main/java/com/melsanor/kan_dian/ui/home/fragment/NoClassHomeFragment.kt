/*
 * Home screen for users with no class. It shows a vertical list of camps and an image banner, and
 * both are filled from the one banner request in initDataAfterView. That load sets banner autoplay
 * from the number of banners and posts HomeRefresh(false) once both views are filled. The camp
 * adapter gets a callback that calls initDataAfterView again, so an action in a child row reloads
 * the whole screen. The class is open so the study tab can reuse it.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.evevt.HomeRefresh
import com.melsanor.kan_dian.ui.home.bean.BannerBean
import com.melsanor.kan_dian.ui.home.view.HomeNoClassDialog

open class NoClassHomeFragment : KTFragment() {
    /**
     * Nullable because the layout may lack the id. Later code reaches the adapter through safe
     * calls.
     */
    var mXunLianYingEnterView: RecyclerView? = null

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_home_noclass_layout

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        mXunLianYingEnterView =
            inflateView?.findViewById<RecyclerView>(R.id.mXunLianYingEnterView)?.apply {
                layoutManager = LinearLayoutManager(requireActivity())
                // With no item animator, replacing the camp list shows no change animations.
                itemAnimator = null
                // This lambda is passed down to every child adapter. Calling it repeats the banner
                // request and refills both views.
                adapter = XLkXunLianYingAdapter {
                    initDataAfterView()
                }.apply { setHasStableIds(true) }
            }

        requireView().findViewById<BGABanner>(R.id.banner_guide_content)
            .setAdapter(object : BGABanner.Adapter<View?, Any?> {
                override fun fillBannerItem(
                    banner: BGABanner?,
                    itemView: View?,
                    model: Any?,
                    position: Int
                ) {
                    // Both casts assume that the banner's item views are ImageViews and that its
                    // models are the BannerListBean entries passed to setData below. Anything else
                    // throws ClassCastException.
                    val imgView: ImageView = itemView as ImageView
                    imgView.scaleType = ImageView.ScaleType.FIT_XY
                    val adapterModel = model as BannerBean.BannerListBean
                    GlideUtils.loadNormalImg(imgView, adapterModel?.imgUrl)
                }
            })

        /**
         * 设置Banner条目点击事件
         */
        requireView().findViewById<BGABanner>(R.id.banner_guide_content)
            .setDelegate(object : BGABanner.Delegate<View?, Any?> {
                // Banner clicks are received but do nothing.
                override fun onBannerItemClick(
                    banner: BGABanner?,
                    itemView: View?,
                    model: Any?,
                    position: Int
                ) {
                }
            })
    }


    override fun initDataAfterView() {
        super.initDataAfterView()
        requestModel.getBannerList(lifecycleSubject, object : SuccessCallbacks<BannerBean>() {
            override fun onSuccess(data: BannerBean?) {

                requireView().findViewById<BGABanner>(R.id.banner_guide_content)
                    .setAutoPlayAble(true)

                // This is null when data or bannerList is null. No branch then matches, and
                // autoplay stays on.
                val bannerCount = data?.bannerList?.size

                when (bannerCount) {
                    // With no banners, one placeholder image is added to the response's own list,
                    // so setData below shows exactly that one, without autoplay.
                    0 -> {
                        var bean = BannerBean.BannerListBean()
                        bean.imgUrl =
                            "https://cdn.example/images/home-banner.jpeg"
                        data?.bannerList?.add(bean)
                        requireView().findViewById<BGABanner>(R.id.banner_guide_content)
                            .setAutoPlayAble(false)
                    }

                    // A single banner does not autoplay. Two or more keep the autoplay turned on
                    // above.
                    1 -> {
                        requireView().findViewById<BGABanner>(R.id.banner_guide_content)
                            .setAutoPlayAble(false)
                    }

                }

                (mXunLianYingEnterView?.adapter as? XLkXunLianYingAdapter)?.setNewData(data?.campList)
                requireView().findViewById<BGABanner>(R.id.banner_guide_content)
                    .setData(data?.bannerList, null)
                // Posted only after both the camp list and the banner have been given their data.
                EventBusHelper.post(HomeRefresh(false))
            }
        })
    }


    override fun initListener() {
        // Tapping the unlock image opens HomeNoClassDialog as a child fragment with no tag.
        requireView().findViewById<ImageView>(R.id.iv_home_noclass_jiesuo).setOnClickListener {
            HomeNoClassDialog().show(childFragmentManager, null)
        }
    }
}
