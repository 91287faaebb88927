package com.eltenia.android.Background.Events

import r.b.c

data class EventBusCallData(val modData: c)
