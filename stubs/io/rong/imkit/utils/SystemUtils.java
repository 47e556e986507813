/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.utils;

import android.content.Context;

public class SystemUtils {

    /** The app's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
