package com.melsanor.kan_dian.ui.home.bean

/** The answer to a pay order: where to pay. */
data class PayBackBean(val payment: Payment? = null)
