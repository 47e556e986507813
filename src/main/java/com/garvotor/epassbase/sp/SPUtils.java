package com.garvotor.epassbase.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ePass settings store: one SharedPreferences file, each value kept with the type it was put
 * with (String, Integer, Long, Boolean, Float), and read back with the type of its default.
 */
public class SPUtils {
    public static final String FILE_NAME = "bambooclound_epass";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    /** Whether request bodies are signed (the "sign" header), as set by EpassBaseSDK.isSign. */
    public static boolean isSignContent(Context context) {
        return (Boolean) get(context, "bambooclound_body_is_sign", false);
    }

    /** Forgets the signed-in user: session, JWT, OTP key and the offline user name. */
    public static void clearUserInfo(Context context) {
        prefs(context).edit()
                .remove("bambooclound_request_ep_session")
                .remove("bambooclound_jwt")
                .remove("bambooclound_user_otpkey")
                .remove("bambooclound_offline_user_name")
                .commit();
    }
}
