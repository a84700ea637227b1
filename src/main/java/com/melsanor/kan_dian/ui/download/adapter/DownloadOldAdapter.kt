/*
 * Shows a list of download records in a RecyclerView, one row per MyAllFileDbBean with a name,
 * size in MB, progress bar, state label and a checkbox. The data list is the single source that
 * both full and partial binds read. In edit mode a row tap toggles its check and reports selection
 * through selectedHasListener. Outside edit mode a tap asks VideoDownLoadUtils to change that
 * download's state. Its progress callbacks come back through updateProcess, which patches or
 * removes rows and redraws them with a partial-bind payload.
 */
package com.melsanor.kan_dian.ui.download.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.kan_dian.databinding.LayoutItemProgressBinding
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean
import com.melsanor.kan_dian.ui.download.iml.ReDownloadManager
import com.melsanor.kan_dian.ui.download.iml.VideoDownLoadUtils
import com.melsanor.kan_dian.utils.DiffCallBack

class DownloadOldAdapter : RecyclerView.Adapter<DownloadOldAdapter.DownloadViewHolder>(), ReDownloadManager {
    /**
     * Controls checkbox visibility in every full bind and decides whether taps select rows or
     * control downloads.
     */
    private var edit = false
    val data: MutableList<MyAllFileDbBean> = ArrayList()

    //下载全部完成
    var downloadFinishListener: ((isShow: Boolean) -> Unit)? = null

    //是否有选中
    var selectedHasListener: ((isHas: Boolean, isSelectedAll: Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        return DownloadViewHolder(LayoutItemProgressBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }


    /**
     * Payload 0 redraws only the checkbox and payload 1 only the state label and progress. An
     * empty payload list falls back to a full bind, and only the first payload is read.
     */
    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)

        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val bean = data[position]
            when (payloads[0]) {
                0 ->holder.binding.checkbox.isChecked=bean.isChecked

                1 -> {
                    updateDownLoadState(holder, bean.downloadState)
                    holder.binding.progressBar.setProgress(bean.downloadPosition.toInt())
                }
            }
        }
    }

    /**
     * All rows are rebound rather than patched because checkbox visibility is set only in a full
     * bind.
     */
    override fun enterEdit() {
        this.edit = true
        data.forEach { it.isChecked = false }
        notifyDataSetChanged()
    }

    override fun exitEdit() {
        this.edit = false
        data.forEach { it.isChecked = false }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {

        val bean = data[position]
        holder.binding.run {
            name.text = bean.courseName
            fileSize.text = "${(bean.totalSize / 1024 / 1024)}MB"
            checkbox.visibility = if (edit) View.VISIBLE else View.GONE
            progressBar.setProgress(bean.downloadPosition.toInt())
            checkbox.isChecked = bean.isChecked

            updateDownLoadState(holder, bean.downloadState)
        }

        // The listener captures the bound position and bean, so notifyItemChanged targets the row
        // index at bind time.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (edit) {
                    bean.isChecked = !bean.isChecked
                    notifyItemChanged(position, 0)

                    selectedHasListener?.apply {
                        var isHas = false
                        var isSelectedAll = true
                        // Every row is scanned again after each toggle. With two rows and one
                        // checked, the listener gets (true, false).
                        data.forEach {
                            if (it.isChecked) {
                                isHas = true
                            } else {
                                isSelectedAll = false
                            }
                        }

                        selectedHasListener?.invoke(isHas, isSelectedAll)
                    }
                } else {
                    val videoDownLoadUtils = VideoDownLoadUtils.getInstance()
                    // The callback patches the row by this bean's id and ignores the key argument.
                    videoDownLoadUtils.changeDownloadState(bean) { key, state, process ->
                        updateProcess(bean.id.toString(), state, process)
                    }
                }
            }
        })
    }


    /**
     * 更新下载状态
     */
    @Synchronized
    private fun updateDownLoadState(holder: DownloadViewHolder, state: Int) {
        // Maps the integer state code to the label text; any unlisted code gets the same label as
        // 16.
        val text = when (state) {
            16 -> {
                "下载错误"
            }
            8 -> {
                "暂停下载"
            }
            0 -> {
                "等待中"
            }
            4 -> {
                " 正在下载"
            }
            1 -> {
                "连接中"
            }
            2 -> {
                "连接错误"
            }
            32 -> {
                // The completed state also forces the bar to full, whatever downloadPosition
                // holds.
                holder.binding.progressBar.setProgress(100)
                "下载完成"
            }
            else -> {
                "下载错误"
            }
        }
        holder.binding.speed.text = text

    }


    override fun getItemId(position: Int) = position.toLong()

    override fun getItemCount(): Int {
        return data.size
    }

    class DownloadViewHolder(val binding: LayoutItemProgressBinding) : RecyclerView.ViewHolder(binding.root)


    /**
     * 更新进度
     */
    @Synchronized
    fun updateProcess(liveId: String, state: Int, position: Int) {

        Log.i("DownloadAdapter", "liveId = $liveId state = $state position = $position")
        if (state != 4) Log.i("DownloadAdapter", "liveId = $liveId state = $state position = $position")

        /**
         * While editing, progress events are dropped entirely, so state and position are not
         * stored and rows keep their old values.
         */
        if (edit) return

        if (state == 32) {
            // 下载完成：移除对应条目
            for (i in data.size - 1 downTo 0) {
                val bean = data[i]
                if (bean.id.toString() == liveId) {
                    data.removeAt(i)
                    notifyItemRemoved(i)
                }
            }
            // The finish listener fires only when a completion empties the list.
            if (itemCount == 0) downloadFinishListener?.invoke(true)
        } else {

            for (i in 0 until data.size) {
                val bean = data[i]
                if (bean.id.toString() == liveId) {
                    bean.downloadState = state
                    // A position of -1 keeps the previous progress and only updates the state.
                    if (position != -1) bean.downloadPosition = position.toLong()
                    notifyItemChanged(i, 1)
                }
            }
        }

    }

    @Synchronized
    fun refresh(data: List<MyAllFileDbBean>) {
        // The diff must be computed before clear(), because clear() empties the same list passed
        // as the old side.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(DiffCallBack(this.data, data))
        this.data.clear()
        this.data.addAll(data)
        diffResult.dispatchUpdatesTo(this)
    }


    /**
     * Each row gets payload 0, so only checkboxes redraw, and the listener is told everything is
     * selected without a rescan.
     */
    override fun selectAll() {
        data.forEachIndexed { index, myAllFileDbBean ->
            myAllFileDbBean.isChecked = true
            notifyItemChanged(index, 0)
        }

        selectedHasListener?.invoke(true, true)
    }

    override fun unSelectAll() {
        data.forEachIndexed { index, myAllFileDbBean ->
            myAllFileDbBean.isChecked = false
            notifyItemChanged(index, 0)
        }

        selectedHasListener?.invoke(false, false)
    }


    override fun deleteSelected() {
        if (data.isNullOrEmpty()) return
        // Iterates backwards for the same index reason as the completion removal. Each checked
        // row's download is deleted by id before the row is dropped.
        for (i in data.size - 1 downTo 0) {
            val bean = data[i]
            if (bean.isChecked) {
                val videoDownLoadUtils = VideoDownLoadUtils.getInstance()
                videoDownLoadUtils.deleteDownload(bean.id.toString())
                data.removeAt(i)
                notifyItemRemoved(i)
            }
        }
        edit = false
    }

    override fun pauseAll() {
        if (!data.isNullOrEmpty()) {
            // Only asks for each download to pause; row labels are not changed here.
            for (i in 0 until data.size) {
                val bean = data[i]
                val videoDownLoadUtils = VideoDownLoadUtils.getInstance()
                videoDownLoadUtils.pauseDownload(bean.id.toString())
            }
        }
    }

    override fun startAll() {
        if (!data.isNullOrEmpty()) {
            for (i in 0 until data.size) {
                val bean = data[i]
                // Each row is shown as state 0 before its download starts. Its later callbacks are
                // keyed by whatever key VideoDownLoadUtils reports.
                bean.downloadState= 0
                notifyItemChanged(i,1)
                val videoDownLoadUtils = VideoDownLoadUtils.getInstance()
                videoDownLoadUtils.startDownLoad(
                    bean
                ) { key, state, process ->
                    updateProcess(key, state, process)
                }
            }
        }
    }


}
