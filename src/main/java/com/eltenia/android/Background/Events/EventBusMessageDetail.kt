/*
 * Holds one JSONObject, with the same shape as EventBusMessage but as a separate class.
 */
package com.eltenia.android.Background.Events

import org.json.JSONObject

data class EventBusMessageDetail(val modJsonData: JSONObject)
