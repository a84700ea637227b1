/*
 * consultant is null when the answer lacks it; its two strings default to empty.
 */
package com.melsanor.kan_dian.ui.home.bean

/** The training camp's consultant. */
data class TeacherInfoBean(val consultant: Consultant? = null) {
    data class Consultant(val wx_account: String = "", val qrcode_img_url: String = "")
}
