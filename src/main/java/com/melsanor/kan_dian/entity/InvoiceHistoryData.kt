/*
 * One invoice history entry, carrying a numeric status next to its status_name text.
 */
package com.melsanor.kan_dian.entity

data class InvoiceHistoryData(
        val apply_date: String,
        val invoice_image: String,
        val status: Int,
        val status_name: String
)
