/*
 * Shows an unread count on the app icon of Huawei launchers by calling the launcher content
 * provider's change_badge method with the package, launcher class and count. Nothing is sent when
 * the app has no launch activity.
 */
package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.rongcloud.rce.lib.log.RceLog;

/**
 * Badge on Huawei launchers: the launcher's change_badge call.
 */
public class HuaweiBadgeHandler implements IBadgeHandler {
    private final Context context;

    public HuaweiBadgeHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void updateBadgeCount(int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        // Without a launch component there is no class name to pass, so the call returns quietly.
        if (launcher == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("package", context.getPackageName());
        // The full class name of the launch activity is sent here, not the short flattened
        // component string the HTC handler uses.
        extras.putString("class", launcher.getClassName());
        extras.putInt("badgenumber", count);
        // On devices without this provider the resolver call throws; the failure is logged as a
        // warning and the badge stays as it was.
        try {
            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extras);
        } catch (RuntimeException e) {
            RceLog.w("HuaweiBadgeHandler", "no badge provider : " + e);
        }
    }
}
