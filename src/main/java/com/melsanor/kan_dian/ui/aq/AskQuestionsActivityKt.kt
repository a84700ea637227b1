/*
 * Launches AskQuestionsActivity for a result, passing the mode flag and the data string it reads
 * back.
 */
@file:JvmName("AskQuestionsActivityKt")

package com.melsanor.kan_dian.ui.aq

import android.app.Activity
import android.content.Intent

fun Activity.enterAskQuestionsAct(isCreate: Boolean = true, data: String? = null,
                         requestCode: Int = 1) = startActivityForResult(Intent(this,
        AskQuestionsActivity::class.java).apply {
    // Read by additionalQuestions in follow-up mode.
    putExtra("data", data)
    putExtra("isCreate", isCreate) // 是否是提问, 否是追问
}, requestCode)
