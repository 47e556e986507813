/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib.common;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class DeviceUtils {

    /** A stable id of this device for an app key: a digest of the Android id and the key. */
    public static String getDeviceId(Context context, String appKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest((getAndroidId(context) + ":" + context.getPackageName() + ":" + appKey).getBytes("UTF-8"));
            StringBuilder text = new StringBuilder();
            for (byte b : hash) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** No telephony is read: the device is named by its Android id. */
    public static String getDeviceIMEI(Context context) {
        return getAndroidId(context);
    }

    private static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
