/*
 * Immutable event pairing an integer id with a status stored as a Byte.
 */
package com.eltenia.android.Background.Events

data class EventBusMessageDetailStatus(val modId:Int,val modStatus:Byte)
