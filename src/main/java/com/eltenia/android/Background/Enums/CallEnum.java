/*
 * Five plain call-state constants, from CALL_ANSWER through CALL_CANCEL, with no data.
 */
package com.eltenia.android.Background.Enums;

public enum CallEnum {
    CALL_ANSWER,
    CALL_CLOSE,
    CALL_BUSSY,
    CALL_DECLINE,
    CALL_CANCEL
}
