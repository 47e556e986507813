package cn.rongcloud.rce.lib;

import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rce.lib.log.RceLog;

/**
 * A {@link Callback} whose results are handed on to the UI thread: tasks call onSuccess/onFail
 * from any thread, screens override onSuccessOnUiThread/onFailOnUiThread.
 */
public abstract class SimpleResultCallback<T> implements Callback<T> {
    private static final String TAG = "SimpleResultCallback";

    @Override
    public void onSuccess(final T t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(t);
            }
        });
    }

    @Override
    public void onFail(final RceErrorCode errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFailOnUiThread(errorCode);
            }
        });
    }

    public void onSuccessOnUiThread(T t) {
    }

    public void onFailOnUiThread(RceErrorCode errorCode) {
        RceLog.e(TAG, "onFail : " + errorCode);
    }

    /** Runs at once on the UI thread, else posts to it. */
    static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
