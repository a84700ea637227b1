/*
 * Models one page of a post's comments: total count, a more-pages flag, and entries carrying
 * commenter, text, timing and an optional reply target.
 */
package com.melsanor.kan_dian.entity

data class PostComment(
    val hasMore: Boolean,
    val total: Int,
    val list: List<ListBean>
) {

    data class ListBean(
        val user: UserBean,
        val interval: String,
        val isSelf: Int,
        val user_id: Int  = 0,
        val content: String,
        val has_at: Int  = 0,
        val create_timListBeane: String = "",
        val reply_to_reply: Boolean  = false,
        val replyToUser: ReplyToUserBean? = null,
        val id: Int = 0,
        var reply_to_userid: Any? = null,
        var reply_to_replyid: Any? = null
    ) {

        data class UserBean(
            val name: String,
            val avatar: String
        )

        /**
         * Same fields as UserBean but a separate type, so the two don't interchange.
         */
        data class ReplyToUserBean(
            val name: String,
            val avatar: String
        )
    }
}
