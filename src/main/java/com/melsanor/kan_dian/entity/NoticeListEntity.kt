/*
 * Holds a nullable notice list and an Int hasMore, not a Boolean.
 */
package com.melsanor.kan_dian.entity

data class NoticeListEntity(val hasMore: Int, val noticeList: List<Notice>?)
