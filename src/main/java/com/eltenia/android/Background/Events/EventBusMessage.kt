package com.eltenia.android.Background.Events

import r.b.c

data class EventBusMessage(val modJsonData: c)
