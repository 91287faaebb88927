/*
 * Two plain constants that tell image media apart from video media.
 */
package com.eltenia.android.Background.Enums;

public enum CameraMediaTypeEnum {
    MEDIA_IMAGE,
    MEDIA_VIDEO
}
