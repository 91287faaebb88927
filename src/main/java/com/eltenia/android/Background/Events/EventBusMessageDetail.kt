package com.eltenia.android.Background.Events

import r.b.c

data class EventBusMessageDetail(val modJsonData: c)
