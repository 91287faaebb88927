/*
 * Immutable event pairing an integer id with a Boolean online flag.
 */
package com.eltenia.android.Background.Events

data class EventBusUserStatus(val modId:Int,val modIsOnline:Boolean)
