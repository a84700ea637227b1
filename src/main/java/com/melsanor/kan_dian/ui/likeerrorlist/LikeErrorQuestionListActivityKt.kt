/*
 * Starts the list screen with type in the "type" extra, defaulting to 2.
 */
@file:JvmName("LikeErrorQuestionListActivityKt")

package com.melsanor.kan_dian.ui.likeerrorlist

import android.content.Context
import android.content.Intent

fun enterLikeErrorQuestionListAct(context: Context,type:Int = 2){
    Intent(context,LikeErrorQuestionListActivity::class.java).apply {
        putExtra("type",type)
    }.also { context.startActivity(it) }
}
