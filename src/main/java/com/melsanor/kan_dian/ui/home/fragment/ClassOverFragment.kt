/*
 * Shows a consultant's wx_account and QR code for a fixed term, lets the user copy the account to
 * the clipboard, and saves the QR image to the device gallery. initView wires the copy button.
 * initDataAfterView requests teacher info and, on success, fills the text and image and then wires
 * both save buttons. Both save buttons follow the same path: read the ImageView's drawing cache,
 * write it as a JPEG under external storage, insert it into MediaStore, and broadcast a media
 * scan.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.ui.home.bean.TeacherInfoBean

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ClassOverFragment : KTFragment() {
    companion object {
        /**
         * This term id lives in the companion object, so changing it affects every instance that
         * loads data afterwards.
         */
        var TERMID: String = "4"
    }

    override fun initListener() {
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.fragment_home_classover_layout
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        // The text is read at click time, so the copy gets whatever the success callback has
        // filled in, or the layout's default text before that.
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // A missing clipboard service throws inside the click handler.
                    val cmb = Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                        ?: throw NullPointerException()
                    val main = requireView().findViewById<TextView>(R.id.tv_wx_account)
                    cmb.text = main.text
                    ToastUtils.showShort("复制成功")
                }
            }
        )
    }

    /**
     * Creates a melsanor folder at the external storage root if needed. The file name is the
     * current time in milliseconds, so a time of 1234 ms gives 1234.jpg.
     */
    fun saveImageToGallery(bmp: Bitmap) {
        // 首先保存图片
        val file = File(Environment.getExternalStorageDirectory(), "melsanor")
        if (!file.exists()) {
            file.mkdir()
        }
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val appDir = File(file, fileName)
        try {
            // The use block closes the stream even if compress or flush throws. Quality 100 is the
            // JPEG maximum.
            FileOutputStream(appDir).use { fos ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            // Write failures are only printed, and the method still goes on to the MediaStore
            // insert and the scan broadcast.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // 其次把文件插入到系统图库
        try {
            // Registers the saved file in MediaStore under the title fileName. After that, a scan
            // broadcast for the same path tells the gallery to update.
            MediaStore.Images.Media.insertImage(Utils.getApp().contentResolver, appDir.absolutePath, fileName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // 最后通知图库更新
        Utils.getApp().sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(appDir.path))))
    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        // Only the success path touches the UI. If the request fails, the account text and image
        // keep their layout defaults and the save buttons get no listeners here.
        requestModel.getTeacherInfo(TERMID, lifecycleSubject, object : SuccessCallbacks<TeacherInfoBean>() {
            override fun onSuccess(data: TeacherInfoBean?) {
                // Null data or a null consultant sets null text, which the TextView shows as
                // empty.
                requireView().findViewById<TextView>(R.id.tv_wx_account).text=data?.consultant?.wx_account
                GlideUtils.loadNormalImg(requireView().findViewById<ImageView>(R.id.iv_erweima),data?.consultant?.qrcode_img_url)

                requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener(
                    object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            // The drawing cache must be enabled before drawingCache is read. It
                            // can still be null, for example when the view has no size.
                            requireView().findViewById<ImageView>(R.id.iv_erweima).isDrawingCacheEnabled=true
                            val bitmap = requireView().findViewById<ImageView>(R.id.iv_erweima).drawingCache
                            if (bitmap != null){
                                saveImageToGallery(bitmap)
                                // Success is shown whenever a bitmap existed, even if
                                // saveImageToGallery failed to write the file.
                                ToastUtils.showShort("保存成功")
                            } else{
                                ToastUtils.showShort("保存失败")
                            }
                            // The cache is disabled only after the save call has finished with the
                            // bitmap.
                            requireView().findViewById<ImageView>(R.id.iv_erweima).isDrawingCacheEnabled=false
                        }
                    }
                )
                // Repeats the tv_save sequence exactly.
                requireView().findViewById<TextView>(R.id.tv_button_save).setOnClickListener(
                    object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            requireView().findViewById<ImageView>(R.id.iv_erweima).isDrawingCacheEnabled=true
                            val bitmap = requireView().findViewById<ImageView>(R.id.iv_erweima).drawingCache
                            if (bitmap != null){
                                saveImageToGallery(bitmap)
                                ToastUtils.showShort("保存成功")
                            } else{
                                ToastUtils.showShort("保存失败")
                            }
                            requireView().findViewById<ImageView>(R.id.iv_erweima).isDrawingCacheEnabled=false
                        }
                    }
                )

            }
        })
    }
}
