/*
 * Resolves the EMM host: the "emmHost" entry read through SharedPrefUtils from the "app" file
 * wins, and only when that is null or empty does getEMMHost fall back to the
 * "widget_startup_report_host" string from EUExUtil.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.utils;

import android.content.Context;
import android.text.TextUtils;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.ueximex.util.SharedPrefUtils;

public class EMMUtils {
    public static final String SP_FILE_NAME_APP = "app";
    public static final String SP_KEY_EMM_HOST = "emmHost";

    public static String getEMMHost(Context context) {
        String host = SharedPrefUtils.getString(context, SP_FILE_NAME_APP, SP_KEY_EMM_HOST);
        if (TextUtils.isEmpty(host)) {
            host = EUExUtil.getString("widget_startup_report_host");
        }
        return host;
    }
}
