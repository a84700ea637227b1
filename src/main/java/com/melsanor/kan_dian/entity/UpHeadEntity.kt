/*
 * Holds two read-only strings, src and title, with no logic of its own.
 */
package com.melsanor.kan_dian.entity

data class UpHeadEntity(
    val src: String,
    val title: String
)
