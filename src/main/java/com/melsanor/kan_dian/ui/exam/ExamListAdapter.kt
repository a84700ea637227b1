/*
 * Binds exams to rows that show a capped day count, the title led by an attended or not-attended
 * icon, and the end time. The activity fills data through refresh or loadMore and also reads it
 * directly. A row tap reports its position and exam, then opens the details screen.
 */
package com.melsanor.kan_dian.ui.exam

import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.Exam

class ExamListAdapter(var itemClickListener:((Int,Exam) -> Unit)? = null): RecyclerView.Adapter<ExamListAdapter.ExamListViewHolder>() {

    /**
     * Backing list, public so the activity can check whether it is empty and set isAttend in
     * place.
     */
    val data = ArrayList<Exam>()

    fun refresh(list:List<Exam>?){
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun loadMore(list:List<Exam>?){
        // A null page is ignored with no redraw, whereas refresh treats null as an empty list.
        list?.let {
            data.addAll(it)
            notifyDataSetChanged()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_exam_list_01,parent,false)
        return ExamListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExamListViewHolder, position: Int) {
        val pd = data[position]
        // A null leftDays shows 0, and values above 999 are clamped; for example, 1200 shows 999.
        holder.mTvCountDown.text = (if ((pd.leftDays ?: 0) > 999) 999 else (pd.leftDays ?: 0)).toString()
        holder.mTvExamName.text = pd.title
        val rightImg  = holder.itemView.context.resources.getDrawable(if(pd.isAttend == 1) R.mipmap.ic_exam_join else R.mipmap.ic_exam_no_join,null).apply {
            setBounds(0,0,minimumWidth,minimumHeight)
        }
        val span = ImageSpan(rightImg)
        val spanBuilder = SpannableStringBuilder(" ${pd.title}").setSpan(span,0,1,Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // When the title is non-null, SpanUtils replaces the plain title set above with the icon
        // (chosen by isAttend == 1) followed by the title. A null title keeps the plain text.
        pd.title?.let {
            SpanUtils.with(holder.mTvExamName)
                .setVerticalAlign(ImageSpan.ALIGN_CENTER)
                .appendImage(if(pd.isAttend == 1) R.mipmap.ic_exam_join else R.mipmap.ic_exam_no_join)
                .append(it)
                .create()
        }
        holder.mJoinInDate.text = "结束时间："+ pd.endTime
        holder.itemView.setOnClickListener{
            // The callback runs before the details screen opens, so the activity records
            // checkPosition first. The position used is the one captured when the row was bound.
            itemClickListener?.invoke(position,pd)
            ExamDetailsActivity.openExamAct(holder.itemView.context as Activity,pd)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ExamListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val mTvCountDown = itemView.findViewById<TextView>(R.id.mTvCountDown)
        val mTvExamName = itemView.findViewById<TextView>(R.id.mTvExamName)
        val mJoinInDate = itemView.findViewById<TextView>(R.id.mJoinInDate)
    }
}
