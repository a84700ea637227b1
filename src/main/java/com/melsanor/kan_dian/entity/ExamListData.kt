/*
 * Holds the exam list of a response; the list may be null.
 */
package com.melsanor.kan_dian.entity

data class ExamListData(val examList: List<Exam>?)
