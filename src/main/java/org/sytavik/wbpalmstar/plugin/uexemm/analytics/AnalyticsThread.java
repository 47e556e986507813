/*
 * Runs the periodic upload of analytics for one widget: each pass takes the data collected by
 * AnalyticsUtility plus whatever earlier passes stored in shared preferences, and either posts it
 * to the event report URL or stores it again, depending on the strategy given at construction.
 * Stored data live as one appended string under "app"/"reportData"; getReportData reads and clears
 * it, and a failed send appends the payload back, so data stay stored until the server answers
 * with status "success". Passes sleep by waiting on this thread for INTERVAL_TIME, which
 * AlterAnalyTime changes and interrupts with notify; finish ends the loop and stores what is left.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.IPLocation;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class AnalyticsThread extends Thread {
    /**
     * END only stores data, START sends stored data once per run, REALTIME sends every pass, DAILY
     * sends only on the first pass before any success and then once more than 24 hours have
     * passed, and WIFI sends only on a WiFi network; any other value just waits.
     */
    private static final int REPORT_STRATEGY_END = -2;
    private static final int REPORT_STRATEGY_START = 0;
    private static final int REPORT_STRATEGY_REALTIME = 1;
    private static final int REPORT_STRATEGY_DAILY = 2;
    private static final int REPORT_STRATEGY_WIFI = 3;

    private EMMWWidgetData mCurWData = null;
    private volatile boolean mIsRun = false;
    private int mReportStrategy = 0;
    /**
     * Milliseconds between passes, shared by every instance and rewritten by AlterAnalyTime to 200
     * or 5000.
     */
    public static int INTERVAL_TIME = 1000 * 5;
    public static final int uncommitted_audit = 0;
    public static final int committed_audit = 1;
    public static final int bind = 2;
    public static final int notNet = 3;

    public Context mContext = null;
    public static boolean dialogShow = false;
    /**
     * Filled by AnalyticsAgent.endEvent with the per-source timed events.
     */
    public static HashMap<String, HashMap<String, Event>> sEventMap = new HashMap<String, HashMap<String, Event>>();

    /**
     * Set after the first start-strategy pass so that later passes only store.
     */
    public boolean strategyStartReport = false;

    public AnalyticsThread(Context context, EMMWWidgetData curWData, int reportStrategy) {
        mContext = context;
        mCurWData = curWData;
        mReportStrategy = reportStrategy;
        this.setName("AppCan-Analytics");
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IPLocation.getIPLocation(mContext, mCurWData.m_appId);
            }
        });

        // Volatile so that finish, called from another thread, is seen at the next loop check.
        mIsRun = true;
        try {
            while (mIsRun) {
                String res = null;
                // Read from preferences on every pass; null until a daily send has succeeded.
                String reportTime = getReportTime();
                String reportData = null;
                String mCurTime = null;
                switch (mReportStrategy) {
                    case REPORT_STRATEGY_END:
                        // Stores the collected data only; this strategy never sends.
                        saveReportData(AnalyticsUtility.collectReportData(mCurWData));
                        break;
                    case REPORT_STRATEGY_START:
                        if (!strategyStartReport) {
                            LogUtils.logDebug("REPORT_STRATEGY_START");
                            // The first start-strategy pass sends only what earlier runs stored;
                            // if the store is empty it waits and sends nothing during this run.
                            reportData = getReportData();
                            if (TextUtils.isEmpty(reportData)) {
                                try {
                                    // wait needs this thread's monitor; a notify from
                                    // AlterAnalyTime or an interrupt ends it before INTERVAL_TIME.
                                    synchronized (this) {
                                        this.wait(INTERVAL_TIME);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The soft token is appended to the event report URL; the reply
                                // text is passed to saveReportData, which keeps the payload if the
                                // send did not succeed.
                                res = EMMHttpURLConnection.sendPostRequestByStream(mContext, mCurWData,
                                        EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(mContext, mCurWData), reportData)
                                        .getResult();

                                saveReportData(reportData, res);
                                LogUtils.logDebug("REPORT_STRATEGY_START res == " + res);
                            }
                            strategyStartReport = true;
                        } else {
                            // After the first pass, new data are only appended to the store.
                            saveReportData(AnalyticsUtility.collectReportData(mCurWData), null);
                        }

                        try {
                            synchronized (this) {
                                this.wait(INTERVAL_TIME);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case REPORT_STRATEGY_REALTIME:
                        LogUtils.logDebug("REPORT_STRATEGY_REALTIME");
                        // Fresh data and the stored backlog go out together; getReportData has
                        // already cleared the store, so saveReportData puts the payload back if
                        // the send fails.
                        reportData = AnalyticsUtility.collectReportData(mCurWData)
                                + getReportData();
                        if (reportData == null || reportData.length() == 0) {
                            try {
                                synchronized (this) {
                                    this.wait(INTERVAL_TIME);
                                }
                                continue;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        res = EMMHttpURLConnection.sendPostRequestByStream(mContext, mCurWData,
                                EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(mContext, mCurWData), reportData)
                                .getResult();

                        saveReportData(reportData, res);
                        LogUtils.logDebug("REPORT_STRATEGY_REALTIME res == " + res);

                        try {
                            synchronized (this) {
                                this.wait(INTERVAL_TIME);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case REPORT_STRATEGY_DAILY:
                        LogUtils.logDebug("REPORT_STRATEGY_DAILY");
                        reportData = AnalyticsUtility.collectReportData(mCurWData)
                                + getReportData();
                        if (reportData == null || reportData.length() == 0) {
                            try {
                                synchronized (this) {
                                    this.wait(INTERVAL_TIME);
                                }
                                continue;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        // No stored time means no daily send has yet succeeded, so this pass
                        // sends.
                        if (reportTime == null) {
                            res = EMMHttpURLConnection.sendPostRequestByStream(mContext, mCurWData,
                                    EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(mContext, mCurWData), reportData)
                                    .getResult();
                            if ("success".equals(saveReportData(reportData, res))) {
                                setReportTime();
                            }
                            // Waits before the next pass, so until a send succeeds this retries
                            // once per interval.
                            try {
                                synchronized (this) {
                                    this.wait(INTERVAL_TIME);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            mCurTime = SystemTime.getNowTime();
                            // Relies on SystemTime's text being parseable by the Date(String)
                            // constructor.
                            Date oldDate = new Date(reportTime);
                            Date curDate = new Date(mCurTime);
                            long time = curDate.getTime() - oldDate.getTime();
                            // 24 hours is 86,400,000 ms; a last success 25 hours earlier gives
                            // 90,000,000 ms and a send.
                            if (time > 1000 * 60 * 60 * 24) {

                                res = EMMHttpURLConnection.sendPostRequestByStream(mContext, mCurWData,
                                        EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(mContext, mCurWData), reportData)
                                        .getResult();
                                if ("success".equals(saveReportData(reportData, res))) {
                                    setReportTime();
                                }
                            } else {
                                // Within the day this puts the collected and stored data read
                                // above back for a later send.
                                saveReportData(reportData);
                            }
                        }

                        LogUtils.logDebug("REPORT_STRATEGY_DAILY res == " + res);

                        try {
                            synchronized (this) {
                                this.wait(INTERVAL_TIME);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case REPORT_STRATEGY_WIFI:
                        LogUtils.logDebug("REPORT_STRATEGY_WIFI");
                        String netState = NetworkUtils.getNetName(mContext);
                        // Off WiFi the store is not read; only the fresh data are appended to it.
                        if (!"WIFI".equals(netState)) {
                            saveReportData(AnalyticsUtility.collectReportData(mCurWData), null);
                            try {
                                synchronized (this) {
                                    this.wait(INTERVAL_TIME);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            continue;
                        }
                        // On WiFi fresh data and the stored backlog are sent together, as in the
                        // realtime case.
                        reportData = AnalyticsUtility.collectReportData(mCurWData)
                                + getReportData();
                        if (TextUtils.isEmpty(reportData)) {
                            try {
                                synchronized (this) {
                                    this.wait(INTERVAL_TIME);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        res = EMMHttpURLConnection.sendPostRequestByStream(mContext, mCurWData,
                                EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(mContext, mCurWData), reportData)
                                .getResult();

                        saveReportData(reportData, res);
                        LogUtils.logDebug("REPORT_STRATEGY_WIFI res == " + res);
                        break;

                    default:
                        try {
                            synchronized (this) {
                                this.wait(INTERVAL_TIME);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                }// switch
            }//while
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("reportThreadException", e);
        }
    }
    /**
     * Only clears the flag, so the loop exits after its current pass or wait; the final collected
     * data are stored rather than sent, and the shared connection is closed.
     */
    public void finish() {
        mIsRun = false;
        saveReportData(AnalyticsUtility.collectReportData(mCurWData), null);
        EMMHttpURLConnection.close();
    }

    public void killMyPid() {
        // Ends the whole app process, not just this thread.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void setReportTime() {
        SharedPrefUtils.putString(mContext, "app", "reportTime", SystemTime.getNowTime());
    }

    private String getReportTime() {
        return SharedPrefUtils.getString(mContext, "app", "reportTime", null);
    }

    /**
     * Synchronized with getReportData and with the waits on this object, so an append cannot land
     * between another thread's read and clear of the store; empty data are ignored.
     */
    private synchronized void saveReportData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String oldData = SharedPrefUtils.getString(mContext, "app", "reportData", "");
        SharedPrefUtils.putString(mContext, "app", "reportData", oldData + data);
        LogUtils.logDebug("oldData + data == " + oldData + data);
    }

    /**
     * Returns the server's status: {"status":"success"} returns "success" and stores nothing,
     * {"status":"fail"} stores the data and returns "fail", and an empty reply stores the data and
     * returns null.
     */
    private String saveReportData(String data, String res) {
        String result = null;
        if (res == null || res.length() <= 0) {
            saveReportData(data);
        } else {
            try {
                JSONObject json = new JSONObject(res);
                // A reply without a "status" field throws JSONException, so the data are stored
                // and null is returned.
                result = json.getString("status");
                if (!"success".equals(result)) {
                    saveReportData(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                saveReportData(data);
            }
        }
        return result;
    }

    /**
     * Read-and-clear: the caller then owns the returned data and must store it again if its send
     * fails.
     */
    private synchronized String getReportData() {
        String oldData = SharedPrefUtils.getString(mContext, "app", "reportData", "");
        SharedPrefUtils.putString(mContext, "app", "reportData", "");
        return oldData;
    }
}
