/*
 * Shows an unread count on the app icon of vivo launchers with one broadcast naming the package
 * and the launch activity's class. Nothing is sent when the app has no launch activity.
 */
package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Badge on vivo launchers: the launcher's notification-number broadcast.
 */
public class VivoBadgeHandler implements IBadgeHandler {
    private final Context context;

    public VivoBadgeHandler(Context context) {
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
        // The extras use camel-case keys, packageName, className and notificationNum, unlike the
        // Samsung broadcast.
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcher.getClassName());
        intent.putExtra("notificationNum", count);
        context.sendBroadcast(intent);
    }
}
