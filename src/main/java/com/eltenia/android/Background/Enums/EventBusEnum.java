/*
 * A single plain constant, EVENT_CONNECT, with no fields or methods.
 */
package com.eltenia.android.Background.Enums;

public enum EventBusEnum {
    EVENT_CONNECT
}
