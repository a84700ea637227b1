/*
 * Saves an image from a path or URL to device storage by having Glide decode it to a Bitmap. On
 * API 29 and up the bitmap is written to app-specific Pictures storage and handed to
 * UriUtils.saveImgToMediaStore. On older versions it goes straight into the public Pictures
 * directory. Either way a media scan follows and onComplete gets the absolute path. The default
 * callbacks just show toasts.
 */
package com.melsanor.kan_dian.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /**
     *@desc 保存图片
     */
    fun loadImageToAlbum(context: Context, path: String, onComplete: ((String) -> Unit)? = {
        ToastUtils.showLong("图片已保存至${it}")
    }, onError: ((Int, String) -> Unit)? = { _, _ ->
        ToastUtils.showShort("保存失败，请重试")
    }) {
        // CustomTarget needs no view, and onLoadCleared is empty because the bitmap is not kept
        // after onResourceReady.
        Glide.with(context).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {}
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // API 29 is Android 10, whose scoped storage limits direct writes to shared
                // folders, so this branch writes privately and goes through UriUtils instead.
                if (Build.VERSION.SDK_INT >= 29) {
                    val imagePath = writeFileToLocal(context, resource).absolutePath
                    UriUtils.saveImgToMediaStore(context, imagePath)
                    MediaScannerConnection.scanFile(context, arrayOf(imagePath), null, null)
                    onComplete?.invoke(imagePath)
                } else {
                    val imagePath = writeFileToLocal(context, resource, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)).absolutePath
                    MediaScannerConnection.scanFile(context, arrayOf(imagePath), arrayOf("image/jpeg"), null)
                    MediaScannerConnection.scanFile(context, arrayOf(imagePath), null, null)
                    onComplete?.invoke(imagePath)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // Glide gives no code or message here, so onError always receives 0 and an empty
                // string.
                onError?.invoke(0, "")
            }
        })
    }

    /**
     *@desc 写文件
     */
    fun writeFileToLocal(context: Context, bitmap: Bitmap, rootFile: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)): File {
        // Files land in an image subfolder under rootFile, for example
        // .../Pictures/image/image_<millis>.png.
        val file = File("${rootFile?.absolutePath}/image/")
        if (!file.exists()) {
            file.mkdirs()
        }
        val name = "image_${System.currentTimeMillis()}.png"
        val file_app = File(file, name)
        // use closes the stream even if compress throws, and quality 100 is the highest JPEG
        // setting.
        FileOutputStream(file_app).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
        }
        return file_app
    }
}
