/*
 * Holds one user's profile details in a single immutable-by-default record.
 */
package com.eltenia.android.Background.Models

/**
 * Only the like, follower and story-like counts are var, so those three can change in place.
 */
data class ModelUserDetail(
    val modImage: Short,
    val modInfo: String,
    val modIsPremium: Boolean,
    var modLikeCount: Int,
    var modFollowerCount: Int,
    val modImageGalleryList: String,
    val modOnline: Boolean,
    var modStoryLikeCount: Int,
    val modStoryFrom: Byte,
    val modStoryType: Byte,
    val modStoryDateTimeStamp: Long,
    val modOfflineDateTimeStamp: Long,
    val modRegDate: String)
