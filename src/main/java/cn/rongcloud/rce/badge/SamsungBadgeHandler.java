/*
 * Shows an unread count on the app icon of Samsung launchers with one broadcast naming the package
 * and the launch activity's class. Nothing is sent when the app has no launch activity.
 */
package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Badge on Samsung launchers: the badge-count broadcast.
 */
public class SamsungBadgeHandler implements IBadgeHandler {
    private final Context context;

    public SamsungBadgeHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void updateBadgeCount(int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        // Without a launch component there is no class name to send, so the call returns quietly.
        if (launcher == null) {
            return;
        }
        // The count travels with both the package and the class name, so the broadcast points at
        // one launcher icon.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
