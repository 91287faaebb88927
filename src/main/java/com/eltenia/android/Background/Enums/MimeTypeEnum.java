/*
 * Maps media kinds to file-name suffixes. Despite its name, getMimeType returns a dot-prefixed
 * extension, such as .jpg for MIME_TYPE_JPEG.
 */
package com.eltenia.android.Background.Enums;

public enum MimeTypeEnum {
    MIME_TYPE_NONE(""),
    MIME_TYPE_PNG (".png"),
    MIME_TYPE_JPEG(".jpg"),
    MIME_TYPE_MP4 (".mp4"),
    MIME_TYPE_GIF ( ".gif"),
    MIME_TYPE_MP3 ( ".mp3");


    private final String mimeType;

    MimeTypeEnum(String code) {
        this.mimeType=code;
    }

    public final String getMimeType() {
        return mimeType;
    }

}
