/*
 * Holds one purchased item as a mutable data class.
 */
package com.melsanor.kan_dian.entity

/**
 * Because selected is part of equals and hashCode, toggling it changes both.
 */
data class PurchasedEntity(var id: Int,
                           var name: String,
                           var overdue_date: String,
                           var selected: Boolean,
                           var stuId: Int,
                           var type: Int,
                           var updated_at: String)
