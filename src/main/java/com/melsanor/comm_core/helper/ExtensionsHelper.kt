/*
 * Kotlin helpers for visibility, dp conversion, connectivity, Glide image loading and error
 * logging, each delegating to View, the utilcode ConvertUtils and NetworkUtils, GlideUtils or Log.
 */
package com.melsanor.comm_core.helper

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NetworkUtils
import com.melsanor.comm_core.utils.GlideUtils

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

@JvmName("setViewVisible")
fun setVisible(view: View) = view.setVisible()

@JvmName("setViewGone")
fun setGone(view: View) = view.setGone()

fun setInVisible(view: View) {
    view.visibility = View.INVISIBLE
}

fun hasNetWorkConection(): Boolean = NetworkUtils.isConnected()

fun dp2px(dp: Float): Int = ConvertUtils.dp2px(dp)

fun Float.dp2px(): Float = ConvertUtils.dp2px(this).toFloat()

fun ImageView.loadImg(url: String?) = GlideUtils.loadImg(this, url)

@JvmName("loadImageView")
fun loadImg(iv: ImageView, url: String?) = GlideUtils.loadImg(iv, url)

fun ImageView.loadCircleImg(url: String?, radius: Int) = GlideUtils.loadCircleImg(this, url, radius)

fun loge(tag: String, msg: String?) {
    Log.e(tag, msg.toString())
}
