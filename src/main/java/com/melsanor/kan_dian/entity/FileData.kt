/*
 * A file URL with text dimensions, plus defaulted ratio and size.
 */
package com.melsanor.kan_dian.entity

data class FileData(
    val url: String,
    val width: String,
    val height: String,
    val ratio: String = "1",
    val size: String = "0"
)
