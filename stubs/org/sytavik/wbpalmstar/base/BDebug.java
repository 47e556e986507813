package org.sytavik.wbpalmstar.base;

import android.util.Log;

/** Stand-in for the hybrid engine's debug log switch (the engine is not in the tree). */
public class BDebug {

    public static boolean DEBUG = false;

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
