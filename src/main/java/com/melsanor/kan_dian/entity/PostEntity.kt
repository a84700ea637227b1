/*
 * Plain data holders for one page of posts: the outer class has the items, a total and a hasMore
 * flag, and each item nests its author and links.
 */
package com.melsanor.kan_dian.entity

data class PostEntity(
    var hasMore: Boolean,
    var list: List<PostList>,
    var total: Int
) {
    /**
     * is_hide and delete_flag are Int, not Boolean like liked and is_self, so checks on them
     * compare numbers.
     */
    data class PostList(
        var post_master_id: Int,
        var collected: Boolean,
        var content: String,
        var create_time: String,
        var external_links: Int,
        var id: Int,
        var interval: String,
        var is_self: Boolean,
        var liked: Boolean,
        var is_hide: Int,
        var delete_flag: Int,
        var links: List<Link>,
        var post_style_type: Int,
        var post_subject: String,
        var praise_count: Int,
        var reply_count: Int,
        var user: User,
        var user_id: Int
    ) {
        data class User(
            var avatar: String,
            var name: String
        )

        /**
         * post_master_id is a String here but an Int in PostList, so matching links to posts needs
         * a conversion.
         */
        data class Link(
            var link_id: String,
            var link_type: String,
            var link_url: String,
            var post_master_id: String
        )
    }
}
