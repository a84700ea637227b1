/*
 * Wraps one NoticeInfo that may be null, so readers must check it before use.
 */
package com.melsanor.kan_dian.entity

data class NoticeDetailsEntity(var noticeInfo: NoticeInfo?)
