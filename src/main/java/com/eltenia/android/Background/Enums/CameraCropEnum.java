/*
 * Crop choices as plain constants: square, 9:16 aspect, or none.
 */
package com.eltenia.android.Background.Enums;

public enum CameraCropEnum {
    CROP_ASPECT_SQUARE,
    CROP_ASPECT_9_16,
    CROP_NONE
}
