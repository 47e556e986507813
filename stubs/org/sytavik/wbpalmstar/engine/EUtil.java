package org.sytavik.wbpalmstar.engine;

import android.content.Context;

/** Stand-in for the hybrid engine's utilities (the engine is not in the tree). */
public class EUtil {

    /**
     * The password of the app's client certificate. The stand-in engine ships no client
     * certificate, so there is none.
     */
    public static String getCertificatePsw(Context context, String appId) {
        return null;
    }
}
