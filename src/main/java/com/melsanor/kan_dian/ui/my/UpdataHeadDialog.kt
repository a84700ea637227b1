/*
 * Bottom sheet with three options, all routed to one onClick. Every tap dismisses the sheet first;
 * the picture and album options then call the matching method on the callback given to the
 * constructor, and the third option only dismisses.
 */
package com.melsanor.kan_dian.ui.my

import android.content.Context
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melsanor.kan_dian.R
import kotlinx.android.synthetic.main.dialog_updata_head_layout.*

class UpdataHeadDialog(context: Context,var block: onUpdataHead): BottomSheetDialog(context), View.OnClickListener {
    init {
        // The content view must be set first, because the synthetic view references below are
        // looked up in it.
        setContentView(R.layout.dialog_updata_head_layout)
        tv_take_pictures.setOnClickListener(this)
        tv_photo_album.setOnClickListener(this)
        tv_updata_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        dismiss()
        when(v){
            tv_take_pictures->{
                block.onTakePicture()
            }
            tv_photo_album->{
                block.onPhotoAlbum()
            }
        }
    }
    interface onUpdataHead {
        fun onTakePicture()
        fun onPhotoAlbum()
    }
}
