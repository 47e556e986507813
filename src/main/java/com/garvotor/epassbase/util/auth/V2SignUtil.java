package com.garvotor.epassbase.util.auth;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing of the ePass base module: HMAC-SHA256 signatures in lower-case hex, and AES
 * encryption of content with a key derived from the given key text.
 */
public class V2SignUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Signature of a request body (an absent body signs as empty text) with the sign key. */
    public static String bodySign(String signKey, String body) {
        return hmacSha256(signKey, body == null ? "" : body);
    }

    /** The "encode" header: the operator, timestamp and random string signed with the auth key. */
    public static String encode(String operator, String authKey, Long timestamp, String random) {
        return hmacSha256(authKey, operator + timestamp + random);
    }

    /** AES encryption of the content, Base64 without line breaks. */
    public static String encryt(String content, String key) {
        try {
            byte[] keyBytes = new byte[16];
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8)), 0, keyBytes, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return Base64.encodeToString(cipher.doFinal(content.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha256(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = key == null || key.isEmpty() ? new byte[1] : key.getBytes(UTF8);
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(UTF8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
