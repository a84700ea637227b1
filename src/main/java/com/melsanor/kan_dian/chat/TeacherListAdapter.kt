package com.melsanor.kan_dian.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.databinding.ItemTeacherList01Binding
import com.melsanor.kan_dian.utils.DiffCallBack
import com.melsanor.kan_dian.entity.TeacherListEntity
import io.reactivex.functions.Consumer
import java.util.Collections

class TeacherListAdapter(private val itemClickListener: (TeacherListEntity, position: Int) -> Unit) :
        RecyclerView.Adapter<TeacherListAdapter.TeacherListViewHolder>() {


    val data = mutableListOf<TeacherListEntity>()

    override fun getItemCount(): Int {
        return data.size
    }

    fun refresh(data: MutableList<TeacherListEntity>) {
        // Sorts the caller's list in place, newest last message first. A missing conversation or
        // message counts as timestamp 0 and goes to the end.
        Collections.sort(data) { o1, o2 ->
            (o2.conversationInfo?.lastMessage?.timestamp ?: 0L).compareTo(o1.conversationInfo?.lastMessage?.timestamp
                            ?: 0L)
        }

        // The diff must be computed while this.data still holds the old rows, before it is cleared
        // below.
        val diffCallback = DiffCallBack(this.data, data)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        this.data.clear()
        this.data.addAll(data)
        diffResult.dispatchUpdatesTo(this)
    }

    fun sort() {
        val list = mutableListOf<TeacherListEntity>()
        // Copies first because refresh clears this.data before adding the new list. Passing
        // this.data itself would leave it empty.
        list.addAll(data)

        refresh(list)
    }


    class TeacherListViewHolder(val dataBinding: ItemTeacherList01Binding) : RecyclerView.ViewHolder(dataBinding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeacherListViewHolder {
        val dataBinding = ItemTeacherList01Binding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TeacherListViewHolder(dataBinding)
    }

    override fun onBindViewHolder(holder: TeacherListViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // Empty payloads mean a full rebind.
            onBindViewHolder(holder, position)
        } else {

            val item = data[position]

            if (payloads.isNotEmpty()) {
                // Only the first payload is read. 0 refreshes just the unread badge, 1 refreshes
                // just the name and signature, and other values change nothing.
                when (payloads[0] as Int) {
                    0 -> {
                        val noReadMsgCount = item?.conversationInfo?.unreadCount ?: 0

                        holder.dataBinding.mTvNoReadMsgCount.isVisible = noReadMsgCount > 0
                        holder.dataBinding.mTvNoReadMsgCount.text = if (noReadMsgCount > 99) "99+" else "$noReadMsgCount"
                    }
                    1 -> {
                        if (item != null) {

                            val info = item.info
                            if (info != null) {

                                holder.dataBinding.mTvTeacherName.text = info.nickName

                                holder.dataBinding.mTvSku.text = info.selfSignature

                            }

                        }
                    }


                }
            }


        }
    }


    override fun onBindViewHolder(holder: TeacherListViewHolder, position: Int) {


        val item = data[position]


        RxBindingUtils.setViewClicks(holder.itemView, Consumer<Any> {
            // The position is captured at bind time and is passed to the listener as it was then.
            itemClickListener(item, position)
        })

        if (item != null) {

            val info = item.info
            if (info != null) {

                holder.dataBinding.mTvTeacherName.text = info.nickName

                holder.dataBinding.mTvSku.text = info.selfSignature

            }

        }
        val noReadMsgCount = item?.conversationInfo?.unreadCount ?: 0

        // A count of 0 hides the badge. Counts above 99 show "99+".
        holder.dataBinding.mTvNoReadMsgCount.isVisible = noReadMsgCount > 0
        holder.dataBinding.mTvNoReadMsgCount.text = if (noReadMsgCount > 99) "99+" else "$noReadMsgCount"


    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


}
