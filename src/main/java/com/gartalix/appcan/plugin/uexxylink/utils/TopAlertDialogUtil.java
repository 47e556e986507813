/*
 * init registers lifecycle callbacks that keep the currently resumed activity in a static field,
 * clearing it on pause. show builds the dialog on that activity, falls back to the caller's
 * context when none is resumed, and pins the window to the top. init must run before show can use
 * the tracked activity.
 */
package com.gartalix.appcan.plugin.uexxylink.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

/**
 * Shows an alert at the top of the screen, over the activity in front (a call screen as well as
 * the page); init tracks that activity.
 */
public class TopAlertDialogUtil {

    /**
     * Null before init, and between one activity's pause and the next one's resume.
     */
    private static Activity sTopActivity;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                sTopActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Compared so that a late pause of an older activity does not clear a newer one
                // that has already resumed.
                if (sTopActivity == activity) {
                    sTopActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Builds and shows a view, so it must be called on the main thread.
     */
    public static void show(Context context, String text) {
        AlertDialog dialog = new AlertDialog.Builder(sTopActivity != null ? sTopActivity : context)
                .setMessage(text)
                .create();
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();
    }
}
