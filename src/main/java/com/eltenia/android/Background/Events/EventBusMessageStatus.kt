/*
 * Pairs an integer id with a Byte status, in the same shape as EventBusMessageDetailStatus.
 */
package com.eltenia.android.Background.Events

data class EventBusMessageStatus(val modId:Int,val modStatus:Byte)
