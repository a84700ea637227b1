/*
 * Renders LikeErrorCursorEntity rows whose count label depends on type. refresh swaps in a new
 * list and notifies the RecyclerView through a DiffUtil result. Each bound row sends its answer
 * button to the constructor callback and its analysis button to the answer-list screen for that
 * row's treeId.
 */
package com.melsanor.kan_dian.ui.likeerrorlist

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.comm_core.base.BaseViewImpl
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.databinding.ItemLikeErrorQuestion01Binding
import com.melsanor.kan_dian.entity.LikeErrorCursorEntity
import com.melsanor.kan_dian.utils.DiffCallBack

class LikeErrorQuestionListAdapter(val type:Int = 2,var callBack:(Any)->Unit):
    RecyclerView.Adapter<LikeErrorQuestionListAdapter.LikeErrorQuestionListViewHolder>() {

    val data = mutableListOf<LikeErrorCursorEntity>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LikeErrorQuestionListViewHolder =
        ItemLikeErrorQuestion01Binding.inflate(LayoutInflater.from(parent.context), parent, false)
            .let { LikeErrorQuestionListViewHolder(it) }

    class LikeErrorQuestionListViewHolder(var binding:ItemLikeErrorQuestion01Binding):RecyclerView.ViewHolder(binding.root)

    /**
     * calculateDiff finishes while data still holds the old rows. Only then is data replaced and
     * the result dispatched, so the notifications match the new size that getItemCount reports.
     */
    fun refresh(cdata:List<LikeErrorCursorEntity>){
        DiffCallBack(data,cdata).apply {
            DiffUtil.calculateDiff(this).also {
                data.clear()
                data.addAll(cdata)
                it.dispatchUpdatesTo(this@LikeErrorQuestionListAdapter)
            }
        }
    }

    override fun onBindViewHolder(holder: LikeErrorQuestionListViewHolder, position: Int) {
        // This local shadows the field with the row's item. Listeners are set again on each bind,
        // so a recycled view acts on its current item.
        val data = data[position]
        holder.binding.apply {
            //错题数
            mTvQuestionNum.text = if (type == 1){ "错题数：${data.questionNum}" }else{ "共${data.questionNum}题" }
            //标题
            mTvTitle.text = data.name
            //去答题
            RxBindingUtils.setOnClickListener(mTvToAnswer, BaseViewImpl.OnClickListener {
                callBack.invoke(data)
            })
            //查看解析
            RxBindingUtils.setOnClickListener(mTvOpenAnswer, BaseViewImpl.OnClickListener {
                enterLikeErrorQuestionAnswerListAct(holder.itemView.context, type,data.treeId)
            })
        }
    }

    override fun getItemCount(): Int = data.size

}
