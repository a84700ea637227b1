package com.melsanor.kan_dian.entity

/** An option of a question (see Question). */
data class Option(val optionTitle: String?, val optionContent: String?)
