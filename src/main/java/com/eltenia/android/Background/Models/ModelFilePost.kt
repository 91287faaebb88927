/*
 * Holds one upload file: its form field name, raw bytes and file type.
 */
package com.eltenia.android.Background.Models

import com.eltenia.android.Background.Enums.PostFileTypeEnum

data class ModelFilePost constructor(
    val fileParameter: String,
    val fileData: ByteArray,
    val fileType: PostFileTypeEnum
)
