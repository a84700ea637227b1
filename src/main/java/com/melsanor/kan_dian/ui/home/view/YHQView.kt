/*
 * Shows an order's coupon state as a text line and opens a coupon picker on tap. setPrice draws
 * the state, then on click shows YHQDialog. The dialog's callbacks redraw the line and push the
 * choice into livePrice and liveNumber for observers.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.ui.home.bean.CommitOrderDetailsBean

class YHQView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {
    lateinit var drawableRight: Drawable
    var livePrice = MutableLiveData<Int>()
    var liveNumber = MutableLiveData<String>()
    fun setPrice(price: Int, listData: MutableList<CommitOrderDetailsBean.CouponListBean>) {
        // 0 shows the available text with an arrow. -1 shows the none text in grey without one.
        // Any other value, such as 15, shows the selected text ending in ¥15.
        val select: ((price: Int?) -> Unit) = {
            setTextColor(CommonUtils.getColor(R.color.cl_FC8D40))
            drawableRight = resources.getDrawable(R.mipmap.ic_arrow_right)
            when (it) {
                0 -> {
                    text = ("有可用优惠券")
                    setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null)
                }
                -1 -> {
                    text = ("暂无可用")
                    setTextColor(CommonUtils.getColor(R.color.cl_333333))
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                else -> {
                    text = ("已选择优惠券¥$it")
                    setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null)
                }
            }
        }
        select(price)
        setOnClickListener {
            // Checks the price given to setPrice, not a later pick, so a view set with -1 ignores
            // taps until setPrice runs again.
            if (price == -1) return@setOnClickListener
            // The view's context must be a FragmentActivity, since it is cast to one to show the
            // dialog.
            YHQDialog(listData).setOnSelect(object : YHQDialog.onYhqSelect {
                override fun onSelectBack(id: Int?) {
                    select(id)
                    livePrice.value = id
                }
                override fun onSelectBack(v: String?) {
                    liveNumber.value = v
                }
            }).show((context as FragmentActivity).supportFragmentManager, null)
        }
    }


}
