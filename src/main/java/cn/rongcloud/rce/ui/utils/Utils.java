/*
 * Small helpers for screens: package version, network state, toasts, keyboard, intent checks,
 * click debouncing and a short digest of an id list. Only isFastDoubleClick keeps state, a single
 * timestamp shared by every caller in the process.
 */
package cn.rongcloud.rce.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Small helpers of the screens.
 */
public class Utils {
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    /**
     * Shared by all callers, so a click on one view followed within 500 ms by a click on another
     * also counts as fast.
     */
    private static long lastClickTime;

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Zero stands for an unknown version when the package lookup fails.
            return 0;
        }
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service or an active network the answer is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showErrorMessageToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Hides the soft keyboard of view, or of the activity's focused view when view is null. */
    public static void closeKeyBoard(Activity activity, View view) {
        View target = view != null ? view : activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (target != null && manager != null) {
            manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /** Whether some activity can handle intent. */
    public static boolean checkIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** True when called again within half a second of the last call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < DOUBLE_CLICK_INTERVAL;
        // Updated on every call, fast or not, so a run of taps 300 ms apart keeps returning true
        // after the first one.
        lastClickTime = now;
        return fast;
    }

    /** A short (16 hex digits) MD5 of the ids in order, used to name a group's portrait. */
    public static String shortMD5(List<String> ids) {
        StringBuilder joined = new StringBuilder();
        // Ids are joined with no separator, so ["ab","c"] and ["a","bc"] give the same digest,
        // while a change of order changes it.
        for (String id : ids) {
            joined.append(id);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // Keeps bytes 4 to 11 of the 16-byte digest, two lowercase hex digits each, giving 16
            // characters.
            for (int i = 4; i < 12; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are standard on the platform, so the checked exceptions are rethrown
            // as an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
