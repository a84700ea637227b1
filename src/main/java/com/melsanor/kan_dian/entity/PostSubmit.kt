/*
 * Holds the fields of one post as a data class whose properties are all var, so they can be set
 * after construction.
 */
package com.melsanor.kan_dian.entity

/**
 * No property has a default, so all fourteen must be passed in; equals, hashCode and copy cover
 * every one of them.
 */
data class PostSubmit(var album_parent_id: String,//圈子id
                      var content:String,
                      var delete_flag:Int,
                      var device_type:String,
                      var external_links:Int,
                      var is_hide:Int,
                      var mobile_text:String,
                      var post_master_id:Int,//话题id，无话题0
                      var post_subject:String,
                      var rich_text:String,
                      var sensitive_word:String,
                      var source_type:Int,
                      var topic_text:String,
                      var user_id:Int)
