/*
 * Each constant carries a MIME type string, returned by getCode, in the form okhttp's
 * MediaType.get parses. Audio is declared as AAC.
 */
package com.eltenia.android.Background.Enums;

import androidx.annotation.NonNull;

public enum PostFileTypeEnum {

    FILE_PNG("image/png"),
    FILE_JPG("image/jpeg"),
    FILE_GIF("image/gif"),
    FILE_VIDEO("video/mp4"),
    FILE_AUDIO("audio/aac");

    private final String code;

    PostFileTypeEnum(@NonNull String code) {
        this.code=code;
    }

    public final String getCode() {
        return code;
    }

}
