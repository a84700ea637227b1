/*
 * Holds one page of order records plus an Int hasMore field. Each nested Pagination record keeps
 * its ids, timestamps, price and payment URL as strings, and its status and type as Int codes.
 */
package com.melsanor.kan_dian.entity

data class CenterOrderEntity(val hasMore: Int,
                             val paginationList: List<Pagination>) {

    /**
     * As a data class, equals and hashCode compare all fifteen constructor fields.
     */
    data class Pagination(val createdAt: String,
                          val name: String,
                          val orderId: String,
                          val paiedAt: String,
                          val poster: String,
                          val price: String,
                          val seriesId: String,
                          val stuId: Int,
                          val serviceEndAt: String,
                          val status: Int,
                          val trainingCampId: Int,
                          val trainingCampTermId: Int,
                          val type: Int,
                          val updatedAt: String,
                          val paymentUrl: String)

}
