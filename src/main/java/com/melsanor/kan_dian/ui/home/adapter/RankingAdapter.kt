/*
 * Fills each leaderboard row with the entry's rank, nickname, time length and circular avatar.
 */
package com.melsanor.kan_dian.ui.home.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.ui.home.bean.RankBean
import com.melsanor.kan_dian.ui.home.view.RankView

class RankingAdapter : BaseQuickAdapter<RankBean.ListBean, BaseViewHolder>(R.layout.item_ranking_list) {

    override fun convert(helper: BaseViewHolder, item: RankBean.ListBean) {
        // The rank number is handed to the custom RankView through setRankNum rather than set as
        // plain text.
        helper.getView<RankView>(com.melsanor.yun.kandian.R.id.tv_rank_number).setRankNum(item.rank)
        // setText returns the holder, so the nickname and time length are set in one chained call.
        helper.setText(com.melsanor.yun.kandian.R.id.tv_self_name, item?.nickname).setText(com.melsanor.yun.kandian.R.id.tv_self_min, item?.time_length)
        GlideUtils.loadCircleImg(helper.getView<ImageView>(com.melsanor.yun.kandian.R.id.iv_self_img), item?.avatar)
    }

}
