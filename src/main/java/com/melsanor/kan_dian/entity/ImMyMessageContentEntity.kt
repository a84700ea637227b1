package com.melsanor.kan_dian.entity

/** Payload of a custom IM message: cmd "IMAGE" carries an image source in content, else text and FAQs. */
data class ImMyMessageContentEntity(val cmd: String?, val content: String, val faqList: List<String>?)
