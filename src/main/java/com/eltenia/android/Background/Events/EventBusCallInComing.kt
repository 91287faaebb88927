/*
 * Immutable event identifying an incoming call by one integer id.
 */
package com.eltenia.android.Background.Events

data class EventBusCallInComing(val modId: Int)
