package cn.rongcloud.rce.ui.utils.downtime;

/**
 * Hears a DownTimer on the thread that started it.
 */
public interface DownTimerListener {

    /**
     * Called about once a second with the time still to run.
     */
    void onTick(long millisUntilFinished);

    void onFinish();
}
