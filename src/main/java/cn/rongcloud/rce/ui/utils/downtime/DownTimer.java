package cn.rongcloud.rce.ui.utils.downtime;

import android.os.CountDownTimer;

/**
 * A countdown that ticks once a second and then finishes, telling its DownTimerListener. It runs
 * on the looper of the thread that calls startDown, normally the main thread.
 */
public class DownTimer {

    private static final long TICK_MILLIS = 1000;

    private DownTimerListener listener;
    private CountDownTimer countDownTimer;

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts counting down from millisInFuture; a countdown still running is stopped first.
     */
    public void startDown(long millisInFuture) {
        stopDown();
        countDownTimer = new CountDownTimer(millisInFuture, TICK_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    /**
     * Stops the countdown; the listener hears nothing more, not even onFinish.
     */
    public void stopDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
