package com.melsanor.kan_dian.ui.home.bean

/** The order agreement, as HTML. */
data class AgreementBean(val agreement: String = "")
