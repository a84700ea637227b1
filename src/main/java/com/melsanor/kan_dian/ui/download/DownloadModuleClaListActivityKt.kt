/*
 * Starts DownloadModuleClaListActivity with the module name, which becomes its title, and the
 * round id that its list query is keyed on.
 */
@file:JvmName("DownloadModuleClaListActivityKt")

package com.melsanor.kan_dian.ui.download

import android.content.Context
import android.content.Intent

/**
 * 描述：跳转下载当前班级模块列表页面
 */
fun openDownloadModuleClaListAct(context: Context, moduleName:String, roundId:Int) {
    val intent = Intent(context, DownloadModuleClaListActivity::class.java)
    intent.putExtra(DownloadModuleClaListActivity.ModuleName, moduleName)
    intent.putExtra(DownloadModuleClaListActivity.RoundId, roundId)
    context.startActivity(intent)
}
