package com.xylink.sdk.sample;

import android.content.Context;

/** Stand-in for the video-call SDK sample's global state (not in the tree): set up once per app. */
public class XYGlobal {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
