/*
 * Shows a bottom sheet that lists fixed report reasons, lets the user pick one, and passes its
 * text to block on confirm. clickPos is the state shared by three parts: the item-click listener
 * sets it, the adapter's convert highlights the row whose position matches it, and the confirm
 * button reads it. The confirm button does nothing until a row has been picked, and it also checks
 * the network before calling block.
 */
package com.melsanor.kan_dian.ui.community

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R

/**
 * @Description 帖子举报
 */
class PostReportDialog(context: Context, var block: (String) -> Unit) :
    BottomSheetDialog(context, R.style.Theme_Dialog_NoFrame) {

    /**
     * The order here is both the order shown on screen and the index space for clickPos.
     */
    var strs = arrayListOf<String>("骚扰广告", "诈骗/托", "色情/低俗", "违法/政治敏感", "其他")

    /**
     * A value of -1 means no reason has been picked yet; any value from 0 to strs.size - 1 selects
     * strs[clickPos].
     */
    var clickPos = -1

    init {
        setContentView(R.layout.dialog_post_report_layout)
        findViewById<TextView>(R.id.tv_report_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (hasNetWorkConection()) {
                    // For example, after a tap on the second row clickPos is 1, so block receives
                    // strs[1] and the sheet closes. While clickPos is still -1 the tap is ignored
                    // and the sheet stays open.
                    if (clickPos > -1) {
                        block(strs[clickPos])
                        dismiss()
                    }
                } else {
                    ToastUtils.showShort(CommonUtils.getString(R.string.str_no_net_prompts))
                }
            }
        })
        // Closing never calls block, whatever has been picked.
        findViewById<ImageView>(R.id.iv_report_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        val recyclerview = findViewById<RecyclerView>(R.id.rv_post_report)
        recyclerview.run {
            layoutManager = LinearLayoutManager(context)
            val adapter = object :
                BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_post_report_layout, strs) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    helper.setText(R.id.tv_report_content, item)
                    // Only the row at clickPos is highlighted. Every other row is reset to the
                    // plain colours, which clears an earlier selection when the list rebinds.
                    if (helper.adapterPosition == clickPos) {
                        helper.setTextColor(R.id.tv_report_content, CommonUtils.getColor(R.color.color_main))
                            .setBackgroundColor(R.id.tv_report_content, Color.parseColor("#FFF9F4"))
                    } else {
                        helper.setTextColor(R.id.tv_report_content, CommonUtils.getColor(R.color.cl_333333))
                            .setBackgroundColor(R.id.tv_report_content, CommonUtils.getColor(R.color.white))
                    }
                }
            }
            adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    clickPos = position
                    // The tapped row is painted at once, then notifyDataSetChanged rebinds all
                    // rows through convert so the previous pick loses its highlight.
                    view.setBackgroundColor(Color.parseColor("#FFF9F4"))
                    view.findViewById<TextView>(R.id.tv_report_content).setTextColor(CommonUtils.getColor(R.color.color_main))
                    adapter.notifyDataSetChanged()

                    // This recolours the confirm text once a reason is picked. It is never reset,
                    // because clickPos cannot return to -1.
                    this@PostReportDialog.findViewById<TextView>(R.id.tv_report_ok).setTextColor(CommonUtils.getColor(R.color.cl_333333))
                }
            })
            this.adapter = adapter
        }
    }

}
