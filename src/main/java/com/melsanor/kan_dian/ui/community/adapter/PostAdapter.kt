/*
 * Shows the picked images in a draggable grid and, while fewer than selectMax images are held, one
 * extra add tile after the last image. The adapter, the caller and the owner's block all share
 * `list`, which is changed in place, so item count, view type and bound data are always worked out
 * from its current size. Tapping the add tile opens the gallery picker for the free slots only,
 * with request code 188. A delete button removes one image and calls block. Tapping an image opens
 * the preview at that position.
 */
package com.melsanor.kan_dian.ui.community.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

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
     * Caps the image count: both getItemCount and the picker's maxSelectNum are derived from it.
     */
    val selectMax = 9
    override fun convert(helper: BaseViewHolder, item: LocalMedia?) {
        val itemPic = helper.getView<ImageView>(R.id.iv_create_comm_pic)
        val itemDel = helper.getView<ImageView>(R.id.iv_create_comm_del)
        // The add tile is the row whose position equals list.size, so it is always last.
        if (getItemViewType(helper.adapterPosition) == TYPE_CAMERA) {
            itemPic.setImageResource(R.drawable.ic_post_add)
            itemPic.setOnClickListener {
                // Only the free slots can be picked, so with 4 images held the picker allows up to
                // 5 more; the result goes back to the top activity under request code 188.
                PicSelector.create(ActivityUtils.getTopActivity())
                    .openGallery(PicMimeType.ofImage())
                    .maxSelectNum(selectMax - list.size)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .compress(true)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(2)
                    .forResult(188)
            }
            itemDel.visibility = View.INVISIBLE
        } else {
            itemDel.visibility = View.VISIBLE
            itemDel.setOnClickListener {
                // The position is read at click time because earlier removals shift rows after
                // binding; NO_POSITION means the row is already leaving the list.
                val adapterPosition = helper.adapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    list.removeAt(adapterPosition)
                    notifyItemRemoved(adapterPosition)
                    // From the maximum down by one, the add tile comes back in the last slot.
                    if (list.size == selectMax - 1) notifyItemInserted(list.size)
                    // Rebinds the rows from the removed position onward so the positions they hold
                    // stay current.
                    notifyItemRangeChanged(adapterPosition, list.size)
                    // Lets the owner react to the new list size after a delete.
                    block.invoke()
                }
            }
            val localMedia = list[helper.adapterPosition]
            // Path choice: cropped but not compressed uses cutPath, any compressed image uses
            // compressPath, and the rest use the original path; isCompressed alone already covers
            // the cropped-and-compressed case.
            val path = if (localMedia.isCut && !localMedia.isCompressed) {           // 裁剪过
                localMedia.cutPath
            } else if (localMedia.isCompressed || localMedia.isCut && localMedia.isCompressed) {
                localMedia.compressPath
            } else {
                localMedia.path //原图
            }
            GlideUtils.loadImg(itemPic, path)
            helper.itemView.setOnClickListener {
                val adapterPosition = helper.adapterPosition
                // An empty list means there is nothing to preview.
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

    override fun getItemCount(): Int {
        // One row is added for the add tile below the cap: 3 images give 4 rows, and 9 images give
        // 9 rows with no add tile.
        return if (list.size < selectMax) {
            list.size + 1
        } else {
            list.size
        }
    }

    /**
     * With 9 images, position 9 never exists, so no row is ever typed TYPE_CAMERA.
     */
    private fun isShowAddItem(position: Int): Boolean {
        val size = if (list.size == 0) 0 else list.size
        return position == size
    }

    companion object {
        val TYPE_CAMERA = 1
        val TYPE_PICTURE = 2
    }
}
