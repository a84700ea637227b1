/*
 * Builds its two children in code: the icon with an 8dp margin, and an 8dp dot in the top end
 * corner that starts hidden. Each setState call tints the icon and asks for the unread count
 * again. readMsg hides the dot at once and then tells the server. Both requests are given
 * lifecycleSubject, which emits ON_DESTROY when the view leaves the window.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.entity.MessageNum
import io.reactivex.subjects.PublishSubject

/**
 * The home header's message entry: its icon is dark on a light header (setState(true)) and white on
 * a dark one, with a red dot while home/unread-message counts unread messages. readMsg clears the dot
 * (message/clear).
 */
class MessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * A view has no lifecycle owner of its own, so this subject stands in for one and emits only
     * on detach.
     */
    private val lifecycleSubject = PublishSubject.create<Lifecycle.Event>()
    private val requestModel = RequestModel()
    private val icon = ImageView(context)
    private val dot = View(context)

    init {
        val margin = dp2px(8f)
        icon.setImageResource(R.mipmap.ic_message_no_select)
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(margin, margin, margin, margin)
        })
        dot.setBackgroundResource(R.drawable.ph_dot)
        // The dot's size equals the icon margin, so it fits in the margin's top end corner.
        addView(dot, LayoutParams(margin, margin, Gravity.END or Gravity.TOP))
        dot.setGone()
    }

    fun setState(light: Boolean) {
        icon.setColorFilter(CommonUtils.getColor(if (light) R.color.cl_333333 else R.color.white))
        requestModel.getMessage(lifecycleSubject, object : SuccessCallbacks<MessageNum>() {
            override fun onSuccess(data: MessageNum) {
                // A count of 0 or below hides the dot.
                if (data.messageNum > 0) dot.setVisible() else dot.setGone()
            }
        })
    }

    fun readMsg() {
        // The dot is hidden before the request, so it disappears even if the clear call fails,
        // until a later setState shows it again.
        dot.setGone()
        requestModel.messageClear(lifecycleSubject, object : SuccessCallbacks<Any>() {
            override fun onSuccess(data: Any?) {
            }
        })
    }

    override fun onDetachedFromWindow() {
        lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY)
        super.onDetachedFromWindow()
    }
}
