// Stands in for the app's backend: opens the encrypted "token" every request and the socket
// handshake carry (CompressMain in the app makes it).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Both directions build a new AES/CBC cipher from the same fixed key and IV, so seal and open undo
 * each other. open trims surrounding whitespace before Base64 decoding.
 */
public final class Token {

    // The same key and IV as src/main/c/native-lib.c (getServerKey, getServerIv).
    static final String KEY = "k7Qp2Lx9Vb4Nz8Rt";
    static final String IV = "Hs3Wd6Jm1Fc5Yg0E";

    private Token() {}

    // Base64 of AES/CBC/PKCS5 of the JSON text, as the app sends it.
    public static String seal(String json) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    // The JSON object inside a token; throws when it is not one.
    public static JsonObject open(String token) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(token.trim()));
        return new JsonParser().parse(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }
}
