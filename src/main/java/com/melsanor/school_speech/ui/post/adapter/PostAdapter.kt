/*
 * Shows the images chosen for a new post, plus one add tile after them while fewer than selectMax
 * (9) are chosen. Positions below list.size are pictures, and position list.size is the add tile.
 * The add tile opens the gallery picker for the slots still free, with request code 188. The
 * delete button removes the entry from the shared list, updates the rows and calls block. Tapping
 * a picture opens a preview of the whole list at that index.
 */
package com.melsanor.school_speech.ui.post.adapter

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.ui.community.PostHelper
import com.xueh.picselect.lib.PicSelector
import com.xueh.picselect.lib.config.PicMimeType
import com.xueh.picselect.lib.engine.GlideEngine
import com.xueh.picselect.lib.entity.LocalMedia

class PostAdapter(
        var list: MutableList<LocalMedia>,
        var block: () -> Unit
) : BaseItemDraggableAdapter<LocalMedia, BaseViewHolder>(R.layout.item_create_post_layout, list) {
    /**
     * Private setters leave these values readable but not changeable from outside, so they act as
     * view-type constants.
     */
    companion object {
        var TYPE_CAMERA = 1
            private set
        var TYPE_PICTURE = 2
            private set
    }

    val selectMax = 9

    /**
     * The data comes from list at adapterPosition, not from item, because the add tile has no list
     * entry. For example, 3 images give positions 0–2 as pictures and 3 as the tile.
     */
    override fun convert(helper: BaseViewHolder, item: LocalMedia?) {
        val size = list.size
        val pic = helper.getView<ImageView>(R.id.iv_create_comm_pic)
        val delBtn = helper.getView<ImageView>(R.id.iv_create_comm_del)
        val itemViewType = getItemViewType(helper.adapterPosition)
        if (itemViewType == TYPE_CAMERA) {
            pic.setImageResource(R.drawable.ic_post_add)
            pic.setOnClickListener {
                PicSelector.create(ActivityUtils.getTopActivity())
                        .openGallery(PicMimeType.ofImage())
                        .maxSelectNum(selectMax - list.size)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .compress(true)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .selectionMode(2) //多选
                        .forResult(188)
            }
            delBtn.visibility = View.INVISIBLE
        } else {
            delBtn.visibility = View.VISIBLE
            delBtn.setOnClickListener {
                val adapterPosition = helper.adapterPosition
                // A position of -1 means the holder is no longer bound to a row, so the click is
                // ignored.
                if (adapterPosition != -1) {
                    list.removeAt(adapterPosition)
                    this.notifyItemRemoved(adapterPosition)
                    // From nine images down to eight, the add tile comes back in the last slot.
                    if (list.size == selectMax - 1) notifyItemInserted(list.size)
                    // This rebinds every row from the removed one onward, so images and positions
                    // match the shifted list.
                    notifyItemRangeChanged(adapterPosition, list.size)
                    block.invoke()
                }
            }
            val localMedia = list[helper.adapterPosition]
            val mimeType = localMedia.mimeType
            // If the image was cropped but not compressed, cutPath is used. If it is uncompressed
            // and not cropped, path is used. Any compressed image uses compressPath.
            val path = when {
                localMedia.isCut && !localMedia.isCompressed -> {
                    localMedia.cutPath
                }
                !localMedia.isCompressed && (!localMedia.isCut || !localMedia.isCompressed) -> {
                    localMedia.path
                }
                else -> {
                    localMedia.compressPath
                }

            }
            GlideUtils.loadImg(pic, path)
            helper.itemView.setOnClickListener {
                val adapterPosition = helper.adapterPosition
                //预览
                if (list.size > 0) {
                    PostHelper.openExternalPreview(adapterPosition, list)
                }

            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowAddItem(position)) {
            TYPE_CAMERA
        } else {
            TYPE_PICTURE
        }
    }

    /**
     * For example, 4 images give 5 rows, while 9 images give 9 rows and no add tile.
     */
    override fun getItemCount(): Int {
        return if (list.size < selectMax) {
            list.size + 1
        } else {
            list.size
        }
    }

    /**
     * This is true only at position list.size. When the list is full, that position is past the
     * item count, so no add tile is shown.
     */
    private fun isShowAddItem(position: Int): Boolean {
        val size = if (list.size == 0) 0 else list.size
        return position == size
    }
}
