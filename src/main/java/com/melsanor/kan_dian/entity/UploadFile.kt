/*
 * Holds a title and a url; unlike the other entities, both fields can be reassigned.
 */
package com.melsanor.kan_dian.entity

data class UploadFile(
    var title: String,
    var url: String
)
