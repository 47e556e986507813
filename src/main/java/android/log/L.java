package android.log;

import android.util.Log;

/**
 * Short logging calls used by the bus; they go to android.util.Log.
 */
public class L {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
