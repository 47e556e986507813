/*
 * Shows an unread count on the app icon of HTC launchers by sending two broadcasts, one naming the
 * launcher component and one naming the package. Callers build it with any Context and call
 * updateBadgeCount with the new count. A broadcast is sent only when the app has a launch
 * activity.
 */
package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Badge on HTC launchers: the set-notification and update-shortcut broadcasts.
 */
public class HtcBadgeHandler implements IBadgeHandler {
    private final Context context;

    public HtcBadgeHandler(Context context) {
        // Keeping the application context means a passed Activity is not held for the life of the
        // handler.
        this.context = context.getApplicationContext();
    }

    @Override
    public void updateBadgeCount(int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        // Without a launch component there is no icon to badge, so the call returns quietly.
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        intent.putExtra("com.htc.launcher.extra.COMPONENT", launcher.flattenToShortString());
        intent.putExtra("com.htc.launcher.extra.COUNT", count);
        context.sendBroadcast(intent);
        // A second broadcast, keyed by package name instead of component, carries the same count.
        Intent shortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        shortcut.putExtra("packagename", context.getPackageName());
        shortcut.putExtra("count", count);
        context.sendBroadcast(shortcut);
    }
}
