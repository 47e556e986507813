/*
 * Downloads, unpacks and records sub-apps and their upgrades for the app store plugin, and shows
 * the upgrade prompt. launch starts a download task; when it finishes, a native package is handed
 * to EUExAppStoreMgr for install, while a widget package goes to unzip, which extracts it on a
 * background task, writes its state through AppBeanDao and hands the result to a
 * ViewDataMgrCallBack. The checkUpdate variants read an EMMStartUpVO and either upgrade at once
 * through update, or show a dialog whose positive button re-enters launch. Downloads started by
 * launch are tracked in a static AppTaskList shared by every instance, and update downloads in
 * AppStoreMainView.APP_DOWNLOAD_LIST.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.Executors;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.upgrade.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.EMMStartUpVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class ViewDataManager implements AppStoreConstant {

    /**
     * Callback that hasNewAppHandler passes to update and to the upgrade dialog; launch, unzip and
     * the public checkUpdate variants take their callback as a parameter, which shadows this field
     * inside them.
     */
    protected ViewDataMgrCallBack mViewDataMgrCallBack;
    private Context mContext;
    private AppBean mAppBean;
    private WWidgetData mWgtData;
    /**
     * Static, so every manager sees the same list: launch's download task adds itself from
     * doInBackground and removes itself in both its completion and cancel handlers, and
     * downloadTaskRun scans it.
     */
    private static AppTaskList mAppTaskList = new AppTaskList();
    /**
     * Last task started by update; the open branch of launch refuses to open the app until this
     * task reports FINISHED.
     */
    private AppDownTask updateDownTask;
    /**
     * Collects the tasks handed to addTask.
     */
    private LinkedList<AsyncTask<Void, Void, Object>> unzipTaskList = new LinkedList<AsyncTask<Void, Void, Object>>();

    public Context getContext() {
        return mContext;
    }

    public AppBean getAppBean() {
        return mAppBean;
    }

    public static AppTaskList getAppTaskList() {
        return mAppTaskList;
    }

    public ViewDataMgrCallBack getViewDataMgrCallBack() {
        return mViewDataMgrCallBack;
    }

    public ViewDataManager(Context context, WWidgetData wgtData) {
        super();
        this.mContext = context;
        this.mWgtData = wgtData;
    }

    /**
     * Linear scan comparing the bean's app id with each task id; for example, with tasks for ids
     * "a" and "b", bean id "b" gives true and "c" gives false. A null bean always gives false, and
     * null entries are skipped. The loop keeps going after a match, so the result is the same
     * whatever the order.
     */
    public static boolean downloadTaskRun(AppBean bean) {
        boolean isRun = false;
        int size = mAppTaskList.size();
        for (int i = 0; i < size; i++) {
            if (null != bean && null != mAppTaskList.getTask(i) && bean.getAppId().equals(
                    mAppTaskList.getTask(i).getTaskId())) {
                isRun = true;
            }
        }
        return isRun;
    }

    /**
     * Runs one action for appBean. Download checks the network, marks the app DOWNLOADING, calls
     * onStartDownload and then starts the download task. Open only opens the app and never reaches
     * the task. Other types skip the switch and start a task whose doInBackground returns null,
     * which the completion handler then ignores.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void launch(final Context context, final AppBean appBean, int type,
                          final boolean isUpdate, final String pkgType, final EMMStartUpVO startUpInfo, final boolean isVisibleAppStore, final ViewDataMgrCallBack mViewDataMgrCallBack) {
        this.mAppBean = appBean;
        switch (type) {
            case TYPE_ACTION_APP_DOWNLOAD:
                // Offline: show a toast and return before the database state or the callback is
                // touched.
                if (!NetworkUtils.isOnline(context)) {
                    ViewUtils.showToast(context, EUExUtil.getString("plugin_appstore_not_force"), Toast.LENGTH_SHORT);
                    return;
                }
                AppBeanDao mAppBeanDao = new AppBeanDao(context);
                mAppBeanDao.updateAppState(appBean.getAppId(), STATE_DOWNLOADING, null);
                mViewDataMgrCallBack.onStartDownload();
                break;
            case TYPE_ACTION_APP_OPEN:
                if (updateDownTask != null) {
                    LogUtils.logDebug("update downTask status:" + updateDownTask.getStatus());
                }
                // A PENDING or RUNNING update task makes this return without opening, so the app
                // is not opened while its update download is still in progress; with no update
                // task, or a finished one, the app opens at once.
                if (updateDownTask == null || AsyncTask.Status.FINISHED == updateDownTask.getStatus()) {
                    mViewDataMgrCallBack.openApp(mContext, appBean);
                    LogUtils.logDebug("AppDownTask doInBackground TYPE_ACTION_APP_OPEN");
                } else {
                    return;
                }
                return;

            default:
                break;
        }

        // Reached only for non-open types. For a download, the DOWNLOADING state and
        // onStartDownload have already happened when this duplicate check returns early.
        if (AppStoreMainView.isDownloadRunning(appBean.getAppId())) {
            LogUtils.logDebugO("update downloadTask is Running: " + appBean.getAppId());
            return;
        }
        AppDownTask downloadTask = new AppDownTask(context, appBean, type, isVisibleAppStore, true) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Object... params) {

                LogUtils.logDebug("AppDownTask doInBackground type:" + type);
                Object obj = null;
                switch (type) {
                    case TYPE_ACTION_APP_DOWNLOAD:
                        // Registered from the worker thread as it starts, so downloadTaskRun only
                        // sees it once the download is under way.
                        mAppTaskList.addTask(this);
                        AppHttpDataManager.appInstallReport(mContext, appBean, ViewDataManager.this.mWgtData);
                        LogUtils.logDebugO("sub app download url:" + appBean.getDownloadUrl());
                        // The URL, the flag "0" and the package type go to the base AppDownTask
                        // download; update passes "1" in the same slot.
                        obj = super.doInBackground(appBean.getDownloadUrl(), "0", pkgType);
                        break;
                    default:
                        break;
                }
                return obj;
            }

            @Override
            public void handleOnCanceled(MyAsyncTask task) {
                super.handleOnCanceled(task);
                mAppTaskList.removeTask(this);
                LogUtils.logDebug("handleOnCanceled " + this.getStatus());
            }

            @Override
            public void handleOnCompleted(MyAsyncTask task, Object result) {
                super.handleOnCompleted(task, result);
                mAppTaskList.removeTask(this);
                LogUtils.logDebug("handleOnCompleted " + this.getStatus());
                // A null result from a download means it failed: report through downAppFail and
                // skip the install and unzip steps below.
                if (result == null && type == TYPE_ACTION_APP_DOWNLOAD) {
                    mViewDataMgrCallBack.downAppFail(mContext, appBean, startUpInfo, isUpdate);
                    return;
                }
                // Native packages are installed directly; anything else is treated as a widget
                // archive that must be unpacked.
                if (AppUtils.isNativeApp(appBean.getType())) {
                    if (result instanceof File) {
                        File appFile = (File) result;
                        // Only an existing file moves on: the state becomes DOWNLOADED, the
                        // install starts, the APK path is saved and the stored progress is
                        // cleared, in that order.
                        if (appFile != null && appFile.exists()) {
                            new AppBeanDao(mContext).updateAppState(appBean.getAppId(), STATE_DOWNLOADED, null);
                            EUExAppStoreMgr.getInstance().installApp(appBean, appFile);
                            AppLocalDataManager.saveApkPath(mContext, appBean.getAppId(),
                                    appFile.getAbsolutePath());
                            AppLocalDataManager.removeProgress(mContext, appBean.getAppId());
                        }
                    }
                } else {
                    // A widget download is marked DOWNLOADED before unzip runs; unzip then
                    // overwrites the state with INSTALLED once extraction succeeds.
                    if (type == TYPE_ACTION_APP_DOWNLOAD && result instanceof File) {
                        File localPath = (File) result;
                        new AppBeanDao(mContext).updateAppState(appBean.getAppId(), STATE_DOWNLOADED, null);
                        ViewDataManager.this.unzip(mContext, appBean, localPath.getAbsolutePath(), type, isUpdate, startUpInfo, mViewDataMgrCallBack);
                    }
                }
            }


        };

        // Each call builds a new cached thread pool, so downloads run in parallel instead of
        // queuing on AsyncTask's shared serial executor; executeOnExecutor needs API 11, hence the
        // TargetApi annotation.
        downloadTask.executeOnExecutor(Executors.newCachedThreadPool());

    }


    /**
     * Tells the plugin first whether a new version exists, then, for a new version, runs the
     * shared handler without an app status check, extra data or opening the app, using the
     * resource cancel text.
     */
    public void checkUpdate(final Context context, final EUExAppStoreMgr mgr, final AppBean appBean, final EMMStartUpVO vo, final String appResUrl) {

        if (vo.hasNewAppUrl()) {
            mgr.cbCheckUpdate(CHECK_UPDATE_NEW_VER, appResUrl);
            hasNewAppHandler(context, appBean, vo, false, EUExUtil.getString("plugin_appstore_cancel"), null, false);
        } else {
            mgr.cbCheckUpdate(CHECK_UPDATE_NO_NEW_VER, null);
        }
    }

    /**
     * Works on a clone so that setting the new install version does not change the caller's bean;
     * if cloning throws, the blank AppBean made first is used. Cases: no confirm and forced update
     * → update at once; confirm needed → dialog; neither → nothing beyond saving the gray release
     * strategy.
     */
    private void hasNewAppHandler(Context context, AppBean appBean, EMMStartUpVO emmStartUpInfo, boolean isCheckAppStatus, String cancel, String extra, boolean isOpenApp) {
        AppBean newBean = new AppBean();
        try {
            newBean = (AppBean) appBean.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        newBean.setInstallVersion(emmStartUpInfo.getNewVersion());
        GrayRelease.saveGrayReleaseStrategyId(context, emmStartUpInfo, newBean.getAppId());
        // 没有 confirm 并且强制更新，那么直接更新
        if ((!emmStartUpInfo.getNeedConfirm()) && emmStartUpInfo.getForceUpdate()) {
            update(context, newBean, TYPE_ACTION_APP_DOWNLOAD, emmStartUpInfo, EUExAppStoreMgr.isVisibleAppStroe, mViewDataMgrCallBack);
        } else if (emmStartUpInfo.getNeedConfirm()) {
            // 如果需要提示，则需要对应的提示
            showUpdateDialog(context, newBean, emmStartUpInfo, isCheckAppStatus, EUExAppStoreMgr.isVisibleAppStroe, mViewDataMgrCallBack, cancel, extra, isOpenApp);
        }
    }

    /**
     * With a new app URL the shared handler runs with isOpenApp set; otherwise the app status is
     * checked only when isCheckAppStatus is true.
     */
    public void checkUpdate(final Context context, final AppBean appBean, final EMMStartUpVO emmStartUpInfo, boolean isCheckAppStatus, boolean isVisibleAppStroe, ViewDataMgrCallBack mViewDataMgrCallBack, String cancel, String extra) {
        if (emmStartUpInfo.hasNewAppUrl()) {
            hasNewAppHandler(context, appBean, emmStartUpInfo, isCheckAppStatus, cancel, extra, true);
        } else if (isCheckAppStatus) {
            AppUtils.checkAppStatus(context, appBean, emmStartUpInfo);
        }

    }


    /**
     * An empty string or exactly "{}" means there is no start-up info. Any exception from parsing
     * or from the checkUpdate call below is printed and swallowed, so callers never see a failure.
     */
    public void checkUpdate(final Context context, final AppBean appBean, String extra, boolean isCheckAppStatus, boolean isVisibleAppStroe, ViewDataMgrCallBack mViewDataMgrCallBack) {
        if (TextUtils.isEmpty(extra) || extra.equals("{}")) {
            return;
        }
        EMMStartUpVO vo = null;
        try {
            vo = AppStoteDataParser.parseEmmStartUpInfo(extra);
            checkUpdate(context, appBean, vo, isCheckAppStatus, isVisibleAppStroe, mViewDataMgrCallBack, EUExUtil.getString("plugin_appstore_cancel"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows nothing when context is not an Activity. Otherwise the dialog is built on the UI
     * thread: the message is the server hint, or a default resource text when the hint is empty. A
     * forced update replaces the caller's cancel text with an exit-app button, whose listener
     * closes the widget.
     */
    private void showUpdateDialog(final Context context, final AppBean appBean,
                                  final EMMStartUpVO mEmmStartUpInfo, final boolean isCheckAppStatus,
                                  final boolean isVisibleAppStroe, final ViewDataMgrCallBack mViewDataMgrCallBack,
                                  final String cancelText, final String extraInfo, final boolean isOpenApp) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(EUExUtil.getString("plugin_appstore_upgrade_prompt"));
                    String hint = mEmmStartUpInfo.getUpdateHints();
                    builder.setMessage(TextUtils.isEmpty(hint) ? context.getString(EUExUtil.getResStringID("plugin_app_market_update_file_default_msg")) : hint);
                    builder.setPositiveButton(EUExUtil.getString("plugin_appstore_app_upgrade"), new PositiveListener(context, appBean, mEmmStartUpInfo, isVisibleAppStroe, mViewDataMgrCallBack, isOpenApp));
                    if (!mEmmStartUpInfo.getForceUpdate()) {
                        builder.setNegativeButton(cancelText,
                                new NegativeListener(context, appBean, false, mEmmStartUpInfo, extraInfo));
                    } else {
                        builder.setNegativeButton(EUExUtil.getString("plugin_appstore_exit_app"),
                                new NegativeListener(context, appBean, true, mEmmStartUpInfo, extraInfo));
                    }
                    final AlertDialog dialog = builder.create();
                    // Touching outside does not dismiss the dialog; the back key can still cancel
                    // it, and that goes to the cancel listener below.
                    dialog.setCanceledOnTouchOutside(false);
                    // Also fires when NegativeListener calls dialog.cancel(), so the negative
                    // button runs this status check as well; the positive button uses dismiss(),
                    // which does not.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (isCheckAppStatus) {
                                AppUtils.checkAppStatus(context, appBean, mEmmStartUpInfo);
                            }
                        }
                    });
                    // Any exception from show() is printed and dropped, leaving no dialog and no
                    // further action.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        }
    }

    /**
     * Upgrade button handler: acknowledges the update by local broadcast, asks the plugin to close
     * the widget, points the bean at the new package and restarts it as a fresh download.
     */
    class PositiveListener implements DialogInterface.OnClickListener {

        private Context mContext;
        private AppBean appBean;
        private EMMStartUpVO startUpInfo;
        private boolean isVisibleAppStroe;
        private ViewDataMgrCallBack viewDataMgrCallBack;

        public PositiveListener(Context context, AppBean appBean, EMMStartUpVO startUpInfo, boolean isVisibleAppStroe, ViewDataMgrCallBack viewDataMgrCallBack, boolean isOpendApp) {
            this.mContext = context;
            this.appBean = appBean;
            this.startUpInfo = startUpInfo;
            this.isVisibleAppStroe = isVisibleAppStroe;
            this.viewDataMgrCallBack = viewDataMgrCallBack;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The ack carries the app id and the type "doUpdateWithConfirm", and setPackage limits
            // it to this application's package.
            Intent intent = new Intent("org.sytavik.emm.widgetupdate.event.ack.action");
            intent.putExtra("appId", appBean.getAppId());
            intent.putExtra("type", "doUpdateWithConfirm");
            intent.setPackage(mContext.getPackageName());
            // the EMM plugin hears the ack on the local broadcast manager
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            // The widget is asked to close before the download state is reset below.
            finishWidget(appBean.getAppId());
            appBean.setDownloadUrl(startUpInfo.getNewAppUrl());
            // The bean and its database row are both set to UNLOAD, and the row keeps the current
            // install path.
            appBean.setState(STATE_UNLOAD);
            new AppBeanDao(mContext).updateAppState(appBean.getAppId(),
                    STATE_UNLOAD, appBean.getInstallPath());
            // isUpdate is true here. If the device is offline, launch only shows a toast, and the
            // UNLOAD state written above remains.
            launch(mContext, appBean, TYPE_ACTION_APP_DOWNLOAD, true, startUpInfo.getPkgType(), startUpInfo, isVisibleAppStroe, viewDataMgrCallBack);
        }
    }

    /**
     * Cancel or exit button handler; in every case it releases the gray release version
     * afterwards.
     */
    class NegativeListener implements DialogInterface.OnClickListener {
        private Context mContext;
        private AppBean appBean;
        private boolean isForceUpdate;
        private EMMStartUpVO mEmmStartUpInfo;
        private String info;

        public NegativeListener(Context context, AppBean appBean, boolean isForceUpdate, EMMStartUpVO mEmmStartUpInfo, String info) {
            this.mContext = context;
            this.appBean = appBean;
            this.isForceUpdate = isForceUpdate;
            this.mEmmStartUpInfo = mEmmStartUpInfo;
            this.info = info;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            // cancel() also triggers the dialog's cancel listener, which may run an app status
            // check.
            dialog.cancel();
            // A forced update offers no way to keep the old version, so the widget is closed;
            // otherwise a native app is opened with the extra info, and other types are simply
            // left as they are.
            if (isForceUpdate) {
                finishWidget(appBean.getAppId());
            } else {
                if (TYPE_NATIVE == appBean.getType()) {
                    AppUtils.openApp(mContext, appBean, info, false);
                }
            }

            GrayRelease.freeGrayReleaseVersion(mContext, appBean, mEmmStartUpInfo);
        }
    }

    /**
     * Does nothing when the plugin singleton is not available.
     */
    private void finishWidget(String appId) {

        if (EUExAppStoreMgr.getInstance() != null) {
            EUExAppStoreMgr.getInstance().cbToFinishWidget(appId);
        }
    }

    /**
     * Extracts a downloaded widget archive on a background task and records it as installed. With
     * no SD card, too little space or a missing file, the method returns without any callback.
     * Results reach the callback through unzipFail from the worker thread, or through
     * unzipPostExecute, which runs on the UI thread and gets a null result after a failure.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void unzip(final Context context, final AppBean appBean, final String filePath, final int type, final boolean isUpdate, final EMMStartUpVO startUpInfo, final ViewDataMgrCallBack mViewDataMgrCallBack) {
        if (!FileUtils.isExistSdcard()) {
            ViewUtils.showToast(context, EUExUtil.getString("plugin_appstore_no_sd_card"),
                    Toast.LENGTH_SHORT);
            return;
        }
        // The free size is scaled by 1024*1024 before it is compared with the file length in
        // bytes; for example, 5 becomes 5,242,880, so a 6,000,000-byte archive is refused. Only
        // the archive size is checked, not the extracted size.
        long sdFreeSize = FileUtils.getSDFreeSize() * 1024L * 1024L;
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists() && sdFreeSize < new File(filePath).length()) {
            ViewUtils.showToast(context, EUExUtil.getString("plugin_appstore_not_enough_storage"),
                    Toast.LENGTH_SHORT);
            return;
        }
        // An empty or missing path is only logged; no callback fires.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                Dialog dialog;

                @Override
                protected void onPreExecute() {
                    // The unzip-begin event fires for new installs, and for updates that need
                    // confirmation or have no start-up info; a silent forced update sends nothing.
                    if (isShowPrompt(isUpdate, startUpInfo)) {
                        EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_UNZIP_BEGIN, appBean, "");
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    // 取出解压
                    String unzipPath = AppUtils.installSubWidget(context, ViewDataManager.this, appBean.getAppId(), filePath, AppStoreUtils.getWidgetSavePath(), null);
                    // After unzipFail, returning null still lets onPostExecute call
                    // unzipPostExecute, with a null result.
                    if (TextUtils.isEmpty(unzipPath) || !new File(unzipPath).exists()) {
                        mViewDataMgrCallBack.unzipFail(context, appBean, startUpInfo, isUpdate);
                        return null;
                    }
                    // Plain string concatenation, so unzipPath must already end with a separator
                    // for config.xml to be found.
                    final String currentVersion = AppUtils.getWidgetLocalVersion(unzipPath + "config.xml");
                    appBean.setInstallVersion(currentVersion);
                    appBean.setState(STATE_INSTALLED);
                    appBean.setInstallPath(unzipPath);
                    LogUtils.logDebug(" unzip doInBackground path : " + filePath);
                    // The pending update record is deleted by the bean's download URL, which
                    // PositiveListener sets to the new package URL.
                    AppDownLoadDb.deleteUpdateFromDb(context, appBean.getDownloadUrl());
                    GrayRelease.checkGrayReleaseNewVersion(context, appBean);
                    // Download inserts the app into t_apps and then sets its state, install path,
                    // version and installed flag. Open only refreshes the version, clears the
                    // pending update row and sets the flag. Other types write nothing but still
                    // return the path.
                    switch (type) {
                        case TYPE_ACTION_APP_DOWNLOAD:
                            new AppBeanDao(context).addAppBean("t_apps", appBean);
                            new AppBeanDao(context).updateAppState(appBean.getAppId(), appBean.getState(), appBean.getInstallPath());
                            new AppBeanDao(context).updateAppVer(appBean, currentVersion);
                            new AppBeanDao(context).updateNewAppState(appBean.getAppId(), NEW_APP_STATUS_INSATALLED);
                            break;
                        case TYPE_ACTION_APP_OPEN:
                            LogUtils.logDebug(" unzip TYPE_OPEN Version: " + appBean.getInstallVersion());
                            new AppBeanDao(context).updateAppVer(appBean, currentVersion);
                            new AppBeanDao(context).deleteUpdate(appBean.getAppId());
                            new AppBeanDao(context).updateNewAppState(appBean.getAppId(), NEW_APP_STATUS_INSATALLED);
                            break;
                        default:
                            break;
                    }
                    return unzipPath;
                }

                @Override
                protected void onPostExecute(String result) {
                    mViewDataMgrCallBack.unzipPostExecute(context, appBean, result, filePath, dialog, type, isUpdate, startUpInfo);
                }
            };
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            LogUtils.logDebug("unzip filePath is invalid");
        }

    }

    /**
     * Downloads the new package for a silent forced update, then unpacks it as a download with
     * isUpdate true. The app id is put in APP_DOWNLOAD_LIST before execution and removed in the
     * completion and cancel handlers. A null result ends the flow without any callback.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void update(final Context context, final AppBean appBean, int type, final EMMStartUpVO mEmmStartUpInfo, boolean isVisibleAppStroe, final ViewDataMgrCallBack mCallBack) {
        if (AppStoreMainView.isDownloadRunning(appBean.getAppId())) {
            LogUtils.logDebugO("update downloadTask is Running: " + appBean.getAppId());
            return;
        }
        updateDownTask = new AppDownTask(context, appBean, type, isVisibleAppStroe, mEmmStartUpInfo.getNeedConfirm()) {
            @Override
            protected Object doInBackground(Object... params) {
                Object result;
                AppHttpDataManager.appInstallReport(context, appBean, ViewDataManager.this.mWgtData);
                final String updateUrl = mEmmStartUpInfo.getNewAppUrl();
                // Flag "1" marks this as an update download in the base task, where launch passes
                // "0".
                result = super.doInBackground(updateUrl, "1", mEmmStartUpInfo.getPkgType());
                // After a successful download, a separate task fetches the app detail to learn the
                // upgrade version name; the update row is written only when that name is
                // non-empty, and unzip does not wait for it.
                if (result != null && result instanceof File) {
                    final File file = (File) result;
                    AsyncTask<Void, Object, String> task = new AsyncTask<Void, Object, String>() {

                        @Override
                        protected String doInBackground(Void... paras) {
                            return AppUtils.getAppUpgradeVersion(AppHttpDataManager.getAppDetialFormAppBean(appBean.getAppId(), context, ViewDataManager.this.mWgtData));
                        }

                        @Override
                        protected void onPostExecute(String versionName) {
                            if (!TextUtils.isEmpty(versionName)) {
                                new AppBeanDao(context).addUpdate(appBean, versionName,
                                        updateUrl, file.getAbsolutePath());
                            }
                        }

                    };
                    task.executeOnExecutor(Executors.newCachedThreadPool());
                }
                return result;
            }

            @Override
            public void handleOnCompleted(MyAsyncTask task, Object result) {
                AppStoreMainView.APP_DOWNLOAD_LIST.remove(appBean.getAppId());
                if (result == null) {
                    return;
                }
                if (result instanceof File) {
                    File app = (File) result;
                    ViewDataManager.this.unzip(context, appBean, app.getAbsolutePath(), TYPE_ACTION_APP_DOWNLOAD, true, mEmmStartUpInfo, mCallBack);
                }
            }

            @Override
            public void handleOnCanceled(MyAsyncTask task) {
                super.handleOnCanceled(task);
                AppStoreMainView.APP_DOWNLOAD_LIST.remove(appBean.getAppId());
            }

        };
        // Registered before execution, so the running-download check sees the id as soon as the
        // task is started.
        AppStoreMainView.APP_DOWNLOAD_LIST.put(appBean.getAppId(), appBean);

        updateDownTask.executeOnExecutor(Executors.newCachedThreadPool());

    }

    /**
     * Appends the task to unzipTaskList; the size read before it does not affect anything.
     */
    void addTask(AsyncTask<Void, Void, Object> task) {
        @SuppressWarnings("unused")
        int size = unzipTaskList.size();

        unzipTaskList.add(task);
    }

    /**
     * A null bean does nothing. Otherwise the app is set to UNLOAD and removed from app_list, and
     * the main view is refreshed when it exists. When the store is not visible, the same delete
     * runs and cbDeleteMyApps goes to JavaScript with the arguments 0, 0, 1. Cached data is
     * cleared last in both cases.
     */
    public static void removeNativeApp(Context context, AppBean bean) {
        if (null != bean) {
            new AppBeanDao(context).updateAppState(bean.getAppId(), STATE_UNLOAD, null);
            String appId = bean.getAppId();
            int newApp_state = bean.getNewApp();
            LogUtils.logDebug("removePackagepkgName: " + bean.getPackageName() + " " + newApp_state);
            new AppBeanDao(context).deleteApp("app_list", appId);
            AppStoreMainView mAppStoreMainView = AppStoreMainView.getInstance();
            if (mAppStoreMainView != null) {
                mAppStoreMainView.refreshLocalAppData();
            }
            if (!EUExAppStoreMgr.isVisibleAppStroe) {
                new AppBeanDao(context).deleteApp("app_list", bean.getAppId());
                EUExAppStoreMgr.getInstance().jsCallback("uexAppStoreMgr.cbDeleteMyApps", 0, 0, 1);
            }
            AppUtils.delAppCacheData(context, EUExAppStoreMgr.getRootWData(), bean);
        }
    }

    /**
     * When not yet reported, the install report is sent on its own pool thread; the app opens
     * right away without waiting for it. The mWgtData parameter shadows the field of the same
     * name.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onWebAppClicked(final Context context, final WWidgetData mWgtData, final AppBean appBean, boolean isReported) {
        if (!isReported) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AppHttpDataManager.appInstallReport(context, appBean, mWgtData);
                    return null;
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        }
        String openSubAppInfo = AppStoreUtils.getOpenSubAppInfo(context, appBean.getAppId());
        AppUtils.openApp(context, appBean, openSubAppInfo, true);
    }


    /**
     * Worked cases: a new install (isUpdate false) → true; an update with null vo → true; an
     * update whose vo needs no confirmation → false.
     */
    protected boolean isShowPrompt(boolean isUpdate, EMMStartUpVO vo) {
        boolean isNeedConfirm;
        if (vo != null) {
            isNeedConfirm = vo.getNeedConfirm();
        } else {
            isNeedConfirm = true;
        }
        return (!isUpdate) || isNeedConfirm;
    }

    /**
     * Hooks through which the view layer reacts to opens, downloads and unpacking. onStartDownload
     * fires before the download task is created, unzipPostExecute runs on the UI thread, and
     * unzipFail is called from the unzip worker thread.
     */
    public interface ViewDataMgrCallBack {
        public void openApp(Context mContext, AppBean appBean);

        public void unzipPostExecute(Context context, final AppBean appBean, String result, String filePath, Dialog dialog, int type, final boolean isUpdate, EMMStartUpVO startUpInfo);

        public void unzipFail(Context context, AppBean appBean, EMMStartUpVO startUpInfo, boolean isUpdate);

        public void downAppFail(Context context, AppBean appBean, EMMStartUpVO startUpInfo, boolean isUpdate);

        public void onStartDownload();
    }
}
