/*
 * Binds Question items into rows for the error or favourites list. Each row shows the
 * question-type header, short title, answer and wrong counts, and add time. Tapping a row opens
 * WebViewActivity on an H5 page whose url carries session, student and user ids, the list type,
 * the row's tree id and its 1-based index. refresh replaces the whole list and redraws every row.
 */
package com.melsanor.kan_dian.ui.likeerrorlist

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melsanor.comm_core.base.BaseViewImpl
import com.melsanor.comm_core.helper.DevelopHelper
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.comm_core.web.WebViewActivity
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.KanDianApp
import com.melsanor.kan_dian.databinding.ItemLikeErrorQuestionAnswer01Binding
import com.melsanor.kan_dian.entity.Question

class LikeErrorQuestionAnswerListAdapter(
    /**
     * 列表类型
     * 1  错题
     * 2  收藏
     */
    val type: Int = 2
) :
    RecyclerView.Adapter<LikeErrorQuestionAnswerListAdapter.LikeErrorQuestionAnswerListViewHolder>() {


    /**
     * The adapter keeps this one list instance. refresh clears and refills it instead of replacing
     * the reference.
     */
    val data = mutableListOf<Question>()


    inner class LikeErrorQuestionAnswerListViewHolder(val binding: ItemLikeErrorQuestionAnswer01Binding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // Set once per holder, so every recycled row keeps the same cap of 250.
            binding.mWebViewTitle.setMaxHeight(250)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikeErrorQuestionAnswerListViewHolder {
        return LikeErrorQuestionAnswerListViewHolder(
            ItemLikeErrorQuestionAnswer01Binding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: LikeErrorQuestionAnswerListViewHolder, position: Int) {
        holder.binding.mImgQuestionType.setText(QuestionType.valueOf(data[position].questionType).headerTitle)
        holder.binding.mWebViewTitle.setText(data[position].shortTitle)
        // Null counts show as 0. For example, answerNum 3 and wrongNum null reads 本题作答3次，答错0次.
        holder.binding.mTvQuestionNum.setText("本题作答${data[position].answerNum?:0}次，答错${data[position].wrongNum?:0}次")
        holder.binding.mTvDate.setText(data[position].addTime)
        // The listener captures position at bind time, so a tap uses the index and data the row
        // had when it was last bound.
        RxBindingUtils.setOnClickListener(holder.itemView, BaseViewImpl.OnClickListener {
            // activeQuestionIndex is 1-based, so the third row (position 2) sends 3. tiType
            // carries the adapter's list type, and mode is always 1.
            var url = DevelopHelper.getH5BaseUrl()+"kandianTextAllTwo.html?sessionKey=" +
                    LoginUserInfoHelper.getUserInfo().sessionKey + "&stuId=" +
                    KanDianApp.stuId + "&userId=" +
                    LoginUserInfoHelper.getUserInfo().userId +
                    "&pageType=view&type=kandianyun" +
                    "&tiType=$type" + "&mode=1&treeId=" +data[position].treeId +
                    "&activeQuestionIndex=" + (position + 1)
            val intent = Intent(holder.itemView.context, WebViewActivity::class.java).apply {
                    // Type 2 titles the page 收藏练习 and any other value 错题练习.
                    putExtra("title", if (this@LikeErrorQuestionAnswerListAdapter.type == 2) "收藏练习" else "错题练习")
                    putExtra("url", url)
                }

                holder.itemView.context.startActivity(intent)
            })
    }

    fun refresh(data: List<Question>) {
        this.data.clear()
        this.data.addAll(data)
        // Notifies for the whole data set, so every visible row rebinds even when only some items
        // changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

}
