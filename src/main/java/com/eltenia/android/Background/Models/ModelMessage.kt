/*
 * Message value whose id, username and image are fixed; the other five fields are mutable.
 */
package com.eltenia.android.Background.Models

data class ModelMessage(
    val modId: Int,
    val modUsername: String,
    val modImage: Short,
    var modData: String,
    var modDataType: Byte,
    var modStatus: Byte,
    var modIsMe: Boolean,
    var modDateTime: String
)
