/*
 * Shows the downloads still in progress in a RecyclerView. Each DownloadInfoMode is wrapped in a
 * DownloadEntity that carries a checked flag. refresh replaces the whole list and dispatches a
 * DiffUtil result. updateProcess applies live progress by id with payload 1 and drops finished
 * items, then fires downloadFinishListener when nothing is left. The edit flag decides whether a
 * row tap toggles the download through the shared utility or toggles the row's selection, which is
 * reported through selectedHasListener. Bulk selection and deletion come from the
 * ReDownloadManager methods.
 */
package com.melsanor.kan_dian.ui.download.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.kan_dian.databinding.LayoutItemProgressBinding
import com.melsanor.kan_dian.entity.DownloadEntity
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils
import com.melsanor.kan_dian.ui.download.iml.ReDownloadManager
import com.melsanor.kan_dian.utils.DiffCallBack
import com.zalrerex.sdk.offline.mode.DownloadInfoMode

class DownloadAdapter : RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>(),
    ReDownloadManager {

    class DownloadViewHolder(val binding:LayoutItemProgressBinding):RecyclerView.ViewHolder(binding.root)

    /**
     * Rows in display order; each entity's isCheck is that row's selection and survives rebinds
     * until exitEdit or refresh resets it.
     */
    private val data = mutableListOf<DownloadEntity>()

    /**
     * When true, checkboxes are visible, taps select rows, and updateProcess ignores incoming
     * progress.
     */
    private var edit = false

    var selectedHasListener : ((hasSelected:Boolean, selectedAll : Boolean) -> Unit)? = null
    /**
     * Invoked with true by updateProcess whenever the list is empty after it runs.
     */
    var downloadFinishListener:((finish:Boolean) -> Unit)? = null

    /**
     * Ids are positions, so an id names a slot rather than a particular download.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemCount(): Int  = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        return DownloadViewHolder(LayoutItemProgressBinding.inflate(LayoutInflater.from(parent.context),parent, false))
    }

    override fun onBindViewHolder(
        holder: DownloadViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()){
            onBindViewHolder(holder, position)
        }else{
            // Partial rebind: payload 0 touches only the checkbox, payload 1 only the state label
            // and bar, leaving name and size untouched.
            val entity = data[position]
            // payload 0: check state only, payload 1: download progress
            when(payloads[0]){
                0 ->{
                    holder.binding.checkbox.isChecked = entity.isCheck
                }
                1 ->{
                    updateDownLoadState(holder,entity.infoMode.state)
                    // Integer percent, floored: finishSize 30 of totalSize 120 gives 3000 / 120 =
                    // 25.
                    holder.binding.progressBar.progress =
                        (entity.infoMode.finishSize * 100 / entity.infoMode.totalSize).toInt()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        val item = data[position]
        holder.binding.name.text = item.infoMode.title
        // Whole mebibytes by integer division: 5,242,880 bytes shows "5MB", and anything under
        // 1,048,576 bytes shows "0MB".
        holder.binding.fileSize.text = "${item.infoMode.totalSize/(1024*1024)}MB"
        holder.binding.checkbox.visibility = if (edit) View.VISIBLE else View.GONE
        holder.binding.progressBar.progress =
            (item.infoMode.finishSize * 100 / item.infoMode.totalSize).toInt()
        holder.binding.checkbox.isChecked = item.isCheck

        updateDownLoadState(holder,item.infoMode.state)

        holder.itemView.setOnClickListener {
            if (edit) {
                item.isCheck = !item.isCheck
                // Payload 0 makes the payload bind refresh only the checkbox.
                notifyItemChanged(position, 0)
                selectedHasListener?.let {
                    // Both flags are computed over the whole list after the toggle, not just this
                    // row.
                    val hasSelected = data.any { it.isCheck == true }
                    val selectAll = data.all { it.isCheck == true }
                    it.invoke(hasSelected,selectAll)
                }
            } else {
                HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().changeDownloadState(item.infoMode)
            }
        }
    }

    override fun enterEdit() {
        edit = true
        notifyDataSetChanged()
    }

    override fun exitEdit() {
        edit = false
        data.forEach { it.isCheck = false }
        notifyDataSetChanged()
    }

    /**
     * Maps states 1 to 5 to labels; any other state gets the same label as 4, and state 5 also
     * forces the bar to 100.
     */
    @Synchronized
    private fun updateDownLoadState(holder: DownloadViewHolder, state:Int){
        holder.binding.speed.text = when(state){
            1 ->  {
                " 正在下载"
            }
            2 ->  {
                "暂停下载"
            }
            3 ->  {
                "等待中"
            }
            4 ->  {
                "下载错误"
            }
            5 ->  {
                holder.binding.progressBar.progress = 100
                "下载完成"
            }
            else -> {
                "下载错误"
            }
        }
    }

    @Synchronized
    fun updateProcess(infoMode:DownloadInfoMode){
        // While editing, updates are dropped entirely, so no row changes or disappears under a
        // selection.
        if (edit)return
        // Walks backwards so removeAt does not shift indexes still to be visited; every entry with
        // a matching id is handled.
        for (index in data.size-1 downTo 0){
            if (data[index].infoMode.id == infoMode.id){
                // finished downloads leave this list
                if (infoMode.state == 5){
                    data.removeAt(index)
                    notifyItemRemoved(index)
                    // Removed rows skip the field copy below.
                    continue
                }
                data[index].infoMode.state = infoMode.state
                data[index].infoMode.finishSize = infoMode.finishSize
                notifyItemChanged(index,1)
            }
        }
        // Fires after any call that leaves the list empty, including one where nothing matched.
        if (itemCount == 0) downloadFinishListener?.invoke(true)
    }

    @Synchronized
    fun refresh(data:List<DownloadInfoMode>){
        // The diff compares the old entities with the new list, so it must run before the clear
        // below.
        val result = DiffUtil.calculateDiff(DiffCallBack(this.data, data))//计算差异
        this.data.clear()
        data.forEach {
            // New entities start unchecked, so any selection is lost on refresh.
            this.data.add(DownloadEntity(it, false))
        }
        result.dispatchUpdatesTo(this)//更新适配器
    }

    override fun selectAll() {
        data.forEach {
            it.isCheck = true
        }
        notifyDataSetChanged()
        // Reports (true, true) even when the list is empty.
        selectedHasListener?.invoke(true,true)
    }

    override fun unSelectAll() {
        data.forEach {
            it.isCheck = false
        }
        notifyDataSetChanged()
        selectedHasListener?.invoke(false,false)
    }

    override fun deleteSelected() {
        if (data.isNotEmpty()){
            // Backwards for the same index-shifting reason as updateProcess; each checked download
            // is deleted by its id string, then its row is removed.
            for (index in data.size-1 downTo 0){
                if (data[index].isCheck){
                    HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance()
                        .deleteDownload(data[index].infoMode.id.toString())
                    data.removeAt(index)
                    notifyItemRemoved(index)
                }
            }

            // Leaves edit mode without notifyDataSetChanged; only the removals above are sent to
            // the view.
            edit = false
        }
    }

    override fun pauseAll() {
        // Both bulk actions go straight to the shared utility; the list changes only when later
        // updates arrive through updateProcess.
        HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().pauseAllTask()
    }

    override fun startAll() {
        HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().startAllTask()
    }


}
