/*
 * Starts ResetLoginPwdActivity for a result with the phone stored under its Phone key, and the
 * requestCode defaults to 1.
 */
@file:JvmName("ResetLoginPwdActivityKt")

package com.melsanor.kan_dian.ui.login

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

fun openResetPwdAct(context: AppCompatActivity, phone: String, requestCode: Int = 1) {
    val intent = Intent(context, ResetLoginPwdActivity::class.java)
    intent.putExtra(ResetLoginPwdActivity.Phone, phone)
    context.startActivityForResult(intent, requestCode)
}
