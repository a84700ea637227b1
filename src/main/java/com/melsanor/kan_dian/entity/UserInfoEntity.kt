/*
 * Wraps one user record of id, name, tel, avatar and integer fields such as sex, check,
 * canShowRegistrationInfo and canShowBill.
 */
package com.melsanor.kan_dian.entity

data class UserInfoEntity(
    val userInfo: UserInfoBean
) {
    data class UserInfoBean(
        val check: Int,
        val id: Int,
        val name: String,
        val sex: Int,
        val canShowRegistrationInfo: Int,
        val canShowBill: Int,
        val tel: String,
        val avatar: String
    )
}
