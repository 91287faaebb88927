/*
 * Holds process-wide mutable settings (server addresses, the current user id, paging and gallery
 * limits) and stateless helpers for file naming, app-private media folders, MD5 hashing, count and
 * duration formatting, URL encoding and the soft keyboard. The settings are plain fields read at
 * call time, so a change to serverUrl shows up in serverHost and serverPort on their next read.
 */
package app.config

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.eltenia.android.Background.Models.ModelProduct
import java.io.File
import java.math.BigInteger
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.DecimalFormat
import java.util.TreeMap
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

object AppUtils {

    /**
     * Compared with the id of each incoming socket message to choose the notification, the status
     * byte sent back and the detail event; 0 until assigned.
     */
    @JvmField var myUserId = 0

    @JvmField var ffmpegLoaded = false

    @JvmField var serverUrl     = "http://server.chatapp.example/"
    var socketUrl     = "http://server.chatapp.example:3130"
    var partnerUrl    = "http://partner.example"
    var siteUrl       = "http://chatapp.example/"
    // A profile is shared as this address followed by the username.
    val shareUrl get() = siteUrl
    @JvmField var geoIpUrl      = "https://freegeoip.live/"

    // Host and port of serverUrl (80 when it names none), for the reachability check
    val serverHost : String get() = URI(serverUrl).host
    /**
     * Both getters re-parse serverUrl on every read, so a malformed value throws
     * URISyntaxException at the caller; for example a URL ending in :3130 gives 3130.
     */
    val serverPort : Int get() = URI(serverUrl).port.let { if (it == -1) 80 else it }

    @JvmField var maxGalleryImages = 12

    var pageSize = 50

    val products = listOf(
        ModelProduct(0, 15, "com.eltenia.android_product_1", "", null),
        ModelProduct(1, 30, "com.eltenia.android_product_2", "", null),
        ModelProduct(2, 60, "com.eltenia.android_product_3", "", null)
    )

    //Create new file name
    fun createFileName(fileExtension: String) : String {

        // The extension is appended as given, so it must carry its own dot; two calls in the same
        // millisecond with the same extension return the same name.
        return System.currentTimeMillis().toString() + fileExtension
    }

    //Get message directory
    @Suppress("unused")
    fun getMessageDirectory(context: Context) : File {

        // mkdirs also creates missing parents; its result is ignored, so the File is returned
        // whether or not the folder already existed.
        return File(context.filesDir, "MessageMedia").also { it.mkdirs() }
    }

    //Get story directory
    @Suppress("unused")
    fun getStoryDirectory(context: Context) : File {

        return File(context.filesDir, "StoryMedia").also { it.mkdirs() }
    }

    //Get story process directory
    fun getStoryProcessDirectory(context: Context) : File {

        // Nested under StoryMedia, so this call also creates StoryMedia when it is missing.
        return File(context.filesDir, "StoryMedia/Processing").also { it.mkdirs() }
    }

    //Get base media directory
    fun getBaseMediaDirectory(context: Context) : File {

        return File(context.filesDir, "BaseMedia").also { it.mkdirs() }
    }

    //MD5 method
    fun getMd5(input:String): String {

        val md = MessageDigest.getInstance("MD5")
        // Signum 1 keeps the number non-negative, so toString(16) prints no minus sign but drops
        // leading zero digits.
        val bi = BigInteger(1, md.digest(input.toByteArray()))
        var hash = bi.toString(16)

        // Pads back to the 32 hex digits of a 16-byte digest; a digest starting with byte 0x0a
        // prints 31 digits and gets one zero.
        while (hash.length < 32) hash = "0$hash"

        return hash
    }

    /**
     * Short Converter
     */
    fun formatCount(count: Number): String {

        val suffix = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
        val longValue = count.toLong()
        val doubleValue = longValue.toDouble()

        // i is the digit count minus one: 1234 gives 3, 999 gives 2; 0 gives Int.MIN_VALUE from
        // negative infinity and a negative count gives 0 from NaN, so both take the plain branch.
        val i = floor(log10(doubleValue)).toInt()

        // Each suffix covers three more digits, so value indexes suffix.
        var value = i / 3

        if (i >= 3 && value < suffix.size) {

            // For 1234567, i is 6 and value is 2, so 1234567 / 10^6 formats as 1.2 and gets M.
            return DecimalFormat("#0.0").format(doubleValue / 10.0.pow((value * 3).toDouble())) + suffix[value]

        } else {

            // Values under 1000 are printed whole, such as 999.
            return DecimalFormat("#,##0").format(longValue)
        }
    }

    /**
     * Url encode decode
     */
    fun urlEncodeOrDecode(param : String, isEncode : Boolean) : String {

        return try {

            if (isEncode) URLEncoder.encode(param, "UTF-8") else URLDecoder.decode(param, "UTF-8")

        } catch (ex : Exception) {

            // On any failure, such as a malformed % escape while decoding, the input comes back
            // unchanged.
            param
        }
    }

    /**
     * Get app version
     */
    fun getAppVersionName(context: Context): String {

        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    /**
     * @param ms duration in milliseconds
     */
    fun formatDuration(ms : Int) : String {

        val sec   = (ms / 1000)
        // Minutes wrap at 60 and hours are dropped: 3725000 ms is 3725 s, giving 02:05.
        val min   = "%02d".format((sec / 60) % 60)
        val sec_2 = "%02d".format(sec % 60)

        return "$min:$sec_2"
    }

    // Keyboard
    fun toggleKeyboard(context : Context, open : Boolean, view: View?) {

        (context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).also { inputMethodManager ->

            if (open) {

                // toggleSoftInput flips the current state, so with open true the keyboard is
                // hidden if it is already showing.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

            } else {

                // When closing, view must be non-null; its window token tells the input method
                // which window to hide input for.
                inputMethodManager.hideSoftInputFromWindow(view!!.applicationWindowToken, 0)
            }
        }
    }
}
