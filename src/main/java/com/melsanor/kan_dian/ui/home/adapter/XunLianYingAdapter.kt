/*
 * Turns each training list bean into a two-level collapsible list. setResultData puts the bean in
 * a child item under a parent header labelled 第N天, with N written in Chinese numerals, and adds
 * that parent to the given list. convertParent shows the label, picks the arrow from the parent's
 * isExpanded flag and expands or collapses the group on tap. convertChild shows course name,
 * teacher, time and status and loads the poster. Tapping a child either shows a toast or opens
 * video playback, depending on course_status.
 */
package com.melsanor.kan_dian.ui.home.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.ui.home.bean.XunLianYingListBean
import com.melsanor.kan_dian.ui.home.multi.XunLianYingChildItem
import com.melsanor.kan_dian.ui.home.multi.XunLianYingParentItem
import com.melsanor.kan_dian.ui.home.view.XLKStatusView
import com.melsanor.yun.kandian.R

import java.util.ArrayList

import com.blankj.utilcode.util.ToastUtils
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.ui.live.VideoPlayActivity

class XunLianYingAdapter : CommonMulitiAdapter<XunLianYingListBean.ListBean>() {
    override fun setResultData(list: XunLianYingListBean.ListBean?, multiItemEntities: ArrayList<MultiItemEntity>?) {
        // The !! throws if the bean or its index is null, so each bean passed here must carry an
        // index.
        val xunLianYingParentItem = XunLianYingParentItem("第${numberToChinese(list?.index!!)}天")
        xunLianYingParentItem.addSubItem(XunLianYingChildItem(list))
        multiItemEntities?.add(xunLianYingParentItem)
    }


    // Converts the number to Chinese numerals, handled in sections of four digits
    fun numberToChinese(number: Int): String {
        if (number == 0) return nums[0]
        var ChineseStr = ""
        var needZero = false
        var unitPos = 0
        var temp = number
        // Zero has already returned; a negative number skips this loop and yields an empty string.
        while (temp > 0) {
            // Works on four-digit groups from the lowest up: 10005 gives section 5, then section 1
            // with unit 万, which builds 一万零五.
            val section = temp % 10000
            if (needZero) {
                ChineseStr = nums[0] + ChineseStr
            }
            val sectionToChinese = sectionTrans(section)
            val unit = if (section != 0) weight_units[unitPos] else ""
            ChineseStr = sectionToChinese + unit + ChineseStr
            // A nonzero group below 1000 has no thousands digit, so a 零 is placed between it and
            // the next higher group.
            needZero = section < 1000 && section > 0
            temp /= 10000
            unitPos++
        }
        // Drops the leading 一 from short forms, so 10 becomes 十 and 12 becomes 十二.
        if (ChineseStr.length == 2 || ChineseStr.length == 3) {
            if (ChineseStr.contains("一十")) {
                val ll = ChineseStr.length
                ChineseStr = ChineseStr.substring(1, ll)
            }

        }
        // Handles longer results that still start with 一十; for example, 110000 is built as 一十一万
        // and becomes 十一万.
        if (ChineseStr.indexOf("一十") == 0) {
            ChineseStr =ChineseStr.replaceFirst("一十".toRegex(), "十")
        }
        return ChineseStr
    }

    /**
     * Converts a value from 0 to 9999 by building digits right to left. zero starts true, so
     * trailing zeros add nothing and a run of zeros adds a single 零. For example, 1010 gives
     * 一千零一十, and 0 gives an empty string.
     */
    fun sectionTrans(section: Int): String {
        val sectionChinese = StringBuilder()
        var unitPos = 0
        var zero = true
        var temp = section
        while (temp > 0) {
            val v = temp % 10
            if (v == 0) {
                if (!zero) {
                    zero = true
                    sectionChinese.insert(0, nums[0])
                }
            } else {
                zero = false
                sectionChinese.insert(0, pos_units[unitPos])
                sectionChinese.insert(0, nums[v])
            }
            unitPos++
            temp /= 10
        }
        return sectionChinese.toString()
    }

    private val pos_units = arrayOf("", "十", "百", "千")
    /**
     * Three group units are enough for any Int, which needs at most the 亿 position.
     */
    private val weight_units = arrayOf("", "万", "亿")
    private val nums = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    override fun convertChild(helper: BaseViewHolder?, item: MultiItemEntity?) {
        val xunLianYingChildItem = item as XunLianYingChildItem

        helper?.setText(R.id.tv_class_name, xunLianYingChildItem.data.course_name)
                ?.setText(R.id.tv_class_teacher,xunLianYingChildItem.data.teacher_name)
                ?.setText(R.id.tv_today_class_date, "${xunLianYingChildItem.data.day} ${xunLianYingChildItem.data.start_time}-${xunLianYingChildItem.data.end_time}")
        helper?.getView<XLKStatusView>(R.id.tv_class_status)?.setStatus(XLKStatusView.XULIANYING, xunLianYingChildItem.data.course_status)


        GlideUtils.loadNormalImg(helper?.getView<ImageView>(R.id.iv_bg), xunLianYingChildItem.data.poster)
        helper?.itemView?.setOnClickListener {
            // Status 0 and 3 stop with a short toast; any other value opens VideoPlayActivity with
            // the course id and Constant.XLY as strings.
            if (xunLianYingChildItem.data.course_status == 0){
                ToastUtils.showShort(R.string.livenotstart)
                return@setOnClickListener
            }
            if (xunLianYingChildItem.data.course_status == 3){
                ToastUtils.showShort(R.string.liveover)
                return@setOnClickListener
            }
            VideoPlayActivity.startVideoPlayActivityLocked(xunLianYingChildItem.data.id.toString(),  Constant.XLY.toString())
        }

    }

    override fun convertParent(helper: BaseViewHolder?, item: MultiItemEntity?) {
        val xunLianYingParentItem = item as XunLianYingParentItem
        helper?.setText(R.id.tv_day_count, xunLianYingParentItem.data)
        helper?.setImageResource(R.id.iv_arrow, if (xunLianYingParentItem.isExpanded) R.mipmap.ic_arrow_top else R.mipmap.ic_arrow_bottom)

        // Hides the divider only on the row at adapter position 0.
        if (helper?.adapterPosition == 0) {
            helper?.getView<View>(R.id.v_line)?.visibility = View.GONE
        } else {
            helper?.getView<View>(R.id.v_line)?.visibility = View.VISIBLE
        }
        helper?.itemView?.setOnClickListener {
            // Reads the position at click time, because expanding or collapsing earlier groups
            // shifts rows after binding.
            val position = helper.adapterPosition
            if (xunLianYingParentItem.isExpanded) {
                collapse(position,false)
            } else {
                expand(position,false)
            }
        }
    }

    override fun getItemChild(): Int {
        return R.layout.item_xunlianying_list_child
    }

    override fun getItemParent(): Int {
        return R.layout.item_xunlianying_list_parent
    }


}
