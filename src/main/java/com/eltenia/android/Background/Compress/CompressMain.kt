/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns Base64 text. The IV and
 * key come from native methods and are used as UTF-8 bytes, so AES needs a 16-, 24- or 32-byte key
 * and a 16-byte IV. Any exception yields an empty string.
 */
package com.eltenia.android.Background.Compress

import android.util.Base64

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CompressMain {
    /* RETURNS = IV */
    external fun getServerIv():String
    /* RETURNS = KEY */
    external fun getServerKey():String

     fun encrypt(data: String):String{
        try{
            val iv = IvParameterSpec(getServerIv().toByteArray(charset = Charset.forName("UTF-8")))
            val key = SecretKeySpec(getServerKey().toByteArray(charset = Charset.forName("UTF-8")),"AES")
            val cipherTransformation = "AES/CBC/PKCS5PADDING"
            val cipher = Cipher.getInstance(cipherTransformation)
            cipher.init(Cipher.ENCRYPT_MODE,key,iv)
            // NO_WRAP keeps the Base64 output on one line.
            val encoded = Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)),Base64.NO_WRAP)
            return encoded
        }catch (x:Exception){
            x.printStackTrace()
        }
        // Reached only after an exception, so callers get empty text rather than a throw.
        return ""
    }

}
