/*
 * Holds one page of coupon records as nested immutable data classes: an Int hasMore plus a list of
 * Pagination entries, each embedding one LimitedCategory.
 */
package com.melsanor.kan_dian.entity

data class CouponEntity(
    val hasMore: Int,
    val paginationList: List<Pagination>
) {
    /**
     * Fields typed Any? accept any value or null, so their shape is unchecked.
     */
    data class Pagination(
        val activeTime: String,
        val bindTime: String,
        val couponDescrib: String,
        val couponNumber: String,
        val couponStatus: String,
        val couponStatusDescrib: String,
        val couponType: String,
        val couponValue: Int,
        val createTime: String,
        val forceBuyInsurance: Any?,
        val limitedCategory: LimitedCategory,
        val maxUsableValue: Any?,
        val sellerId: String,
        val stuId: Int,
        val useOrLock: Boolean,
        val useTime: Any?,
        val useTogether: String,
        val useTogetherDisplay: String,
        val validBegin: String,
        val validEnd: String
    ) {
        /**
         * Only firstCategorys may be null; both name lists are non-null types.
         */
        data class LimitedCategory(
            val firstCategorys: Any?,
            val itemNames: List<String>,
            val secondCategoryNames: List<String>
        )
    }
}
