/*
 * Sets up a shared main-thread handler and, on the application context, starts the app's task
 * layer, provider configuration and badge handling; it can later point the IM client at new
 * servers. init registers three tasks with TaskManager before initialising it, then initialises
 * ProviderConfig and BadgeHandler.
 */
package cn.rongcloud.rce;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.lib.LinkTask;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEObserverObject;
import cn.rongcloud.rce.lib.custom.appcan.task.ACMomentsTask;
import cn.rongcloud.rce.lib.custom.appcan.task.ACPushTask;
import cn.rongcloud.rce.provider.ProviderConfig;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Method;

public class RceGlobal {
    public static volatile Handler applicationHandler;

    public static void init(Context context, EABConfig eabConfig, ACRCEObserverObject observerObject) {
        // Created once from the main looper; later init calls keep the first handler.
        if (applicationHandler == null) {
            applicationHandler = new Handler(context.getApplicationContext().getMainLooper());
        }
        TaskManager.registerTask(ACPushTask.getInstance());
        TaskManager.registerTask(ACMomentsTask.getInstance());
        TaskManager.registerTask(LinkTask.getInstance());
        // Runs after the registrations so the three tasks are already known when TaskManager
        // starts.
        TaskManager.init(context.getApplicationContext(), eabConfig, null, observerObject);
        ProviderConfig.init(context.getApplicationContext());
        BadgeHandler.init(context.getApplicationContext());
    }

    public static void reInitWithConfig(Context context, EABConfig config) {
        try {
            // With an empty navigation server nothing is changed.
            if (!TextUtils.isEmpty(config.getNaviServer())) {
                RongIM.setServerInfo(config.getNaviServer(), config.getMediaServer());
                // Calls RongIMClient's initReceiver on the client instance by reflection; any
                // failure, such as the method not existing, is only printed.
                Method init = RongIMClient.class.getDeclaredMethod("initReceiver");
                init.setAccessible(true);
                init.invoke(RongIMClient.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
