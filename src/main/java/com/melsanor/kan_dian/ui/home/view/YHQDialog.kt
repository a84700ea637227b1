/*
 * A bottom coupon picker. The caller builds it with a coupon list, registers a listener with
 * setOnSelect, then shows it; onActivityCreated sets up the list and the confirm button. The
 * selected row is kept in the companion's currentPosition, which the adapter reads when binding
 * rows and writes on tap. Because of this, the selection survives closing and reopening on the
 * same list object. Confirming reports the chosen coupon's value and number through the listener,
 * then closes the dialog.
 */
package com.melsanor.kan_dian.ui.home.view

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.ui.home.bean.CommitOrderDetailsBean

class YHQDialog(list: List<CommitOrderDetailsBean.CouponListBean> = emptyList()) : BaseDialogHelper() {
    var listData = list
    /**
     * setOnSelect has to run before the dialog is shown, or onActivityCreated closes it at once.
     */
    lateinit var s: onYhqSelect
    override fun getLayoutId(): Int {
        return R.layout.dialog_order_youhuiquan
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A dialog that the system restores (after a rotation) has neither the list nor the listener: it closes.
        if (!::s.isInitialized) {
            dismiss()
            return
        }
        // The check compares references, so a new list holding equal coupons still clears the
        // selection.
        if (positionList !== listData) currentPosition = -1
        positionList = listData
        setGravity(Gravity.BOTTOM)
        setCanceledBack(true)
        setCanceledOnTouchOutside(true)
        setWidth(1f)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        val recycler = requireView().findViewById<RecyclerView>(R.id.rv_yhq_list)
        recycler.layoutManager = LinearLayoutManager(context)
        val adapter = YHQAdapter()
        recycler.adapter = adapter
        adapter.setNewData(listData)
        requireView().findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // With no selection, the callbacks get 0 and an empty string. Otherwise the row at
            // currentPosition supplies both the value and the number.
            var i = if (currentPosition == -1) 0 else listData[currentPosition]?.couponValue
            var couponNumber = if (currentPosition == -1) "" else listData[currentPosition]?.couponNumber
            // The Int overload is called before the String overload, and then the dialog closes.
            s?.let { it1 -> it1.onSelectBack(i);it1.onSelectBack(couponNumber) }
            dismiss()
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun setOnSelect(on: onYhqSelect): YHQDialog {
        s = on
        return this
    }

    interface onYhqSelect {
        fun onSelectBack(money: Int?)
        fun onSelectBack(couponNumber: String?)
    }

    class YHQAdapter :
        BaseQuickAdapter<CommitOrderDetailsBean.CouponListBean, BaseViewHolder>(R.layout.item_order_yhq) {
        override fun convert(helper: BaseViewHolder, item: CommitOrderDetailsBean.CouponListBean?) {
            // A row is marked only when its adapter position equals the shared currentPosition.
            if (currentPosition == helper.getPosition())
                helper.getView<ImageView>(R.id.iv_select).setImageResource(R.mipmap.ic_yhq_select)
            else
                helper.getView<ImageView>(R.id.iv_select).setImageResource(R.mipmap.ic_yhq_unselect)
            helper.setText(R.id.tv_youhui_jine, "¥" + item?.couponValue).setText(
                R.id.tv_yhq_name,
                item?.limitedCategory?.itemNames?.get(0)
            ).setText(R.id.tv_valid_time, "有效期至" + item?.validEnd)
            helper.itemView.setOnClickListener {
                // Tapping the marked row clears the choice; tapping another row moves it, for
                // example from 2 to 0. notifyDataSetChanged then rebinds every row, so the
                // previously marked row loses its mark.
                if (currentPosition == helper.getPosition()) {
                    currentPosition = -1
                } else {
                    currentPosition = helper.getPosition()
                }
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Selected row position, shared by every dialog and adapter instance and kept after
         * dismiss; a dialog opened on another coupon list (positionList) starts with -1, which
         * means no coupon is selected.
         */
        var currentPosition = -1
        var positionList: List<CommitOrderDetailsBean.CouponListBean>? = null
    }
}
