/*
 * Holds one user's account, story and server fields as a data class whose properties are all var
 * and can be changed after construction.
 */
package com.eltenia.android.Background.Models

/**
 * Only image_list, block_list, followed_list and is_member lack defaults, so every constructor
 * call must pass these four.
 */
data class ModelSystem(var id: Int = 0, var username: String = "", var image: Short = 0,
                       var info: String = "", var t_like: Int = 0, var t_follower: Int = 0,
                       var ac_status: Byte = 0, var premium_datetime: Long = 0, var story_views_count: Int = 0,
                       var story_like_count: Int = 0, var story_from: Byte = 0, var story_type: Byte = 0,
                       var story_datetime: Long = 0, var image_list: String, var block_list: String,
                       var followed_list: String, var reg_date: String = "", var server_datetime: Long = 0,
                       var ice_server: String = "", var is_member: Boolean)
