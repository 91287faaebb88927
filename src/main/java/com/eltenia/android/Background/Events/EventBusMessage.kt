/*
 * Immutable event wrapping a single JSONObject of message data.
 */
package com.eltenia.android.Background.Events

import org.json.JSONObject

data class EventBusMessage(val modJsonData: JSONObject)
