/*
 * Runs the EMM plugin's network work on a background thread. Each instance is built by a static
 * factory with a numeric thread type, and run() uses that type to pick a single server request
 * (start report, login, registration, logout, verification image, certificate query and others).
 * The response string goes to the EUExEMM.EMMHandler through send2Callback with a per-request
 * code. Type 0 performs the start report: it retries up to three times, then acts on the response
 * (data erase, push, updates, widget status, plugin and window limits, analytics threads). Static
 * state shared by all instances is the latest context, the one-time URL initialisation flag, and a
 * local broadcast receiver registered for sub widgets.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsThread;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.SubWidgetAnalyticsThread;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.QueryUserCertDialog;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequestHeadVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.WidgetStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch.WidgetPatchUpdate;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.DeviceInfo;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.HttpMatchUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * The constructor is private, so instances come only from the static factories below; callers then
 * start() the thread, and run() does the work off the caller's thread.
 */
public class EMMThread extends Thread {
    /**
     * Static, so every constructor call overwrites it; stopSelf and all instances use the context
     * of the most recently created thread.
     */
    private static Context mContext;
    private EMMWWidgetData mCurWData;
    private EUExEMM.EMMHandler mHandler;
    private JSONObject mJsonData;
    /**
     * Selects the branch in run(); types 0 through 15 are handled and any other value only logs
     * "unknown threadType".
     */
    private int mThreadType = 0;
    private String mAppId;
    private boolean isAutoReport;
    /**
     * Read by type 3 (isCaAuth, caUrl), gated on non-null by type 12, and read and updated
     * (userName, certPath) by queryUserCert.
     */
    private AppCanCertVO mCertInfo;
    /**
     * Only the type 15 request sends this header object.
     */
    private HttpRequestHeadVO headVO;
    /**
     * A serviceType of 0 selects the default EMMURLMgr URLs, and any other value selects the grid
     * host derived from jwtKey. getUrlStartReport treats null as the default, but the login,
     * login-property and logout helpers read its fields directly, so those requests need a
     * non-null value.
     */
    private EMMAppVO emmAppVO;
    /**
     * Set true before an update starts in mainWidgetCheckUpdate; if it is still true inside the
     * synchronized block, the start-report worker waits on this thread object.
     */
    private boolean isWaitingForUpdate = false;
    /**
     * Static, so EMMURLMgr.initUrl runs only on the first construction in the process, using the
     * hosts derived from that first context.
     */
    private static boolean urlHasInit;

    /**
     * Initialises the URL manager once, then stores the type, context, handler and widget data.
     * wData must be non-null because m_appId is read immediately.
     */
    private EMMThread(Context context, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType) {
        if (!urlHasInit) {
            EMMURLMgr.initUrl(EMMUtils.getEMMHost(context), EMMUtils.getAnalyticsHost());
            urlHasInit = true;
        }
        mThreadType = threadType;
        mContext = context;
        mHandler = handler;
        mAppId = wData.m_appId;
        mCurWData = wData;
    }

    /**
     * Produces a thread with no JSON body, certificate or app VO set, for run branches that need
     * only the widget data and soft token.
     */
    public static EMMThread getGetDataThread(Context context, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType) {
        LogUtils.logDebug("getGetDataThread");
        return new EMMThread(context, handler, wData, threadType);
    }

    /**
     * Delegates to the four-argument certificate overload with an empty AppCanCertVO, which in
     * turn supplies an empty header and a new EMMAppVO.
     */
    public static EMMThread getPostThread(Context context, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                          JSONObject jsonData) {
        return getPostThread(context, handler, wData, threadType, jsonData, new AppCanCertVO());
    }

    /**
     * Unlike the other overloads, this one passes null for emmAppVO, so it suits only branches
     * that do not build their URL from that object.
     */
    public static EMMThread getPostThread(Context context, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                          JSONObject jsonData, HttpRequestHeadVO headVO) {
        return getPostThread(context, handler, wData, threadType, jsonData, new AppCanCertVO(), headVO, null);
    }

    /**
     * Fills in an empty HttpRequestHeadVO("", "") while keeping the caller's certificate and app
     * VO.
     */
    public static EMMThread getPostThread(Context context, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                          JSONObject jsonData, AppCanCertVO certVO, EMMAppVO emmAppVO) {
        return getPostThread(context, handler, wData, threadType, jsonData, certVO, new HttpRequestHeadVO("", ""), emmAppVO);
    }

    /**
     * Supplies an empty header and a fresh EMMAppVO, so URL helpers see a non-null VO with its
     * default field values.
     */
    public static EMMThread getPostThread(Context context, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                          JSONObject jsonData, AppCanCertVO certVO) {
        return getPostThread(context, handler, wData, threadType, jsonData, certVO, new HttpRequestHeadVO("", ""), new EMMAppVO());
    }

    /**
     * Every getPostThread overload ends here; it is the only factory that sets the JSON body and
     * the header VO.
     */
    public static EMMThread getPostThread(Context context, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                          JSONObject jsonData, AppCanCertVO certVO, HttpRequestHeadVO headVO, EMMAppVO emmAppVO) {
        LogUtils.logDebug("getPostThread");
        EMMThread thread = new EMMThread(context, handler, wData, threadType);
        thread.mJsonData = jsonData;
        thread.mCertInfo = certVO;
        thread.headVO = headVO;
        thread.emmAppVO = emmAppVO;
        return thread;
    }

    /**
     * Sets only the certificate info, which type 12 needs: it shows the query dialog only when
     * mCertInfo is non-null, and queryUserCert later reads its userName.
     */
    public static EMMThread getGetCertDataThread(Context context, EUExEMM.EMMHandler handler, EMMWWidgetData wData,
                                                 int threadType, AppCanCertVO certInfo) {
        LogUtils.logDebug("getGetCertDataThread");
        EMMThread thread = new EMMThread(context, handler, wData, threadType);
        thread.mCertInfo = certInfo;
        return thread;
    }

    /**
     * Builds the start-report thread. For sub widgets (m_wgtType not 0) it also registers a
     * one-shot local receiver for the update acknowledgement action. That receiver is stored in
     * the static mReceiver, replacing any earlier reference.
     */
    public static EMMThread widgetStartupThread(final Context inActivity, EUExEMM.EMMHandler handler, final EMMWWidgetData wData,
                                                int threadType, boolean isAutoReport, EMMAppVO emmAppVO) {
        LogUtils.logDebug("widgetStartupThread");
        EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
        thread.isAutoReport = isAutoReport;
        thread.mCurWData = wData;
        thread.emmAppVO = emmAppVO;
        // Main widgets (type 0) get no receiver; only sub widgets wait for the AppStore
        // acknowledgement.
        if (wData.m_wgtType != 0) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    // Only intents whose package equals this app's package are handled. An intent
                    // with no package set fails this check, and the receiver then stays
                    // registered.
                    if (context.getPackageName().equals(intent.getPackage())) {
                        try {
                            String appId = intent.getStringExtra("appId");
                            String type = intent.getStringExtra("type");
                            LogUtils.logDebug("SubWidgetAnalyticsThread OnReceive: " + appId + " type" + type);
                            // An acknowledgement for a different appId falls through without
                            // stopping, but the receiver is still unregistered below.
                            if (intent != null && wData.m_appId.equals(appId)) {
                                // A "doUpdateWithConfirm" acknowledgement for this widget calls
                                // stopSelf, which unregisters whatever receiver mReceiver
                                // currently holds.
                                if ("doUpdateWithConfirm".equals(type)) {
                                    EMMThread.stopSelf();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unregistering after any handled intent makes the receiver one-shot. The
                        // identity check stops it from clearing a newer receiver that a later
                        // widgetStartupThread stored in mReceiver.
                        LocalBroadcastManager.getInstance(inActivity).unregisterReceiver(this);
                        if (mReceiver == this) {
                            mReceiver = null;
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("org.sytavik.emm.widgetupdate.event.ack.action");
            // Registered with LocalBroadcastManager, so only in-process local broadcasts with this
            // action reach it. The request in subWidgetCheckUpdate goes out through
            // Context.sendBroadcast under a different action.
            LocalBroadcastManager.getInstance(inActivity).registerReceiver(mReceiver, filter);
        }
        return thread;
    }

    /**
     * Shared by all instances and holds at most one receiver; stopSelf and the receiver itself
     * both set it to null.
     */
    private static BroadcastReceiver mReceiver;

    /**
     * Static; unregisters through mContext, the context of the last constructed thread, and does
     * nothing when no receiver is stored.
     */
    public static void stopSelf() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Only changes the flag. It does not wake a worker already blocked in wait(); it affects only
     * whether mainWidgetCheckUpdate's later check waits.
     */
    public void setIsWaitingForUpdate(boolean isWaitingForUpdate) {
        this.isWaitingForUpdate = isWaitingForUpdate;
    }

    /**
     * Returns a pass result unless the app is force-connected and the server status is "error". In
     * that case the message is closeHints, or a localised exit message when closeHints is empty or
     * equals "error" in any case, and the exit dialog is requested. When not force-connected, an
     * error status is only logged.
     */
    private CheckWidgetVO checkEmmStatus(EMMStartReportResVO widgetResVO, int errorCode) {
        CheckWidgetVO resVO = new CheckWidgetVO();
        if (EMMAgent.getAppStatus().isForceConnected) {
            if ("error".equals(widgetResVO.status)) {
                String msg;
                if (TextUtils.isEmpty(widgetResVO.closeHints) || widgetResVO.closeHints.equalsIgnoreCase("error")) {
                    msg = EUExUtil.getString("exit_message_appid");
                } else {
                    msg = widgetResVO.closeHints;
                }
                handleReportStatusError(mContext, mCurWData, msg, errorCode);
                resVO.status = false;
                resVO.info = msg;
            }
        } else {
            LogUtils.logDebug("EMM MainWidgetReport Verify Cancelled ===Error Network");
        }
        return resVO;
    }

    /**
     * Offers an update only when newAppUrl is non-empty, the auto or manual config flag allows it,
     * and forceUpdate or needConfirm is anything but "false" (null counts). Example: forceUpdate
     * "false" with needConfirm "true" proceeds, while both "false" skips.
     */
    private void mainWidgetCheckUpdate(Context context, EMMStartReportResVO widgetResVO) {
        boolean isVersionUpdate = isAutoReport ? EMMAgent.getEMMConfig().isShowUpgradeAuto : EMMAgent.getEMMConfig().isShowUpgradeManual;
        if (!TextUtils.isEmpty(widgetResVO.newAppUrl) && (!"false".equals(widgetResVO.forceUpdate)
                || !"false".equals(widgetResVO.needConfirm)) && isVersionUpdate) {
            //保存灰度发布策略Id
            isWaitingForUpdate = true;
            // The grey-release strategy id is saved before either update path starts.
            GrayRelease.saveGrayReleaseStrategyId(context, widgetResVO, mCurWData.m_appId);
            // pkgType "patch" goes to the patch updater only when isPatchUpdate is on; otherwise
            // the flag is cleared so the worker does not wait. Any other pkgType shows the
            // full-package dialog.
            if ("patch".equals(widgetResVO.pkgType)) {
                //补丁包更新
                if (EMMAgent.getAppStatus().isPatchUpdate) {
                    WidgetPatchUpdate.updateWidget(context, widgetResVO, this, mHandler, mCurWData);
                } else {
                    LogUtils.logDebugO("emm patch updata, but isPatchUpdate is false!");
                    isWaitingForUpdate = false;
                }
            } else {
                //全量包更新
                EmmDialog.showNewAppDialog(context, widgetResVO, this, mCurWData);
            }
            // The flag is checked and wait() called under this thread's monitor. The worker
            // resumes only when code holding this object calls notify or notifyAll, or when
            // finish() interrupts it. An interrupt prints the trace and lets the start report
            // carry on.
            synchronized (this) {
                if (isWaitingForUpdate) {
                    LogUtils.logDebugO("waitingForWidgetUpdateFiles");
                    try {
                        //等待升级文件下载完成
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * With the AppStore plugin present, passes the raw report result, app id and widgetStatus
     * switch to it in a broadcast limited to this package. Otherwise, if widgetStatus is on, the
     * status is checked locally; the returned verdict is not used.
     */
    private void subWidgetCheckUpdate(Context context, String result, EMMStartReportResVO widgetResVO, int errorCode) {
        if (EMMUtils.isAppStorePluginExist(context)) {
            Intent intent = new Intent("org.sytavik.emm.widgetupdate.event.action");
            intent.putExtra("updateInfo", result);
            intent.putExtra("updateAppId", mCurWData.m_appId);
            intent.putExtra("isCheckAppStatus", EMMAgent.getAppStatus().widgetStatus);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
            LogUtils.logDebug("emm startUp result:" + result);
        } else if (EMMAgent.getAppStatus().widgetStatus) {
            //此时如果AppStore插件未安装，如果widgetStatus=true，检测app状态
            checkWidgetStatus(widgetResVO, errorCode);
        }
    }

    /**
     * Only a widgetStatus of "000" fails. If HttpMatchUtils finds URLs in closeHints, the last one
     * becomes the status passed to the exit dialog and every occurrence of it is removed from the
     * message. Example: last URL U in "closed U" gives message "closed " and status U. Empty or
     * "error" hints use the localised server exit message.
     */
    private CheckWidgetVO checkWidgetStatus(EMMStartReportResVO widgetResVO, int errorCode) {
        String msg = "";
        String status = "";
        CheckWidgetVO resVO = new CheckWidgetVO();
        if ("000".equals(widgetResVO.widgetStatus)) {
            if (!TextUtils.isEmpty(widgetResVO.closeHints) && !widgetResVO.closeHints.equalsIgnoreCase("error")) {
                LinkedList<String> directUrls = HttpMatchUtils.getUrlFromString(widgetResVO.closeHints);
                if (directUrls.size() == 0) {
                    msg = widgetResVO.closeHints;
                } else {
                    status = directUrls.getLast();
                    msg = widgetResVO.closeHints.replace(status, "");
                }
            } else {
                msg = EUExUtil.getString("exit_message_server");
            }
            handleReportStatusError(mContext, mCurWData, msg, status, errorCode);
            resVO.status = false;
            resVO.info = msg;
        }
        return resVO;
    }

    /**
     * Passes an empty status. Both overloads show the dialog on mContext, so the context argument
     * does not matter.
     */
    private void handleReportStatusError(Context context, EMMWWidgetData wwData, String message, int errorCode) {
        handleReportStatusError(mContext, wwData, message, "", errorCode);
    }

    private void handleReportStatusError(Context context, EMMWWidgetData wwData, String message, String status, int errorCode) {
        // The dialog is skipped only when errorCode is -3 and the config's isExitApp is false;
        // every other error code always shows it.
        if (errorCode != -3 || EMMAgent.getEMMConfig().isExitApp) {
            EmmDialog.showExitAppDialog(mContext, wwData, message, status);
        }
    }

    /**
     * Returns 0 to ask widgetStartup for another attempt, 1 for a finished report (success or
     * handled failure), and 2 when data was erased. It returns 0 only when the result is empty
     * before the third attempt. Example: empty on attempts 1 and 2 returns 0 twice; empty on
     * attempt 3 shows the failure dialog and returns 1.
     */
    private int parseStartReportResult(Context context, WidgetStartUpVO widgetResVO, String reportMsg, String url, int reportTime) {
        int status = 1;
        String result = widgetResVO.getResult();
        int errorCode = widgetResVO.getErrorCode();
        try {
            if (!TextUtils.isEmpty(result)) {
                EMMStartReportResVO resVO = null;
                // The JSON is parsed only when the error code counts as a success; otherwise resVO
                // stays null and the failure branch below runs.
                if (EMMUtils.isWidgetStartRepotSuccess(errorCode)) {
                    resVO = EMMDataMgr.parseStartReportJsonResult(result);
                }
                boolean hasParsedReportResult = resVO != null;
                // The raw result is stored whether or not it parsed.
                EMMUtils.saveWidgetReportResult(context, mCurWData, result);
                if(hasParsedReportResult) {
                    // Erase flow: shows the dialog, wipes the main app data or the sub app's data,
                    // then posts message 28 (main) or 29 (sub) after 3000 ms. Returning 2 makes
                    // widgetStartup skip the completion callback.
                    if ("true".equals(resVO.eraseData)) {
                        EmmDialog.showEraseDataDialog(context, EUExUtil.getString("plugin_uexemm_erase_data_msg"));
                        int what = 0;
                        if(mCurWData.m_wgtType == 0) {
                            // copyAssetsFinish is read before the main data is wiped and written
                            // back afterwards, so this one flag survives the erase.
                            boolean copyAssetsFinish = SharedPrefUtils.getBoolean(mContext, "widgetOneConfig", "copyAssetsFinish", false);
                            FileUtils.eraseMainAppData(context, mCurWData.m_widgetPath);
                            SharedPrefUtils.putBoolean(mContext, "widgetOneConfig", "copyAssetsFinish", copyAssetsFinish);
                            what = 28;
                        } else {
                            FileUtils.eraseSubAppData(context, mCurWData.m_appId);
                            what = 29;
                        }
                        // The erase marker is stored as the string "true" or "false" in the "app"
                        // preferences, and the non-erase branch resets it.
                        SharedPrefUtils.putString(mContext, "app", "erased_data_flg", "true");
                        mHandler.sendMessageDelayed(mCurWData.m_appId, what, 3000);
                        status = 2;
                    } else {
                        SharedPrefUtils.putString(mContext, "app", "erased_data_flg", "false");
                        SharedPrefUtils.putBoolean(mContext, "app", "enableScreenshot", resVO.enableScreenShot);
                        EMMUtils.saveWidgetStatus(context, resVO, reportMsg, url, mCurWData);
                        // On failure the dialog message replaces the result text, but errorCode is
                        // left as it was, so the completion callback's ok/fail status still
                        // follows errorCode.
                        CheckWidgetVO statusResVO = checkEmmStatus(resVO, errorCode);
                        if(!statusResVO.status) {
                            widgetResVO.setResult(statusResVO.info);
                            return 1;
                        }
                        // Sub widgets get their own preference file per app; for example, appId
                        // "abc" uses "saveDataabc" while the main widget uses "saveData".
                        String spName = "saveData";
                        if (mCurWData.m_wgtType != 0) {
                            spName = "saveData" + mCurWData.m_appId;
                        }
                        if (mCurWData.m_wgtType == 0) {
                            // When the widgetPush switch is off, the server value is overridden
                            // with "0" before it is stored, which keeps push type 0.
                            if (!EMMAgent.getAppStatus().widgetPush) {
                                resVO.pushMes = "0";
                            }
                            SharedPrefUtils.putString(mContext, spName, "pushMes", resVO.pushMes);
                            // The cached local value defaults to the server value. Push type is 1
                            // only when both are "1"; for example, server "1" with local "0" gives
                            // 0.
                            String cachePushStatus = SharedPrefUtils.getString(mContext, spName, "localPushMes", resVO.pushMes);
                            int pushType = 0;
                            if ("1".equals(resVO.pushMes) && "1".equals(cachePushStatus)) {
                                pushType = 1;
                            }
                            // The push service is looked up by name. If the class is absent, the
                            // exception reaches the outer catch, the rest of this parsing is
                            // skipped, and the case is handled as a network failure.
                            Intent intent = new Intent(context, Class.forName("org.sytavik.wbpalmstar.platform.push.PushService"));
                            intent.putExtra("type", pushType);
                            context.startService(intent);
                        }
                        if (mCurWData.m_wgtType == 0) {
                            // With appUpdate on, this call can block the worker until the update
                            // flow notifies it.
                            if (EMMAgent.getAppStatus().appUpdate) {
                                mainWidgetCheckUpdate(context, resVO);
                            }
                            // Both the static checkAppStatus flag and the widgetStatus switch must
                            // be on. A failing status replaces the result text.
                            if (EMMAgent.checkAppStatus && EMMAgent.getAppStatus().widgetStatus) {
                                CheckWidgetVO w = checkWidgetStatus(resVO, errorCode);
                                if(!w.status) {
                                    widgetResVO.setResult(w.info);
                                }
                            }
                        } else {
                            subWidgetCheckUpdate(context, result, resVO, errorCode);
                        }
                        LogUtils.logDebug("widgetstartreport finish");
                        // appParam is blanked before being stored, so with widgetParam off the
                        // saved value is always empty.
                        if (!EMMAgent.getAppStatus().widgetParam) {
                            LogUtils.logDebugO("widgetParam is close, so appParam will set null!");
                            resVO.appParam = "";
                        }
                        SharedPrefUtils.putString(mContext, spName, "appParam", resVO.appParam);
                        // The listener is optional; without it, plugin and window restrictions
                        // from the server are not applied here.
                        if (EMMAgent.mStartResultListener != null) {
                            EMMAgent.mStartResultListener.disablePlugins(mContext, mCurWData.m_wgtType, resVO.widgetPlugins, spName);
                            EMMAgent.mStartResultListener.disableWindows(mContext, mCurWData.m_wgtType, resVO.widgetWnds, spName);
                        }
                        // Analytics start only on platform version 3 with widgetAnalytics on, a
                        // non-empty reportMethod and an analytics host containing "appIn". A
                        // non-numeric reportMethod throws inside Integer.valueOf and reaches the
                        // outer catch.
                        if ((EMMAgent.PLATFORM_VERSION == 3) && EMMAgent.getAppStatus().widgetAnalytics && !TextUtils.isEmpty(resVO.reportMethod) && EMMUtils.getAnalyticsHost().contains("appIn")) {
                            if (mCurWData.m_wgtType == 0) {
                                // The main analytics thread is created once per process (static
                                // null check), while a sub widget's report thread is stopped and
                                // replaced on every report.
                                if (AnalyticsAgent.analyticsThread == null) {
                                    AnalyticsAgent.analyticsThread = new AnalyticsThread(mContext, mCurWData, Integer.valueOf(resVO.reportMethod));
                                    AnalyticsAgent.analyticsThread.start();
                                }
                            } else {
                                if (AnalyticsAgent.subWidgetReportThread != null) {
                                    AnalyticsAgent.subWidgetReportThread.stopSelf();
                                    AnalyticsAgent.subWidgetReportThread = null;
                                }
                                AnalyticsAgent.subWidgetReportThread = new SubWidgetAnalyticsThread(mCurWData, mContext, Integer.valueOf(resVO.reportMethod));
                                AnalyticsAgent.subWidgetReportThread.start();
                            }
                        }
                    }
                } else {
                    // Reached when the error code is not a success or parsing returned null. On
                    // version 3 the VO's code becomes -1, but the dialog check below still uses
                    // the code received; -2 shows no dialog.
                    if (EMMAgent.PLATFORM_VERSION == 3) {
                        widgetResVO.setErrorCode(-1);
                    }
                    if (-2 != errorCode) {
                        checkIsForceConnected(context, errorCode, result);
                    }
                }
            }else {
                // An empty response always marks the VO with -1. Before the third attempt it
                // returns 0 to retry, and on the third it shows the failure dialog.
                widgetResVO.setErrorCode(-1);
                if(reportTime>=3){
                    checkIsForceConnected(context, errorCode, EUExUtil.getString("plugin_uexemm_mamfail_msg"));
                }else{
                    status = 0;
                }
            }
        } catch (Exception e) {
            // Any exception in the steps above is treated as a network failure; the returned
            // status stays 1, so no retry follows.
            e.printStackTrace();
            LogUtils.oe("Emm Verify Cancelled : Error Network", e);
            checkIsForceConnected(context, errorCode, EUExUtil.getString("plugin_uexemm_mamfail_msg"));
        }
        return status;
    }

    /**
     * A null VO or serviceType 0 uses the default start-report URL; otherwise the grid host for
     * jwtKey is joined with the start-report suffix.
     */
    private String getUrlStartReport(Context context, EMMAppVO vo) {
        if (vo != null && vo.serviceType != 0) {
            String url = EMMUtils.getGridHost(context, vo.jwtKey) + EMMURLMgr
                    .getUrlStartReportSuffix();
            return url;
        } else {
            return EMMURLMgr.getUrlStartReport();
        }
    }

    /**
     * Makes the same default-or-grid choice as getUrlStartReport but reads vo.serviceType
     * directly, so vo must be non-null. The login-property and logout helpers below follow the
     * same pattern.
     */
    private String getUrlLogin(Context context, EMMAppVO vo) {
        String url;
        if (vo.serviceType == 0) {
            url = EMMURLMgr.getUrlLogin();
        } else {
            url = EMMUtils.getGridHost(context, vo.jwtKey) + EMMURLMgr.getUrlLoginSuffix();
        }
        return url;
    }

    private String getUrlGetLoginProperty(Context context, EMMAppVO vo) {
        String url;
        if (vo.serviceType == 0) {
            url = EMMURLMgr.getUrlGetLoginProperty();
        } else {
            url = EMMUtils.getGridHost(context, vo.jwtKey) + EMMURLMgr.getUrlGetLoginPropertySuffix();
        }
        return url;
    }

    private String getUrlLogout(Context context, EMMAppVO vo) {
        String url;
        if (vo.serviceType == 0) {
            url = EMMURLMgr.getUrlLogout();
        } else {
            url = EMMUtils.getGridHost(context, vo.jwtKey) + EMMURLMgr.getUrlLogoutSuffix();
        }
        return url;
    }

    /**
     * Runs only for sub widgets flagged for device binding, and not on platform version 3. It
     * posts the main app id, child app id, and the main app's access token and domain id. A JSON
     * error leaves the body partly filled, and the response is discarded.
     */
    private void subWidgetBindDevice() {
        if (mCurWData.m_wgtType != 0 && EMMUtils.getSubWidgetIsBindDevice(mContext, mCurWData.m_appId) &&
                EMMAgent.PLATFORM_VERSION != 3) {
            String host = EMMUtils.getEMMHost(mContext);
            EMMWWidgetData wwData = mCurWData;
            // Only service type 1 switches to the grid host; any other value keeps the EMM host.
            if (EMMUtils.getServiceTypeForAppid(mContext, wwData.m_appId) == 1) {
                String jwt = EMMUtils.getJwtKeyForAppid(mContext, wwData.m_appId);
                host = EMMUtils.getGridHost(mContext, jwt);
            }
            String urlBindDevice = host + EMMURLMgr.getSubWidgetBindDeviceSuffix();
            JSONObject input = new JSONObject();
            try {
                String appId = mCurWData.m_appId;
                String mainAppId = EMMUtils.getMainAppId(mContext, appId);
                String accessToken = EMMTokenUtils.getAccessTokenByAppId(mContext, mainAppId);
                String domainId = EMMUtils.getDomainIdByAppId(mContext, mainAppId);
                input.put("appId", mainAppId);
                input.put("childAppId", appId);
                input.put("accessToken", accessToken);
                input.put("domainId", domainId);
            } catch (Exception e) {
            }
            // Sent synchronously, so binding finishes before the start report in widgetStartup
            // begins.
            EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlBindDevice,
                    EMMDataMgr.putDataToJsonObj(input), false).getResult();
        }
    }

    /**
     * Drives the start report: optional sub-widget binding, network and first-start checks, up to
     * three report attempts, a version-3 error upload, and finally the completion callback for the
     * main widget.
     */
    private void widgetStartup(String softToken) {
        LogUtils.logDebug("widgetStartup widget type = " + mCurWData.m_wgtType);
        subWidgetBindDevice();
        // When force-connected and offline, it shows the failure dialog and returns with no report
        // and no completion callback.
        if (EMMAgent.getAppStatus().isForceConnected && !NetworkUtils.isNetworkAvailable(mContext)) {
            EmmDialog.showMAMFail(mContext, mCurWData);
            return;
        }
        // On a tenant's first start (not version 3), JS callback 24 is sent instead of reporting.
        if (EMMAgent.PLATFORM_VERSION != 3 && EMMUtils.isAppFirstStart(EMMUtils.getTenantAccount(mContext))) {
            EMMAgent.getInstance().getEUExEMMInstance().onJsCallback(24, null);
            return;
        }
        int status = 0;
        WidgetStartUpVO widgetResVO = new WidgetStartUpVO();
        // The main widget reports with the root widget's data; a sub widget reports with its own.
        EMMWWidgetData wwData = mCurWData.m_wgtType == 0 ? EMMAgent.s_rootWgt : mCurWData;
        int reportTime = 0;
        // Repeats only while parseStartReportResult returns 0 and fewer than three attempts were
        // made. Example: an empty reply on attempt 1 returns 0, attempt 2 succeeds with 1, and the
        // loop stops.
        do {
            String startReportUrl = getUrlStartReport(mContext, emmAppVO);
            String reportMsg = "";
            reportTime ++;
            // Non-v3 sends a form post, and changeToWidgetStartUpInfo derives the result and error
            // code. Version 3 posts a stream to the URL with the soft token appended and forces
            // the error code to 0.
            if (EMMAgent.PLATFORM_VERSION != 3) {
                JSONObject json = SafetyVerify.getStartAuthorizeMsgExV4(mContext, wwData);
                String result = EMMHttpURLConnection
                        .sendPostRequestByFrom(mContext, mCurWData, startReportUrl, EMMDataMgr.putDataToJsonObj(json), false)
                        .getResult();
                reportMsg = json.toString();
                widgetResVO = EMMDataMgr.changeToWidgetStartUpInfo(result);
            } else {
                startReportUrl = startReportUrl + softToken;
                reportMsg = SafetyVerify.getStartAuthorizeMsgEx(mContext, wwData);
                widgetResVO.setResult(EMMHttpURLConnection.sendPostRequestByStream(mContext, mCurWData, startReportUrl, reportMsg)
                        .getResult());
                widgetResVO.setErrorCode(0);
            }
            // The root check runs on every attempt for the main widget and can end the process
            // before parsing.
            if (mCurWData.m_wgtType == 0) {
                checkRoot();
            }
            status = parseStartReportResult(mContext, widgetResVO, reportMsg, startReportUrl, reportTime);
        } while (status == 0 && reportTime<3);

        // On version 3, a stored analytics error is uploaded after the report; its response is
        // only logged.
        if (EMMAgent.PLATFORM_VERSION == 3) {
            String error = AnalyticsAgent.getError(mContext);
            if (!TextUtils.isEmpty(error)) {
                String analyticsUrl = EMMURLMgr.getUrlErrorReport() + EMMTokenUtils.getSoftToken(mContext,
                        mCurWData);
                String errorRes = EMMHttpURLConnection.sendPostRequestByStream(mContext,
                        mCurWData, analyticsUrl, error).getResult();
                LogUtils.logDebug("error res == " + errorRes);
            }
        }
        // Erased data (status 2) and sub widgets get no completion callback here.
        if (2!=status) {
            if (mCurWData.m_wgtType == 0) {
                mainWidgetStartReportComplete(isAutoReport, widgetResVO);
            }
        }
    }

    /**
     * Shows the failure dialog only when force-connected, and then not for error code -3 unless
     * isExitApp is set. Without force connection the failure is only logged and the app continues.
     */
    private void checkIsForceConnected(Context context, int errorCode, String msg) {
        if (EMMAgent.getAppStatus().isForceConnected) {
            if (errorCode != -3 || EMMAgent.getEMMConfig().isExitApp) {
                EmmDialog.showMAMFail(context, msg, mHandler, mCurWData, isAutoReport);
            }
        } else {
            LogUtils.logError("Emm Verify fail, but ForceConnected: false.So you can enter the app.");
            LogUtils.logDebugO("Emm Verify fail, but ForceConnected: false.So you can enter the app.");
        }
    }

    /**
     * Sends callback 22 for an automatic report and 23 for a manual one. An error code of 0 gives
     * {"status":"ok"}; any other gives "fail" with info. Example: code -1 and result "x" give info
     * {"errorCode":-1,"errorInfo":"x"}.
     */
    private void mainWidgetStartReportComplete(boolean isAutoStartReport, WidgetStartUpVO resVO) {
        JSONObject json = new JSONObject();
        int what;
        if (isAutoStartReport) {
            what = 22;
        } else {
            what = 23;
        }
        try {
            int errorCode = resVO.getErrorCode();
            if (errorCode == 0) {
                json.put("status", "ok");
            } else {
                json.put("status", "fail");
                JSONObject info = new JSONObject();
                info.put("errorCode", errorCode);
                info.put("errorInfo", resVO.getResult());
                json.put("info", info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("mainWidgetStartReportComplete");
        EMMAgent.getInstance().getEUExEMMInstance().onJsCallback(what, json.toString());
    }

    /**
     * When checkRoot is on and the device is rooted, it shows the exit dialog, sleeps 5000 ms on
     * this worker, then kills the process. An interrupt cuts the sleep short but still reaches
     * killMyPid.
     */
    private void checkRoot() {
        if (EMMAgent.getAppStatus().checkRoot) {
            if (DeviceInfo.deviceBeRoot()) {
                EmmDialog.showExitAppDialog(mContext, mCurWData, EUExUtil.getString("plugin_uexemm_not_root_prompt"));
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                killMyPid();
            }
        }
    }

    /**
     * Runs at background priority. The soft token is fetched once before the switch, even for
     * types that never append it.
     */
    @Override
    public void run() {
        LogUtils.logDebug("Thread " + mThreadType);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        String softToken = EMMTokenUtils.getSoftToken(mContext, mCurWData);
        String result;
        switch (mThreadType) {
            case 0:
                widgetStartup(softToken);
                break;
            case 1: {
                // Non-v3 posts to the default or grid property URL and converts a non-empty reply
                // to the V3 format. Version 3 sends a GET with {appId} replaced by this thread's
                // app id.
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    String url = getUrlGetLoginProperty(mContext, emmAppVO);
                    result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                } else {
                    String url = EMMURLMgr.getUrlGetLoginProperty().replace("{appId}", mAppId);
                    result = EMMHttpURLConnection.sendGetRequest(mContext, mCurWData, url).getResult();
                }
                mHandler.send2Callback(result, 1);
                break;
            }
            case 2: {
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData,
                        EMMURLMgr.getUrlRegist(), mJsonData, false).getResult();
                // Non-v3 replies are converted to the V3 format so the callback sees one format;
                // an empty or null result is passed on unchanged.
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                mHandler.send2Callback(result, 2);
                break;
            }
            case 3: {
                // CA authentication uses the certificate's caUrl plus the login suffix and passes
                // isCaAuth to the connection; otherwise the default or grid login URL is used.
                boolean isCaAuth = mCertInfo != null ? mCertInfo.isCaAuth : false;
                String url;
                if (isCaAuth) {
                    url = mCertInfo.caUrl + EMMURLMgr.getUrlLoginSuffix();
                } else {
                    url = getUrlLogin(mContext, emmAppVO);
                }
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url = url + softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, isCaAuth).getResult();
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                // The access token and domain id are parsed from the reply and saved for mAppId
                // before the callback, whatever the reply says.
                String accessToken = EMMDataMgr.parseValueFromV3Result(result, "accessToken");
                EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
                String domainId = EMMDataMgr.parseValueFromV3Result(result, "domainId");
                EMMUtils.setDomainIdByAppId(mContext, mAppId, domainId);
                mHandler.send2Callback(result, 3);
                break;
            }
            case 4: {
                String url = EMMURLMgr.getUrlSSLogin();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url = url + softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                // Unlike type 3, the token is read with parseAccessToken rather than the generic
                // V3 value lookup.
                String accessToken = EMMDataMgr.parseAccessToken(result);
                EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
                String domainId = EMMDataMgr.parseValueFromV3Result(result, "domainId");
                EMMUtils.setDomainIdByAppId(mContext, mAppId, domainId);
                mHandler.send2Callback(result, 4);
                break;
            }
            case 5: {
                String url = EMMURLMgr.getUrlBindUserRelation();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url = url + softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                String accessToken = EMMDataMgr.parseAccessToken(result);
                EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
                String domainId = EMMDataMgr.parseValueFromV3Result(result, "domainId");
                EMMUtils.setDomainIdByAppId(mContext, mAppId, domainId);
                mHandler.send2Callback(result, 5);
                break;
            }
            case 6: {
                // Types 6 to 8 append the soft token on every platform version and pass the reply
                // on without V3 conversion.
                String url = EMMURLMgr.getUrlValidateCode() + softToken;
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                mHandler.send2Callback(result, 6);
                break;
            }
            case 7: {
                String url = EMMURLMgr.getUrlBoundOtherInfo() + softToken;
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                mHandler.send2Callback(result, 7);
                break;
            }
            case 8: {
                String url = EMMURLMgr.getUrlValidateBindCode() + softToken;
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                mHandler.send2Callback(result, 8);
                break;
            }
            case 9: {
                // Logout uses the default or grid URL, and its reply is passed on without
                // conversion.
                String url = getUrlLogout(mContext, emmAppVO);
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url = url + softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                mHandler.send2Callback(result, 9);
                break;
            }
            case 10: {
                String url = EMMURLMgr.getUrlGetVerificationImage();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url = url + softToken;
                }
                // The image is written to the external cache directory under a time-based name
                // such as "verify<millis>.jpg", so each call creates a new file.
                File cacheDir = mContext.getExternalCacheDir();
                LogUtils.logDebugO(url);
                String fileName = "verify" + System.currentTimeMillis() + ".jpg";
                File file = new File(cacheDir, fileName);
                boolean isSuccess = EMMHttpURLConnection.getNetworkFile(mContext, mCurWData, url, mJsonData,
                        "application/x-www-form-urlencoded", "POST", file);
                JSONObject json = new JSONObject();
                try {
                    json.put("status", isSuccess ? "ok" : "fail");
                    JSONObject info = new JSONObject();
                    info.put("imagePath", file.getAbsolutePath());
                    json.put("info", isSuccess ? info : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String ret = json.toString();
                System.out.println(ret);
                // org.json escapes "/" as "\/" in toString(), so stripping backslashes gives a
                // plain file path in the callback. The callback code is 14, not the thread type.
                String ret2 = ret.replaceAll("\\\\", "");
                System.out.println(ret2);
                mHandler.send2Callback(ret2, 14);
                break;
            }
            case 11: {
                String url = EMMURLMgr.getUrlChangePassword();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url = url + softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                // From here the callback codes differ from the thread types: 11 sends 19, 13 sends
                // 25, 14 sends 31, 15 sends 32.
                mHandler.send2Callback(result, 19);
                break;
            }
            case 12:
                // Only schedules the dialog; this branch sends no callback itself. The query runs
                // later from the dialog button.
                if (mCertInfo != null) {
                    showQueryUserCertDialog(mContext);
                }
                break;
            case 13: {
                String url = EMMURLMgr.getUrlReleaseUserRelation();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url = url + softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                // Types 13, 14 and 15 convert non-empty replies to the V3 format regardless of the
                // platform version.
                if (!TextUtils.isEmpty(result)) {
                    result = EMMDataMgr.changeToV3Result(result);
                }
                mHandler.send2Callback(result, 25);
                break;
            }
            case 14:
                result = EMMHttpURLConnection.sendGetRequest(mContext, mCurWData, EMMURLMgr.getUrlGetGridList()).getResult();
                if (!TextUtils.isEmpty(result)) {
                    result = EMMDataMgr.changeToV3Result(result);
                }
                mHandler.send2Callback(result, 31);
                break;
            case 15: {
                String url = EMMURLMgr.getUrlValitionTwt();
                // This is the only request that passes headVO to the connection.
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url,
                        mJsonData, false, headVO).getResult();
                if (!TextUtils.isEmpty(result)) {
                    result = EMMDataMgr.changeToV3Result(result);
                }
                mHandler.send2Callback(result, 32);
                break;
            }
            default:
                LogUtils.logDebug("unknown threadType");
                break;
        }
    }

    /**
     * Posts to the main looper because the dialog has to be built on the UI thread. The context
     * must be an Activity, since setParams casts it. Only the query button starts queryUserCert,
     * on a new thread so the download stays off the UI thread, and then dismisses the dialog.
     */
    private void showQueryUserCertDialog(final Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final QueryUserCertDialog dialog = new QueryUserCertDialog(context, EUExUtil.getResStyleID("plugin_emm_query_user_cert_style"));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Replaces the MATCH_PARENT size set just above with the measured screen size.
                setParams(context, params);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDialogButtonClickListener(new QueryUserCertDialog.OnDialogButtonClickListener() {

                    @Override
                    public void onDialogButtonClick(View v, final String account) {
                        if (EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_btn") == v.getId()) {
                            new Thread() {
                                public void run() {
                                    queryUserCert(account);
                                }
                            }.start();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Width becomes the display width, and height becomes the display height minus the decor
     * view's top. Example: 1920 pixels high with the decor top at 0 gives 1920.
     */
    private static void setParams(Context context, ViewGroup.LayoutParams params) {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect rect = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        params.height = metrics.heightPixels - decorView.getTop();
        params.width = metrics.widthPixels;
    }

    /**
     * Appends the account to the certificate query URL and downloads into the internal files
     * directory under the MD5 of userName plus a timestamp, deleting any same-named file first.
     * Success stores the path in mCertInfo and preferences; either way callback 21 reports ok with
     * certPath or fail.
     */
    private void queryUserCert(String account) {
        String url = EMMURLMgr.getUrlQuertyCert() + account;
        boolean result = false;
        String path = "";
        JSONObject jsonObject = new JSONObject();
        try {
            String currentTime = SystemTime.getSpecialFormatTime("yyyyMMddhhmmss");
            String fileName = MD5Encryption.getMD5Code(mCertInfo.userName + currentTime);
            path = mContext.getFilesDir() + "/" + fileName;
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            result = EMMHttpURLConnection.getNetworkFile(mContext, mCurWData, url, "POST", file);
            if (result) {
                mCertInfo.certPath = path;
                saveCaCert(mCertInfo.userName, path);
            }
            if (result) {
                JSONObject info = new JSONObject();
                info.put("certPath", path);
                jsonObject.put("status", "ok");
                jsonObject.put("info", info);
            } else {
                jsonObject.put("status", "fail");
                jsonObject.put("info", "CA证书下载失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHandler.send2Callback(jsonObject.toString(), 21);
    }

    /**
     * Interrupting ends a wait in mainWidgetCheckUpdate or a sleep in checkRoot. The static
     * close() is then called on the connection helper.
     */
    public void finish() {
        //中断线程并关闭网络连接
        interrupt();
        EMMHttpURLConnection.close();
    }

    /**
     * Kills the whole app process, not just this thread.
     */
    public void killMyPid() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /*
     * 保存指定用户名的CA证书
     *
     * @param userName
     * @param encData  证书路径
     */
    private void saveCaCert(String userName, String encData) {
        // An empty path is skipped. Otherwise the path is stored in "cert_infor" under the MD5 of
        // the user name, so a later download for the same user overwrites the entry.
        if (TextUtils.isEmpty(encData)) {
            LogUtils.logDebug("CA证书路径为空");
            return;
        }
        String key = MD5Encryption.getMD5Code(userName);
        SharedPrefUtils.putString(mContext, "cert_infor", key, encData);
    }

    /**
     * Defaults mean pass: the check methods set status to false and fill info only on failure, so
     * a freshly built instance reports success.
     */
    class CheckWidgetVO {
        boolean status = true;
        String info = "";
    }
}
