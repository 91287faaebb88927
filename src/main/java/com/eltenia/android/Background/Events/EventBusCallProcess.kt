/*
 * Immutable event holding one CallEnum value, with data-class value equality.
 */
package com.eltenia.android.Background.Events

import com.eltenia.android.Background.Enums.CallEnum

data class EventBusCallProcess(val modProcess: CallEnum)
