/*
 * Runs a dedicated looper thread that switches the shared reporting interval of AnalyticsThread
 * and SubWidgetAnalyticsThread between a fast and a slow rate. Each fastAnalytics call sets the
 * fast rate at once, moves the return to the slow rate 15 seconds out, and wakes both report
 * threads from their timed waits. The handler exists only after run has prepared the looper, so
 * calls made before the thread runs only do the wake-up. interrupt stops the looper and drops the
 * singleton, so the next getInstance builds a fresh thread.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

public class AlterAnalyTime extends Thread {

    private static AlterAnalyTime alterAnalyTime;

    private static final String TAG = "AlterAnalyTime";

    private static final int WHAT_FREQ_HIGH = 0;
    private static final int WHAT_FREQ_LOW = 1;
    /**
     * Milliseconds: 200 while analytics activity is recent, 5000 otherwise.
     */
    private static final int INTERVAL_TIME_SHORT = 200;
    private static final int INTERVAL_TIME_LONG = 5000;

    private Handler handler;

    private AlterAnalyTime() {
        super(TAG);
    }

    public static AlterAnalyTime getInstance() {
        if (alterAnalyTime == null) {
            alterAnalyTime = new AlterAnalyTime();
        }
        return alterAnalyTime;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, so it binds to this thread's looper and the interval
        // changes run here, not on the caller's thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_FREQ_HIGH:
                        LogUtils.logDebugO("AnalyticsFrequency High: " + INTERVAL_TIME_SHORT);
                        AnalyticsThread.INTERVAL_TIME = INTERVAL_TIME_SHORT;
                        SubWidgetAnalyticsThread.INTERVAL_TIME = INTERVAL_TIME_SHORT;
                        break;
                    case WHAT_FREQ_LOW:
                        LogUtils.logDebugO("AnalyticsFrequency Low: " + INTERVAL_TIME_LONG);
                        AnalyticsThread.INTERVAL_TIME = INTERVAL_TIME_LONG;
                        SubWidgetAnalyticsThread.INTERVAL_TIME = INTERVAL_TIME_LONG;
                        break;
                }
            }
        };

        // Applies the fast rate as soon as the handler exists, before the looper starts
        // dispatching.
        fastAnalytics();

        Looper.loop();
    }
    public void fastAnalytics() {
        // 主动上报,INTERVAL_TIME频率变换
        if (null != handler) {
            // Removing the pending slow switch first makes each call restart the 15-second window:
            // calls at 0 s and 10 s keep 200 ms until 25 s.
            handler.removeMessages(WHAT_FREQ_LOW);
            handler.sendEmptyMessage(WHAT_FREQ_HIGH);
            handler.sendEmptyMessageDelayed(WHAT_FREQ_LOW, 1000 * 15);
        }

        if (null != AnalyticsAgent.analyticsThread) {
            // notify requires holding the thread's monitor; the report threads wait on themselves,
            // so this ends their current wait early.
            synchronized (AnalyticsAgent.analyticsThread) {
                try {
                    AnalyticsAgent.analyticsThread.notify();
                } catch (Exception e) {
                    LogUtils.oe("analyticsThreadAlterTime", e);
                }
            }
        }

        if (null != AnalyticsAgent.subWidgetReportThread) {
            synchronized (AnalyticsAgent.subWidgetReportThread) {
                try {
                    AnalyticsAgent.subWidgetReportThread.notify();
                } catch (Exception e) {
                    LogUtils.oe("subWidgetReportThreadAlterTime", e);
                }
            }
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        if (null != handler) {
            handler.removeMessages(WHAT_FREQ_HIGH);
            handler.removeMessages(WHAT_FREQ_LOW);
            handler.getLooper().quit();
        }
        alterAnalyTime = null;
    }

    public static void finish() {
        if (alterAnalyTime != null) {
            alterAnalyTime.interrupt();
        }
    }
}
