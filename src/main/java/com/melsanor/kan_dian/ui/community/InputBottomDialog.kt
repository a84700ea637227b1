/*
 * A bottom-sheet dialog for typing a comment of up to 2000 characters and posting it. The
 * constructor wires everything: it inflates the layout, sets the hint, raises the keyboard once
 * the window is ready, and turns the post button on or off as the text changes. A tap on the
 * button with non-blank text hides the keyboard and passes the trimmed text to block. Hiding the
 * keyboard, by that tap or by the user, fires the keyboard listener, which dismisses the dialog.
 * Detaching the dialog hides the keyboard again and unregisters the listener.
 */
package com.melsanor.kan_dian.ui.community

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melsanor.comm_core.utils.DrawableUtils
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.R

/**
 * desc:底部弹出输入框
 */
class InputBottomDialog(context: Context,
                        hint: String = "发表你的评论",
                        block: (content: String) -> Unit) : BottomSheetDialog(context, R.style.BottomSheetDialog) {
    init {
        setContentView(R.layout.dialog_input_post_layout)
        findViewById<EditText>(R.id.et_input_content)!!.hint = hint
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // design_bottom_sheet is the Material sheet container. Making its behavior non-hideable
        // stops a downward drag from hiding the sheet, so a closed keyboard is the only gesture
        // that closes it.
        findViewById<View>(R.id.design_bottom_sheet)?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.isHideable = false
        }

        // Posting to the decor view defers the keyboard request until the dialog's window is
        // attached. A request made straight from init would come before there is a window to
        // receive input.
        window?.decorView?.post(object :Runnable{
            override fun run() {
                KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_input_content)!!)
            }
        })
        // 软键盘收起时关闭弹窗
        KeyboardUtils.registerSoftInputChangedListener(ActivityUtils.getTopActivity()) {
            // The callback runs on any keyboard change. It checks the current state and dismisses
            // only when the keyboard has gone away, not when it opens.
            if (!KeyboardUtils.isSoftInputVisible(ActivityUtils.getTopActivity())) {
                dismiss()
            }
        }

        RxBindingUtils.textChanges(findViewById<EditText>(R.id.et_input_content)!!)
                .subscribe {
                    // Blankness is judged on the trimmed text, but the counter shows the untrimmed
                    // length. For example, "ab " shows 3/2000 and enables posting, while "   "
                    // shows 0/2000 and greys the button.
                    if (it.trim().isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_intput_content_count)!!.text = "${it.length}/2000"
                        findViewById<TextView>(R.id.tv_input_post)!!.isClickable = true
                        DrawableUtils.setRoundBg(findViewById<TextView>(R.id.tv_input_post)!!, 19, R.color.color_main, R.color.cl_ffffff)
                    } else {
                        findViewById<TextView>(R.id.tv_intput_content_count)!!.text = "0/2000"
                        findViewById<TextView>(R.id.tv_input_post)!!.isClickable = false
                        DrawableUtils.setRoundBg(findViewById<TextView>(R.id.tv_input_post)!!, 19, R.color.cl_DEDEDE, R.color.cl_ffffff)
                    }
                }

        // setOnClickListener itself makes the view clickable, so the button's state rests on the
        // text watcher above having already run.
        findViewById<TextView>(R.id.tv_input_post)!!.setOnClickListener {
            if (findViewById<EditText>(R.id.et_input_content)!!.text.trim().isNotEmpty()) {
                // The keyboard is hidden before block runs. That change drives the listener
                // registered above to dismiss the dialog, so block does not have to close it.
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_input_content)!!)
                block.invoke(findViewById<EditText>(R.id.et_input_content)!!.text.trim().toString())
            }
        }


    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The keyboard is hidden here too, so a dismissal that did not go through the post button
        // still leaves no keyboard open.
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_input_content)!!)
        KeyboardUtils.unregisterSoftInputChangedListener(ActivityUtils.getTopActivity().window)
    }
}
