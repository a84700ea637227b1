/*
 * Defines the intent key for the outline id and a launcher that starts the list activity with type
 * and tree id, which the activity reads back in loadData.
 */
@file:JvmName("LikeErrorQuestionAnswerListActivityKt")

package com.melsanor.kan_dian.ui.likeerrorlist

import android.content.Context
import android.content.Intent

const val TreeId = "TreeId"

/**
 * 进入错题列表界面
 * @type 1:错题列表；2:收藏列表
 * @treeId 大纲id
 */
fun enterLikeErrorQuestionAnswerListAct(context: Context, type: Int=2, treeId: String){
    val intent = Intent(context, LikeErrorQuestionAnswerListActivity::class.java)
        .apply {
            putExtra("type",type)
            putExtra(TreeId,treeId)
        }
    context.startActivity(intent)
}
