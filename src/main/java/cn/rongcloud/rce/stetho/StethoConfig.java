package cn.rongcloud.rce.stetho;

import android.content.Context;

import cn.rongcloud.rce.lib.log.RceLog;

/**
 * Debugging hook that TaskManager calls at start-up (a place to plug in an inspection tool in
 * debug builds). This build has none, so it only notes the call.
 */
public class StethoConfig {
    public static void init(Context context) {
        RceLog.d("StethoConfig", "no debug inspector in this build");
    }
}
