/*
 * Immutable value pairing a user's profile fields with story fields; generated equality compares
 * all nine properties.
 */
package com.eltenia.android.Background.Models

data class ModelFollower(
    val modId: Int,
    val modUsername: String,
    val modImage: Short,
    val modOnline: Boolean,
    val modIsPremium: Boolean,
    val modStoryLikeCount: Int,
    val modStoryFrom: Byte,
    val modStoryType: Byte,
    val modStoryDateTimeStamp: Long
)
