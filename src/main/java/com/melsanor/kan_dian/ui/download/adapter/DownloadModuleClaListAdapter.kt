/*
 * Lists downloaded files with course name, finish date and last play position. A tap goes to the
 * constructor callback, or, in edit mode, toggles the row's selection and reports it through
 * selectedHasListener. The DownloadManager methods switch edit mode and select or clear every row
 * with payload 0 notifications. deleteSelected removes checked items through one of two download
 * utilities, chosen by sourceType, then rebuilds the list from the unchecked rows through refresh.
 */
package com.melsanor.kan_dian.ui.download.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.databinding.ItemDownloadMudleClaList01Binding
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean
import com.melsanor.kan_dian.ui.download.iml.DownloadManager
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils
import com.melsanor.kan_dian.ui.download.iml.VideoDownLoadUtils
import com.melsanor.kan_dian.utils.DiffCallBack
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.TimeZone

class DownloadModuleClaListAdapter(private val itemClickListener:(data:MyAllFileDbBean)->Unit):
    RecyclerView.Adapter<DownloadModuleClaListAdapter.DownloadModuleClaListViewHolder>(),
    DownloadManager {

    class DownloadModuleClaListViewHolder(val binding:ItemDownloadMudleClaList01Binding) :RecyclerView.ViewHolder(binding.root)

    /**
     * refresh stores the passed beans themselves, so isChecked is written onto the same objects
     * the caller holds.
     */
    private val data = mutableListOf<MyAllFileDbBean>()

    private var edit = false

    var selectedHasListener : ((hasSelected:Boolean, selectedAll : Boolean) -> Unit)? = null

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DownloadModuleClaListViewHolder {
        return DownloadModuleClaListViewHolder(ItemDownloadMudleClaList01Binding.inflate(LayoutInflater.from(parent.context),parent, false))
    }


    override fun onBindViewHolder(holder: DownloadModuleClaListViewHolder, position: Int) {
        val item = data[position]
        // The tap handler is registered again on every bind and captures this bind's item and
        // position.
        RxBindingUtils.setViewClicks(holder.itemView, Consumer<Any> {
            if (edit) {
                item.isChecked = !item.isChecked
                // This adapter has no payload bind, so payload 0 still leads to the full bind
                // below.
                notifyItemChanged(position, 0)
                selectedHasListener?.let {
                    val hasSelected = data.any { it.isChecked == true }
                    val selectAll = data.all { it.isChecked == true }
                    it.invoke(hasSelected,selectAll)
                }
            } else {
                itemClickListener(item)
            }
        })
        holder.binding.checkbox.visibility = if (edit) View.VISIBLE else View.GONE
        holder.binding.checkbox.isChecked = item.isChecked
        holder.binding.mTvCourseName.text = item.courseName
        // The finish date uses the device's default zone, unlike the play position below.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        holder.binding.mTvDownLoadDate.text = simpleDateFormat.format(item.finishData)
        Log.i(javaClass.simpleName, "playPosition >>> ${item.playPosition}")
        // formatted in GMT, so the position reads as a duration in any time zone
        val simpleDateFormatPalyPosition = SimpleDateFormat("HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("GMT") }
        // A playPosition of 3,725,000 ms renders as "01:02:05"; HH wraps after 24 hours.
        holder.binding.mTvLastPlayPosition.text = "上次观看至${simpleDateFormatPalyPosition.format(item.playPosition)}"

    }

    /**
     * Replaces the contents and then redraws every row with notifyDataSetChanged.
     */
    fun refresh(data: List<MyAllFileDbBean>) {

        DiffUtil.calculateDiff(DiffCallBack(this.data, data))//计算差异
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()

    }

    override fun enterEdit() {
        edit = true
        // Entering edit clears all checks, so every selection session starts empty; exitEdit
        // leaves them set.
        data.forEach { it.isChecked = false }
        notifyDataSetChanged()
    }

    override fun exitEdit() {
        edit = false
        notifyDataSetChanged()
    }

    override fun selectAll() {
        // Each row is notified separately with payload 0.
        data.forEachIndexed { index, courseEntity ->
            data[index].isChecked = true
            notifyItemChanged(index, 0)
        }
        selectedHasListener?.invoke(true,true)
    }

    override fun unSelectAll() {
        data.forEachIndexed { index, courseEntity ->
            data[index].isChecked = false
            notifyItemChanged(index, 0)
        }
        selectedHasListener?.invoke(false,false)

    }

    override fun deleteSelected() {
        if (data.isNotEmpty()) {
            // Collects the unchecked rows, which become the new list.
            var dataTemp = mutableListOf<MyAllFileDbBean>()
            for (index in 0 until data.size) {
                if (data[index].isChecked) {
                    // sourceType 3 deletes through HtVideoDownLoadUtils keyed by tfCourseId; every
                    // other type deletes through VideoDownLoadUtils keyed by id.
                    if (data[index].sourceType == 3) {
                        HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance()
                            .deleteDownload(data[index].tfCourseId.toString())
                    } else {
                        VideoDownLoadUtils.getInstance().deleteDownload(data[index].id.toLong().toString())
                    }
                } else {
                    dataTemp.add(data[index])
                }
            }
            // Cleared before refresh so the redraw hides the checkboxes; when the list is empty,
            // edit mode stays on.
            edit = false
            refresh(dataTemp)
        }
    }


}
