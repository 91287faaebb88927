/*
 * Pairs a Fragment with animations, an enum tag and flags in one data value.
 */
package com.eltenia.android.Background.Models

import androidx.fragment.app.Fragment
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.FragmentEnum

data class ModelFragment(
    val fragment: Fragment,
    var isBackAble: Boolean,
    val isBackground: Boolean,
    val enterAnim: AnimEnum,
    val exitAnim: AnimEnum,
    val fragmentEnum: FragmentEnum
)
