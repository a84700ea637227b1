/*
 * Wraps a list of application records; each record keeps two project names, an exam level, a
 * province and a school as strings.
 */
package com.melsanor.kan_dian.entity

data class ApplyList(val applyList: List<ApplyListBean>) {
    data class ApplyListBean(val projName1: String,
                             val projName2: String,
                             val exam_level: String,
                             val province_name: String,
                             val apply_school: String)
}
