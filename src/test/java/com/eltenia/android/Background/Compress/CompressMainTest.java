/*
 * Checks that CompressMain.INSTANCE.encrypt gives Base64 text which AES/CBC with PKCS5 padding
 * decrypts back to the input JSON. The key is the UTF-8 bytes of getServerKey() and the IV is the
 * UTF-8 bytes of getServerIv().
 */
package com.eltenia.android.Background.Compress;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressMainTest {

    @Test
    public void tokenDecryptsBackWithTheNativeKeyAndIv() throws Exception {
        // The library must be on the test JVM's java.library.path, or loadLibrary throws
        // UnsatisfiedLinkError before any check runs.
        System.loadLibrary("native-lib");
        String json = "{\"auth_code\":\"a1\",\"rnd_number\":7}";

        String token = CompressMain.INSTANCE.encrypt(json);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(CompressMain.INSTANCE.getServerKey().getBytes(UTF_8), "AES"),
                new IvParameterSpec(CompressMain.INSTANCE.getServerIv().getBytes(UTF_8)));
        assertEquals(json, new String(cipher.doFinal(Base64.decode(token, Base64.NO_WRAP)), UTF_8));
    }
}
