/*
 * Holds seven mutable, non-null fields, and as a data class gets equality and copy over all seven.
 */
package com.melsanor.kan_dian.entity

data class ListEntity(var id: Int, var title: String, var name: String, var avatar: String,
            var createdTime: String, var linkUrl: String, var subjectName: String)
