/*
 * Media source choices as plain constants: front camera, back camera or gallery.
 */
package com.eltenia.android.Background.Enums;

public enum CameraFromEnum {
    FROM_CAMERA_FRONT,
    FROM_CAMERA_BACK,
    FROM_GALLERY
}
