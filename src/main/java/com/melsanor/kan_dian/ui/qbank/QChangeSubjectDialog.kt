/*
 * Shows a bottom dialog that lists the subjects of a StudentSubjects and, when one is tapped,
 * passes it to a callback and closes. getInstance must be called first: it stores the data and the
 * callback in the companion, and each new dialog reads them from there. The dialog keeps its own
 * copy of the callback. At destroy it resets the companion's callback to a no-op, but only if it
 * is still the same one.
 */
package com.melsanor.kan_dian.ui.qbank

import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.StudentSubjects
import com.melsanor.weight.question.MaxRecyclerView

class QChangeSubjectDialog : BaseDialogHelper() {
    /**
     * Instance copy of the companion listener, so a later getInstance call does not change what
     * this dialog invokes.
     */
    private var boundListener: ((StudentSubjects.Subjects) -> Unit)? = null

    companion object {
        /**
         * Kept in the companion until an instance is created, which then keeps the listener
         * and clears it here at destroy; each getInstance call replaces both. A dialog restored
         * after the process was killed finds them unset and closes.
         */
        private lateinit var changeListener: (StudentSubjects.Subjects) -> Unit
        private lateinit var data: StudentSubjects
        /**
         * Both lateinit fields must be set; reading an unset one would throw
         * UninitializedPropertyAccessException.
         */
        private fun hasData(): Boolean = this::data.isInitialized && this::changeListener.isInitialized
        fun getInstance(
            data1: StudentSubjects,
            changeListener1: (StudentSubjects.Subjects) -> Unit
        ): QChangeSubjectDialog {
            QChangeSubjectDialog.data = data1
            QChangeSubjectDialog.changeListener = changeListener1
            return QChangeSubjectDialog().apply {
                setWidth(1f)
                setGravity(Gravity.BOTTOM)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_q_change_layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Closes without building the list when the companion state is unset.
        if (!hasData()) {
            dismiss()
            return
        }
        // Copies only when empty, so a second onActivityCreated keeps the first listener.
        if (boundListener == null) boundListener = changeListener
        val rv = view!!.findViewById<MaxRecyclerView>(R.id.rv_q_change)
        rv.layoutManager = LinearLayoutManager(rv.context)
        val adapter = object : BaseQuickAdapter<StudentSubjects.Subjects, BaseViewHolder>(
            R.layout.item_q_change_s_layout,
            data.list
        ) {
            override fun convert(helper: BaseViewHolder, item: StudentSubjects.Subjects) {
                helper.setText(R.id.tv_q_change_title, item.name)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            boundListener?.invoke(adapter.data[position])
            dismiss()
        }
        rv.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check resets only this dialog's own listener, leaving one set by a newer
        // getInstance call intact.
        if (boundListener != null && boundListener === changeListener) {
            changeListener = {}
        }
    }
}
