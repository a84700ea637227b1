/*
 * Holds a list of entries, each with an Int id, a name and an Int postNum.
 */
package com.melsanor.kan_dian.entity

data class PostList(
    var list: List<PostListEntity>
) {
    data class PostListEntity(
        var id: Int,
        var name: String,
        var postNum: Int
    )
}
