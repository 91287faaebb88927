/*
 * Names used with shared preferences. PREF_NAME gives the store's name, and each SHARED_ constant
 * gives an entry key with a preferences. prefix. getPVal returns the string for each.
 */
package com.eltenia.android.Background.Enums;

public enum PreferencesEnum {

    PREF_NAME("com.eltenia.android"),

    //SHARED INPUT KEYS
    SHARED_AUTH_CODE("preferences.auth_code"),
    SHARED_STORY_STATUS("preferences.story_status"),
    SHARED_STORY_FROM("preferences.story_from"),
    SHARED_STORY_TYPE("preferences.story_type"),
    SHARED_STORY_IMAGE_URL("preferences.story_image_url"),
    SHARED_STORY_VIDEO_URL("preferences.story_video_url");



    private final String pVal;

    PreferencesEnum(String code) {
        this.pVal=code;
    }

    public final String getPVal() {
        return pVal;
    }

}
