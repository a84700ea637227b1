/*
 * A full-width dialog at the bottom of the screen lists purchased courses and reports the course
 * the user taps. getInstance stores the list, the highlight flag and the callback in the
 * companion, then builds the dialog. onActivityCreated reads those values to fill the list. The
 * course id last saved in SPUtils is drawn in orange when highlighting is on. A tap calls the
 * callback and closes the dialog. onDestroy resets the shared callback, but only if no later
 * getInstance call has replaced it.
 */
package com.melsanor.kan_dian.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.entity.PurchasedEntity
import com.melsanor.weight.question.MaxRecyclerView

import java.util.logging.Logger

import kotlin.properties.Delegates

class HomeSkuDialog : BaseDialogHelper() {
    var mLeftTitle = "切换课程"
    private var boundListener: ((PurchasedEntity) -> Unit)? = null
    /**
     * Read once, when the dialog is constructed. It defaults to "0" and is compared as text with
     * each item's id.
     */
    private var xiliekeLastSelected: String = SPUtils.getInstance().getString(Constant.xiliekeLastSelected,"0")

    companion object {

        // Held in the companion, so getInstance must run before the dialog is shown, and each call
        // replaces these values for every instance. A dialog restored after the process was killed
        // finds them unset and closes.
        lateinit var data:List<PurchasedEntity>
        lateinit var changeListener: (PurchasedEntity) -> Unit
        // Checks both lateinit values, so reading them before getInstance cannot throw.
        private fun hasData(): Boolean = this::data.isInitialized && this::changeListener.isInitialized
        // The notNull delegate throws if this is read before getInstance assigns it.
        var showLastSelectedFlag by Delegates.notNull<Boolean>()
            private set

        fun getInstance(data1:List<PurchasedEntity>,showLastSelectedFlag: Boolean = false,changeListener1: (PurchasedEntity) -> Unit): HomeSkuDialog {
            data = data1
            changeListener = changeListener1
            this.showLastSelectedFlag = showLastSelectedFlag
            val newInstance = HomeSkuDialog()
            newInstance.setWidth(1f)
            newInstance.setGravity(Gravity.BOTTOM)
            return newInstance
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_home_sku_layout
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!hasData()) {
            dismiss()
            return
        }
        // Keeps the callback this dialog used, so onDestroy can tell whether the shared one still
        // belongs to it.
        boundListener = changeListener
        val homeSKuLayout = requireView().findViewById<MaxRecyclerView>(R.id.home_sku)
        homeSKuLayout.layoutManager = LinearLayoutManager(homeSKuLayout.context)
        val mAdapter = object : BaseQuickAdapter<PurchasedEntity, BaseViewHolder>(R.layout.item_sku_layout, data) {
            @SuppressLint("SetTextI18n")
            override fun convert(baseViewHolder: BaseViewHolder, s: PurchasedEntity) {
                baseViewHolder.setText(R.id.tv_sku_title, s.name)
                Logger.getAnonymousLogger().info("----------$xiliekeLastSelected | ${s.id} ")
                val skuTextView = baseViewHolder.getView<TextView>(R.id.tv_sku_title)
                // For example, if the stored value is "12", the flag is true and an item's id is
                // 12, that item is orange. Every other item stays dark grey.
                val color = if (showLastSelectedFlag && xiliekeLastSelected == s.id.toString()) {
                    "#FFFC8D40"
                } else {
                    "#FF333333"
                }
                skuTextView.setTextColor(Color.parseColor(color))
            }
        }
        // The item is looked up by the clicked position in the adapter's own data.
        mAdapter.setOnItemClickListener { _, _, i ->
            boundListener?.invoke(mAdapter.data[i])
            this.dismiss()
        }
        homeSKuLayout.adapter = mAdapter

        val titleView = requireView().findViewById<TextView>(R.id.mHomeSkuTitle)
        titleView.text = mLeftTitle
        requireView().findViewById<ImageView>(R.id.iv_sku_close).setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check leaves a callback set by a newer getInstance call untouched.
        // Otherwise a no-op replaces it, so the companion no longer holds the caller's lambda.
        if (boundListener != null && boundListener === changeListener) {
            changeListener = {}
        }
    }
}
