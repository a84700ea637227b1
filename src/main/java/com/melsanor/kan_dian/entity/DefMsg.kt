/*
 * Wraps one success Boolean, declared var so it stays reassignable.
 */
package com.melsanor.kan_dian.entity

data class DefMsg(
    var success: Boolean
)
