package org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption;

import java.nio.charset.Charset;

/**
 * RC4 (the standard stream cipher) with the key's UTF-8 bytes; the same call encrypts and
 * decrypts. Used by the app-store and EMM plugins for the values they keep.
 */
public class RC4Encryption {

    public static byte[] encryption(byte[] data, int len, String key) {
        byte[] k = key.getBytes(Charset.forName("UTF-8"));
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[len];
        for (int n = 0, i = 0, j = 0; n < len; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    public static byte[] os_decrypt(byte[] data, int len, String key) {
        return encryption(data, len, key);
    }
}
