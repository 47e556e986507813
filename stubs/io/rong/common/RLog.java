/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.common;

import android.util.Log;

/** The SDK's log, on android.util.Log. */
public class RLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
