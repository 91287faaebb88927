/*
 * Fixed request codes for activity results, numbered 850 to 855 with 854 unused. getCode returns
 * each code.
 */
package com.eltenia.android.Background.Enums;

public enum ActivityResultEnum {
    PROFIL_IMAGE_CALLBACK(850),
    GALLERY_IMAGE_CALLBACK(851),
    STORY_MAKER_IN_MEDIA_CALLBACK(852),
    STORY_MAKER_CALLBACK(853),
    MESSAGE_DETAIL_IN_MEDIA_CALLBACK(855);
    private final int code;
    ActivityResultEnum(int code) {
        this.code=code;
    }

    public final int getCode() {
        return code;
    }

}
