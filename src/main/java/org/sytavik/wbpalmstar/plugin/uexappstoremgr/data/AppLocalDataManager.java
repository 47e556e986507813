/*
 * Stores per-app download state in shared preferences keyed by app id. The percent goes in
 * down_prefs, the package path goes in the same file under the id plus "_path", and the pause flag
 * goes in pause_prefs. A percent never saved reads as 0, and removeProgress clears only the
 * percent.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.Context;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

/** Per-app download progress (percent), pause state and downloaded package path. */
public class AppLocalDataManager {

    public static int getProgress(Context context, String appId) {
        return SharedPrefUtils.getInt(context, "down_prefs", appId, 0);
    }

    public static void saveProgress(Context context, String appId, int progress) {
        SharedPrefUtils.putInt(context, "down_prefs", appId, progress);
    }

    public static void removeProgress(Context context, String appId) {
        SharedPrefUtils.remove(context, "down_prefs", appId);
    }

    public static void saveApkPath(Context context, String appId, String path) {
        SharedPrefUtils.putString(context, "down_prefs", appId + "_path", path);
    }

    public static void savePauseState(Context context, String appId, boolean paused) {
        SharedPrefUtils.putBoolean(context, "pause_prefs", appId, paused);
    }
}
