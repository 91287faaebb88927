/*
 * An immutable record of an id, username, image number, random name and visibility byte.
 */
package com.eltenia.android.Background.Models

data class ModelBlock constructor(
    val modId: Int,
    val modUsername: String,
    val modImage: Short,
    val modRandomName: String,
    val modIsVisible: Byte
)
