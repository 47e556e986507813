package org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption;

/**
 * RC4 (the same call encrypts and decrypts): the form of the tenant account and other values that the
 * app-store and EMM plugins store.
 */
public class RC4Encryption {

    public static byte[] encryption(byte[] data, int len, String key) {
        int[] s = new int[256];
        byte[] k = key.getBytes();
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[len];
        for (int n = 0, i = 0, j = 0; n < len; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    public static byte[] os_decrypt(byte[] data, int len, String key) {
        return encryption(data, len, key);
    }
}
