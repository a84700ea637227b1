/*
 * Wraps a list of InvoiceHistoryData together with a numeric code and success flag.
 */
package com.melsanor.kan_dian.entity

data class InvoiceHistoryEntity(
        val code: Int,
        val data: List<InvoiceHistoryData>,
        val success: Boolean
)
