/*
 * Shows a one-line drop-down popup that matches its anchor's size and reports a tap back to the
 * caller. The label follows the passed type. A tap passes that same type to onClickEvent and
 * closes the window. Every dismissal, by tap or outside touch, first runs onDimissEvent.
 */
package com.melsanor.kan_dian.ui.exam

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.melsanor.kan_dian.R

class ExamListSortWindow(var context: AppCompatActivity, type: Int, onClickEvent: (type: Int) -> Unit, private val onDimissEvent: () -> Unit) :
    PopupWindow() {

    init {
        this.context = context
        val view = LayoutInflater.from(context).inflate(R.layout.window_exam_list_sort, null) as TextView
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = view
        view.text = if (type == 1) "倒序" else "正序"
        view.setOnClickListener {
            onClickEvent(type)
            dismiss()
        }
    }

    override fun showAsDropDown(anchor: View?) {
        // A null anchor gives a zero-sized window.
        width = anchor?.width ?: 0
        height = anchor?.height ?: 0
        super.showAsDropDown(anchor)
    }

    override fun dismiss() {
        onDimissEvent()
        super.dismiss()
    }
}
