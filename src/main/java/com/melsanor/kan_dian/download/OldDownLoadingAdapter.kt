/*
 * RecyclerView adapter for Aria download tasks, with one row per AbsEntity showing a state icon, a
 * 1-based row number and the file name read from the entity's str JSON. mPositions maps each task
 * key to its row; it is built in init, extended by addDownloadEntity and rebuilt when a task is
 * removed. updateState and setProgress find rows through this map and replace the entity in mData
 * before notifying. Tapping a row restarts that task through DownLoadManager when a network is
 * available.
 */
package com.melsanor.kan_dian.download

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.download.DownloadGroupEntity
import com.arialyy.aria.core.common.AbsEntity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R

import java.util.concurrent.ConcurrentHashMap

/**
 *
 * 任务列表的适配器
 *
 */
class OldDownLoadingAdapter(context: Context, data: List<AbsEntity>, dialog: DownLoadBottomDialog1) : AbsRVAdapter<AbsEntity, OldDownLoadingAdapter.SimpleHolder>(context, data) {
    /**
     * Maps a task key to its row index and must follow mData order, or updates land on the wrong
     * row; entities of other types all get the key "".
     */
    private val mPositions = ConcurrentHashMap<String, Int>()
    var mDailog = dialog
    init {
        var i = 0
        for (entity in data) {
            mPositions[getKey(entity)] = i
            i++
        }
    }

    private fun getKey(entity: AbsEntity): String {
        var key = ""
        if (entity is DownloadEntity) {
            key = entity.url
        } else if (entity is DownloadGroupEntity) {
            key = entity.groupHash
        }
        return key
    }

    override fun getViewHolder(convertView: View, viewType: Int): SimpleHolder {
        return SimpleHolder(convertView)
    }

    override fun setLayoutId(type: Int): Int {
        return R.layout.layout_item_download_state
    }

    /**
     * 添加一个DownloadEntity
     */
    fun addDownloadEntity(entity: DownloadEntity) {
        mData.add(entity)
        // The new row's index is the number of keys before insertion, so with three tasks tracked
        // it gets 3, its place at the end of mData as long as keys are unique.
        mPositions[entity.url] = mPositions.size
    }

    /**
     * Returns 1 for a single download, 2 for a group and -1 otherwise; setLayoutId gives every
     * type the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        val entity = mData[position]
        return if (entity is DownloadEntity) {
            1
        } else if (entity is DownloadGroupEntity) {
            2
        } else {
            -1
        }
    }

    @Synchronized
    fun updateState(entity: AbsEntity) {
        // state 7: task cancelled, remove it and rebuild the positions
        if (entity.state == 7){
            // Removing a row shifts every later row up by one, so all positions are recomputed and
            // the whole list is redrawn.
            mData.remove(entity)
            mPositions.clear()
            var i = 0
            for (entity in mData) {
                mPositions[getKey(entity)] = i
                i++
            }
            notifyDataSetChanged()
        }else {
            // Any other state replaces the row in place; an unknown key (-1) or an index past the
            // end of mData is ignored.
            val pos = indexItem(getKey(entity))
            if (pos != -1 && pos < mData.size) {
                mData[pos] = entity
                notifyItemChanged(pos)
            }
        }

    }

    @Synchronized
    private fun indexItem(url: String): Int {
        var position = -1
        for (s in mPositions.keys) {
            if (s == url) {
                position = mPositions[s]!!
                break
            }
        }
        return position
    }

    @Synchronized
    fun setProgress(entity: AbsEntity) {
        // Looks the row up by entity.key, not getKey, and passes the entity as the payload so the
        // payload overload of bindData receives it.
        val pos = indexItem(entity.key)
        if (pos != -1 && pos < mData.size) {
            mData[pos] = entity
            notifyItemChanged(pos, entity)
        }
    }

    override fun bindData(holder: SimpleHolder, position: Int, item: AbsEntity) {
        handleProgress(holder, item)
    }

    override fun bindData(holder: SimpleHolder, position: Int, item: AbsEntity, payloads: List<Any?>) {
        // The first payload is the entity that setProgress passed to notifyItemChanged.
        updateSpeed(holder, payloads[0] as AbsEntity)
    }

    private fun updateSpeed(holder: SimpleHolder, state: AbsEntity) {
        state.fileSize
        state.currentProgress
    }


    private fun handleProgress(holder: SimpleHolder, downloadEntity: AbsEntity?) {
        // The cast means every row bound here must be a DownloadEntity; a group entity would throw
        // ClassCastException.
        val state = downloadEntity as DownloadEntity
        // Aria task states: -1 other, 0 fail, 1 complete, 2 stop, 3 wait, 4 running, 5 pre, 6 post pre
        if (state.state == 3){
            holder.iv_load_state.setImageResource(R.mipmap.ic_download_wait)
        }else if (state.state == 4 ){
            holder.iv_load_state.setImageResource(R.mipmap.ic_download_run)
        }else if (state.state == 0 || state.state == -1){
            holder.iv_load_state.setImageResource(R.mipmap.ic_download_error)
        }else if (state.state == 2 ){
            holder.iv_load_state.setImageResource(R.mipmap.ic_download_pause)
        }else if (state.state == 6 || state.state == 5 ){
            holder.iv_load_state.setImageResource(R.mipmap.ic_download_loading)
        }else if (state.state == 1 ){
            holder.iv_load_state.setImageResource(R.mipmap.ic_download_finish)
        }
        // The file name comes from the SingleFileBean stored as JSON in the entity's str field.
        val apkInfo = GsonUtils.fromJson<SingleFileBean>(state.str, SingleFileBean::class.java)
        holder.tv_position.text = (holder.adapterPosition + 1).toString()
        holder.tv_file_name.text = apkInfo.fileName
        holder.itemView.setOnClickListener {
            // Without a network a toast is shown and the task is not restarted.
            if (!CommonUtils.hasNetWorkConection()){
                ToastUtils.showShort(R.string.str_no_net_prompts)
                return@setOnClickListener
            }
            DownLoadManager.instance.startTask(context,apkInfo,{
            })

            // Every row is redrawn after the restart is requested.
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up the three views once per holder so binding does not repeat findViewById.
     */
    inner class SimpleHolder : AbsHolder {
        var tv_position: TextView
        var tv_file_name: TextView
        var iv_load_state: ImageView

        constructor(itemView: View) : super(itemView) {
            tv_position = itemView.findViewById(R.id.tv_position)
            tv_file_name = itemView.findViewById(R.id.tv_file_name)
            iv_load_state = itemView.findViewById(R.id.iv_load_state)
        }

    }
}
