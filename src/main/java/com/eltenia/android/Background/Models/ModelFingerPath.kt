/*
 * Pairs a drawable Path with the color and stroke width used to draw it.
 */
package com.eltenia.android.Background.Models

import android.graphics.Path

data class ModelFingerPath constructor(
    var color: Int,
    var strokeWidth: Int,
    var path: Path
)
