/*
 * Static lookups that each stand alone: package data through the package manager, build constants,
 * and the connectivity and telephony services, read at the time of the call.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

/**
 * Facts about the app and the device that the login request reports (device_info).
 */
public class DeviceInfoUtils {

    /**
     * Version name of the running package; "" when the package manager cannot find it.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Version code of the running package; 0 when it cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Android release, e.g. "9". */
    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Brand and model come straight from the device's build constants.
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** "wifi", "mobile", another network's type name, or "none". */
    public static String getCurrentNetType(Context context) {
        // A missing service, no active network or one that is not connected all give "none".
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Any other type, e.g. an Ethernet network, as its type name lower-cased in the default
        // locale.
        return info.getTypeName().toLowerCase();
    }

    /** Time zone id, e.g. "Asia/Shanghai". */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** Name of the mobile operator, or "" without one. */
    public static String getProvidersName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null name both give "".
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
