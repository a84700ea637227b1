/*
 * Copies an image file from a path into the device's shared images collection through MediaStore,
 * under the Pictures folder.
 */
package com.melsanor.kan_dian.utils

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object UriUtils {
    /**
     * Adds the image file to the shared Pictures collection (API 29+).
     */
    fun saveImgToMediaStore(context: Context, imagePath: String) {
        val file = File(imagePath)
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            // The MIME type is always set to JPEG, whatever the file holds.
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        // insert returns null when no row could be made; the method then returns without writing.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        // use closes both streams, even if the copy throws.
        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
    }
}
