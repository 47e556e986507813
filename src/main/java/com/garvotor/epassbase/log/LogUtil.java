/*
 * A shared instance whose d, i and e pass messages to android Log under one tag while logging is
 * enabled. It is on by default, and logEnable switches it.
 */
package com.garvotor.epassbase.log;

import android.util.Log;

/**
 * Logging of the ePass base module; EpassBaseSDK.logEnable switches it on and off.
 */
public class LogUtil {
    private static final String TAG = "EpassBase";
    private static final LogUtil instance = new LogUtil();
    private boolean enabled = true;

    public static LogUtil getInstance() {
        return instance;
    }

    public void logEnable(boolean enable) {
        enabled = enable;
    }

    public void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public void i(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public void e(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }
}
