package com.garvotor.epassbase.api;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.garvotor.epassbase.sp.SPUtils;

import java.util.UUID;

/**
 * Device identity for the ePass base module: the system's Android id, or else an id made once and
 * kept in the settings store.
 */
public class EpassUtils {
    private static final EpassUtils instance = new EpassUtils();

    public static EpassUtils get() {
        return instance;
    }

    public String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = (String) SPUtils.get(context, "bambooclound_device_id", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                SPUtils.put(context, "bambooclound_device_id", id);
            }
        }
        return id;
    }
}
