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
            val z = IvParameterSpec(getServerIv().toByteArray(charset = Charset.forName("UTF-8")))
            val blockValue = SecretKeySpec(getServerKey().toByteArray(charset = Charset.forName("UTF-8")),"AES")
            val cipherTransformation = "AES/CBC/PKCS5PADDING"
            val doCompact = Cipher.getInstance(cipherTransformation)
            doCompact.init(Cipher.ENCRYPT_MODE,blockValue,z)
            val doCompact2 = Base64.encodeToString(doCompact.doFinal(data.toByteArray(Charsets.UTF_8)),Base64.NO_WRAP)
            return String(doCompact2.toCharArray())
        }catch (x:Exception){
            x.printStackTrace()
        }
        return ""
    }

}
