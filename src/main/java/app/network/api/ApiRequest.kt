/*
 * Runs one form POST on AsyncTask's background thread and passes (status, data) to onResult on the
 * main thread through onPostExecute. The JSON body is the params map plus the auth code and a
 * random number, and CompressMain encrypts it as a whole into one field.
 */
package app.network.api

import android.os.AsyncTask
import app.config.AppUtils
import app.state.AppState
import com.eltenia.android.Background.Compress.CompressMain
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

/**
 * Posts the params to the server URL joined with the first argument as one encrypted `token`
 * field (auth code, a random number, then the params), and calls back with the reply's status
 * and data on the main thread; a failed request calls back with its HTTP code, or 0.
 */
class ApiRequest(private val params: Map<String, Any?>, private val onResult: (Int, String) -> Unit) :
    AsyncTask<String, Void, Pair<Int, String>>() {

    /**
     * path[0] is appended to serverUrl with no separator added, so it must carry its own slash;
     * executing with no argument throws before the try.
     */
    override fun doInBackground(vararg path: String): Pair<Int, String> {
        val json = JSONObject()
        json.put("auth_code", AppState.authCode)
        // Kotlin ranges include both ends, so 10000000 can be drawn as well as 1000000.
        json.put("rnd_number", (1000000..10000000).random())
        // Params are put after the two fixed keys, so a param named auth_code or rnd_number
        // replaces them.
        for ((key, value) in params) json.put(key, value)
        val request = Request.Builder()
            .url(AppUtils.serverUrl + path[0])
            .post(FormBody.Builder().add("token", CompressMain.encrypt(json.toString())).build())
            .build()
        return try {
            // `use` closes the response on every path, including the early non-local return with
            // the HTTP code.
            ApiFactory.createHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return Pair(response.code, "")
                val reply = JSONObject(response.body!!.string())
                Pair(reply.getInt("status"), reply.getString("data"))
            }
        } catch (e: Exception) {
            // A network error, a missing body, non-JSON text, or a reply without a numeric status
            // or without data all end as (0, "").
            Pair(0, "")
        }
    }

    override fun onPostExecute(result: Pair<Int, String>) {
        onResult(result.first, result.second)
    }
}
