package com.melsanor.kan_dian.entity

/** Result of the automatic reply request; its content is not read. */
class AutoSendMessageResult
