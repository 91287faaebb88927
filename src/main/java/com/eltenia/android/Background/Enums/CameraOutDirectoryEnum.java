/*
 * Three plain constants choosing the base, message or story output directory.
 */
package com.eltenia.android.Background.Enums;

public enum CameraOutDirectoryEnum {
    BASE_DIRECTORY,
    MESSAGE_DIRECTORY,
    STORY_DIRECTORY
}
