/*
 * Immutable event wrapping a single JSONObject of call data.
 */
package com.eltenia.android.Background.Events

import org.json.JSONObject

data class EventBusCallData(val modData: JSONObject)
