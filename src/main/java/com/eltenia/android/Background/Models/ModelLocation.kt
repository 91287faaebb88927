/*
 * Immutable pair of an IP string and a country code.
 */
package com.eltenia.android.Background.Models

data class ModelLocation(val ip: String, val country_code: String)
