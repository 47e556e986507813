package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.log.RceLog;

/**
 * A {@link Callback} for calls that only succeed or fail: onSuccess(true) becomes
 * onTrueOnUiThread, onSuccess(false) and onFail become onFalseOnUiThread, both on the UI thread.
 */
public abstract class BooleanResultCallback implements Callback<Boolean> {
    private static final String TAG = "BooleanResultCallback";

    @Override
    public void onSuccess(final Boolean result) {
        SimpleResultCallback.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != null && result) {
                    onTrueOnUiThread();
                } else {
                    onFalseOnUiThread(RceErrorCode.UNKNOWN);
                }
            }
        });
    }

    @Override
    public void onFail(final RceErrorCode errorCode) {
        SimpleResultCallback.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFalseOnUiThread(errorCode);
            }
        });
    }

    public void onTrueOnUiThread() {
    }

    public void onFalseOnUiThread(RceErrorCode errorCode) {
        RceLog.e(TAG, "onFalse : " + errorCode);
    }
}
