/*
 * Computes MD5 digests and returns them as lowercase hex; one overload hashes several strings as
 * one stream, the other hashes a single string.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encryption {

    /**
     * A null or empty array gives null, and null elements count as empty strings; parts are fed
     * back to back with no separator, so {"ab","c"} and {"a","bc"} hash the same.
     */
    public static String getMD5Code(String[] strs) {
        if (null == strs || strs.length == 0) {
            return null;
        }
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            for (int i = 0, size = strs.length; i < size; i++) {
                String str = strs[i];
                if (null == str) {
                    str = "";
                }
                // getBytes uses the platform default charset, so non-ASCII text can hash
                // differently across devices.
                messageDigest.update(str.getBytes());
            }
            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Masking gives 0–255 and values under 16 get a leading zero, so byte -1 becomes
                // "ff" and 10 becomes "0a": two digits per byte, 32 in all.
                int temp = byteArray[i] & 0xFF;
                if (temp < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(temp));
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Same hashing for one string; null hashes the same as the empty string.
     */
    public static String getMD5Code(String str) {
        try {
            if (null == str) {
                str = "";
            }
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes());
            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                int temp = byteArray[i] & 0xFF;
                if (temp < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(temp));
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }
}
