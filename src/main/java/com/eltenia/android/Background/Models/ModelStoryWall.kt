/*
 * Holds one story-wall entry as a data class, so entries compare by value and can be copied.
 */
package com.eltenia.android.Background.Models

/**
 * Only the like count, modStoryFrom and modStoryType are var, so these can change on an existing
 * entry.
 */
data class ModelStoryWall(val modId: Int, val modUsername: String, val modImage: Short, val modInformation: String,
                          val modOnline: Boolean, var modStoryLikeCount: Int, var modStoryFrom: Byte,
                          var modStoryType: Byte, val modIsPremium: Boolean, val modStoryDateTimeStamp: Long)
