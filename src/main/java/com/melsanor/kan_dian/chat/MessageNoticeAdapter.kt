/*
 * Binds each Notice to a list row: the poster is loaded into the image view, the text body is
 * shown only when there is no poster, and the title and a formatted update time fill the labels.
 * Tapping a row passes its item, possibly null, to the callback given to the constructor.
 */
package com.melsanor.kan_dian.chat

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.Notice
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil
import java.util.Date

class MessageNoticeAdapter(private val itemClickListener: (notice: Notice?) -> Unit) :
    BaseQuickAdapter<Notice, BaseViewHolder>(R.layout.item_message_notice_01) {
    override fun convert(helper: BaseViewHolder, item: Notice?) {
        with(helper.getView<ImageView>(R.id.mImgPost)) {
            Glide.with(this)
                .load(item?.poster)
                .into(this)
        }


        // The text content is shown only for notices without a poster
        with(helper.getView<TextView>(R.id.mTvNoticeWebView)) {
            // Needs both a blank or null poster and non-empty content; a notice with neither also
            // hides the text.
            if (item?.poster.isNullOrBlank() && !item?.content.isNullOrEmpty()) setVisible(this)
            else setGone(this)
        }

        with(helper.getView<TextView>(R.id.mTvMessageTime)) {
            // updateTime is in seconds and Date wants milliseconds, so 1700000000 becomes
            // 1700000000000; a null time becomes 0.
            text = DateTimeUtil.getTimeFormatText(Date((item?.updateTime ?: 0L) * 1000))
        }

        with(helper.getView<TextView>(R.id.mTvNoticeWebView)) {
            text = item?.content
        }

        with(helper.getView<TextView>(com.melsanor.yun.kandian.R.id.mTvNoticeTitle)) {
            text = item?.title
        }

        RxBindingUtils.setViewClicks(helper.itemView) {itemClickListener.invoke(item)}

    }
}
