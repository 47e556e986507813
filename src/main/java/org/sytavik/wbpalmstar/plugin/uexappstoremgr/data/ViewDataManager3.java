/*
 * Keeps one shared manager that turns app-store requests into downloads, unzips and app openings,
 * and reports each outcome through EUExAppStoreMgr.cbLoadWidget. The first instance is stored
 * statically and reached through getInstance. That instance installs the callback object that the
 * launch and unzip helpers pass to the superclass. loadWidget picks the route: web apps report
 * success at once and send an install report when not yet installed; installed apps unzip a
 * pending update zip or are opened; other apps fetch details in the background, then reuse a
 * complete earlier download or start a new one.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.upgrade.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.EMMStartUpVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * Adds singleton access, an app-store callback and a pruned unzip task list to ViewDataManager;
 * the constants used unqualified come from AppStoreConstant.
 */
public class ViewDataManager3 extends ViewDataManager implements AppStoreConstant{
	
	/**
	 * Holds the unzip tasks passed to addTask; finished entries are dropped only once the list has
	 * reached three.
	 */
	private LinkedList<AsyncTask<Void, Void, Object>> unzipTaskList = new LinkedList<AsyncTask<Void, Void, Object>>();

	/**
	 * The first instance built; the constructor sets it, so getInstance and loadWidget share it.
	 */
	private static ViewDataManager3 mViewDataManager3;

	public ViewDataManager3(Context context, WWidgetData rootWData) {
		super(context, rootWData);
		// Only the first construction sets the shared instance and the callback; later instances
		// built with new get no callback assigned here.
		if (mViewDataManager3 == null) {
			mViewDataManager3 = this;
			// Initialised with the first instance's context, before any callback below calls
			// EUExUtil.getString.
			EUExUtil.init(context);
            mViewDataMgrCallBack = new ViewDataMgrCallBack() {

                @Override
                public void onStartDownload() {
                    LogUtils.logDebug("ViewDataManager3 onStartDownload");
                    EUExAppStoreMgr.onStartDownload();
                }

                @Override
                public void openApp(Context context, AppBean appBean) {
                    LogUtils.logDebug("mViewDataMgrCallBack openApp type:"+appBean.getType());
                    // Native and AppCan-native apps are started through AppUtils with their
                    // sub-app info; widgets are only reported as downloaded; any other type is
                    // logged and ignored.
                    switch (appBean.getType()) {
                        case TYPE_NATIVE:
                        case TYPE_APPCAN_NATIVE:
                            AppUtils.openApp(context, appBean, AppStoreUtils.getOpenSubAppInfo(context, appBean.getAppId()), true);
                            break;
                        case TYPE_APPCAN_WIDGET:
                            EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_DOWN_SUCCESS, appBean, "");
                            break;
                        default:
                            LogUtils.logErrorO("ViewDataManager3 lunch open app type error");
                            break;
                    }
                }

                @Override
                public void downAppFail(Context context, AppBean appBean, EMMStartUpVO gReleaseVo,
                                        boolean showPrompt) {
                    // Whether the failure is reported depends on isShowPrompt, but the app state
                    // is reset to STATE_UNLOAD and the gray-release version freed in every case.
                    if (isShowPrompt(showPrompt, gReleaseVo)) {
                        EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_DOWN_FAIL, appBean,
                                EUExUtil.getString("plugin_appstore_download_fail"));
                    }
                    AppBeanDao appBeanDao = new AppBeanDao(context);
                    appBeanDao.updateAppState(appBean.getAppId(), STATE_UNLOAD, null);
                    GrayRelease.freeGrayReleaseVersion(context, appBean, gReleaseVo);
                }

                @Override
                public void unzipPostExecute(Context context, AppBean appBean,
                                             String unzipResult, String zipFilePath, Dialog installDialog, int taskType,
                                             boolean isGrayVersion, EMMStartUpVO gReleaseVo) {
                    // The zip is deleted first, whatever the result, and unzip success is reported
                    // before unzipResult is checked.
                    File file = new File(zipFilePath);
                    file.delete();
                    EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_UNZIP_SUCCESS, appBean, "");
                    // Only download tasks get a further callback: a non-null result is reported as
                    // upgrade success for gray versions and as download success otherwise; open
                    // tasks end after the unzip callback.
                    switch (taskType) {
                        case TYPE_ACTION_APP_DOWNLOAD:
                            if (unzipResult != null) {
                                if (isGrayVersion) {
                                    EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_UPGRADE_SUCCESS, appBean, "");
                                } else {
                                    EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_DOWN_SUCCESS, appBean, "");
                                }
                            } else {
                                LogUtils.logError("TYPE_DOWNLOAD unZip error: " + unzipResult);
                                if (isShowPrompt(isGrayVersion, gReleaseVo)) {
                                    EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_DOWN_FAIL, appBean, "");
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void unzipFail(Context context, AppBean appBean, EMMStartUpVO gReleaseVo,
                                      boolean showPrompt) {
                    LogUtils.logDebug("unzip failed");
                    if (isShowPrompt(showPrompt, gReleaseVo)) {
                        EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_DOWN_FAIL, appBean,
                                EUExUtil.getString("plugin_appstore_install_fail"));
                    }
                    // Unlike downAppFail, the app state is left unchanged, and the gray-release
                    // version is freed only when a gReleaseVo was given.
                    if (gReleaseVo != null) {
                        GrayRelease.freeGrayReleaseVersion(context, appBean, gReleaseVo);
                    }
                }
            };

		}
	}
	
	/**
	 * Lazily builds the manager from EUExAppStoreMgr's browser context and root widget data; the
	 * constructor has already stored the same object, so the assignment changes nothing.
	 */
	public static ViewDataManager3 getInstance() {
        if (mViewDataManager3 == null) {
            mViewDataManager3 = new ViewDataManager3(EUExAppStoreMgr.getInstance().mBrowserContext, EUExAppStoreMgr.getRootWData());
        }
        return mViewDataManager3;
    }

    /**
     * Forwards to the superclass overload with null and false filled in and the shared callback
     * passed, so launches from here report through that callback.
     */
    public void launch(Context context, AppBean appBean,
                         int unzipTaskType, boolean isGrayVersion, String exeCallBackType) {
        launch(context, appBean, unzipTaskType, isGrayVersion, exeCallBackType, null, false,
                mViewDataMgrCallBack);
    }

    /**
     * Like launch: fills the remaining argument with null and passes the shared callback.
     */
    public void unzip(Context context, AppBean appBean,
                      String zipFilePath, int unzipTaskType, boolean isGrayVersion){
        unzip(context, appBean, zipFilePath, unzipTaskType, isGrayVersion, null, mViewDataMgrCallBack);
    }

	@Override
	void addTask(AsyncTask<Void, Void, Object> unzipTask) {
		// Finished tasks are removed only at three or more entries, and running ones stay, so
		// three running tasks plus a new one leave four entries; Iterator.remove avoids a
		// ConcurrentModificationException while pruning.
		if(unzipTaskList.size()>=3) {
			Iterator<AsyncTask<Void, Void, Object>> it = unzipTaskList.iterator();
			while (it.hasNext()) {
				if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
					it.remove();
				}
			}
		}
		unzipTaskList.add(unzipTask);
		
	}
	
	/**
	 * Checks installation, forwards the result, and returns it so that loadWidget saves the bean
	 * only for web apps not yet installed.
	 */
	private boolean onWebAppClicked(Context context, WWidgetData mWgtData,
            AppBean appBean) {
        boolean isAppInstall = AppUtils.isWebAppInstall(context, appBean.getAppId());
        onWebAppClicked(context, mWgtData, appBean, isAppInstall);
        return isAppInstall;
    }
	
    @Override
    public void onWebAppClicked(final Context context, final WWidgetData mWgtData,
                                final AppBean appBean, boolean isAppInstall) {
        // Installed web apps do nothing here; for a missing one the install report runs on a
        // background AsyncTask, off the calling thread.
        if (!isAppInstall) {
            // 增加安装统计接口
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AppHttpDataManager.appInstallReport(context, appBean, mWgtData);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * The API 11 target matches executeOnExecutor below.
     */
    @TargetApi(11)
    public static void loadWidget(final Context context, final WWidgetData wgtData, final AppBean appBean) {
        final ViewDataManager3 viewManager = ViewDataManager3.getInstance();
        // The bean is saved at the end unless a branch clears this flag or returns early.
        boolean needSave = true;
        // TYPE_WEB has its own case; every other type takes the default branch.
        switch (appBean.getType()) {
            default: {
                final String appId = appBean.getAppId();
                // The open route needs a downloaded or installed state in the bean and an app that
                // AppUtils finds installed.
                if ((STATE_DOWNLOADED == appBean.getState() || STATE_INSTALLED == appBean.getState()) && AppUtils.isAppInstalled(context, appBean)) {
                    // Indexes 0 and 1 hold the pending update's zip path and version; null means
                    // there is nothing to apply.
                    String[] updateInfo = new AppBeanDao(context).getUpdate(appBean.getAppId());
                    if (updateInfo != null) {
                        String upZipFilePath = updateInfo[0];
                        String version = updateInfo[1];
                        // An update is applied only with a non-empty path ending in .zip and a
                        // non-empty version; otherwise the app is opened as it is.
                        if (!TextUtils.isEmpty(upZipFilePath) && upZipFilePath.endsWith(".zip") && !TextUtils.isEmpty(version)) {
                            File updateFile = new File(upZipFilePath);
                            // An existing zip is unzipped as a gray version with the open task
                            // type, and the method returns without saving the bean; a missing file
                            // has its update record deleted.
                            if (updateFile.exists()) {
                                appBean.setInstallVersion(version);
                                viewManager.unzip(context, appBean, upZipFilePath,
                                        TYPE_ACTION_APP_OPEN, true);
                                return;
                            } else {
                                new AppBeanDao(context).deleteUpdate(appBean.getAppId());
                            }
                        }
                    }
                    // Reached when no update is unzipped: the app is opened, and needSave is
                    // cleared so this path does not add the bean again.
                    viewManager.launch(context, appBean,
                            TYPE_ACTION_APP_OPEN, false, "upgrade");
                    needSave = false;
                } else {
                    LogUtils.logDebug("begin loading...");
                    // A task already running for this appId ends the call, with no notification
                    // and no save.
                    if (viewManager.getAppTaskList().isExistTask(appId, context)) {
                        return;
                    }
                    LogUtils.logDebug("start getAppDetial AsyncTask");
                    EUExAppStoreMgr.onStartDownload();
                    // Details are fetched on a new cached thread pool and onPostExecute runs back
                    // on the main thread; loadWidget meanwhile goes on and saves the bean before
                    // the fetch completes.
                    new AsyncTask<Void, Void, AppBean>() {

                        @Override
                        protected void onPreExecute() {
                            LogUtils.logDebug("getAppDetial onPreExecute");
                        }

                        @Override
                        protected AppBean doInBackground(Void... params) {
                            LogUtils.logDebug("getAppDetial doInBackground");
                            return AppHttpDataManager.getAppDetialFormAppBean(
                                    appBean.getAppId(), context, wgtData);
                        }

                        @Override
                        protected void onPostExecute(AppBean result) {
                            LogUtils.logDebug("getAppDetial onPostExecute");
                            // Without details or a download URL the load is reported as failed and
                            // nothing else happens.
                            if (null == result || TextUtils.isEmpty(result.getDownloadUrl())) {
                                LogUtils.logDebugO("get app detial fail loadwidget!");
                                EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_DOWN_FAIL, appBean, "");
                            } else {
                                appBean.setDownloadUrl(result.getDownloadUrl());
                                appBean.setPackageName(result.getPackageName());
                                // Looks up an earlier download of the same URL; index 0 is the
                                // file path and index 1 its recorded size as text.
                                String[] filePaths = AppDownLoadDb.getFilePathFromDownload(context, appBean.getDownloadUrl());
                                if (filePaths != null) {
                                    String filePath = filePaths[0];
                                    String fileSize = filePaths[1];
                                    if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileSize)) {
                                        // A size that is not a decimal int throws
                                        // NumberFormatException here, on the main thread.
                                        int size = Integer.parseInt(fileSize);
                                        File down_file = new File(filePath);
                                        // The earlier file is reused only when complete: a
                                        // recorded size of 1048576 with a 1048576-byte file is
                                        // installed or unzipped directly, while a shorter file
                                        // leads to a fresh download.
                                        if (down_file.exists() && down_file.length() == size) {
                                            switch (appBean.getType()) {
                                                case TYPE_NATIVE:
                                                case TYPE_APPCAN_NATIVE:
                                                    EUExAppStoreMgr.getInstance().installApp(appBean, new File(filePath));
                                                    break;
                                                // Widgets are unzipped as a non-gray download task;
                                                // other types do nothing, but the method still
                                                // returns without downloading.
                                                case TYPE_APPCAN_WIDGET:
                                                    viewManager.unzip(context, appBean, filePath, TYPE_ACTION_APP_DOWNLOAD, false);
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                    }
                                }
                                viewManager.launch(context, appBean,
                                        TYPE_ACTION_APP_DOWNLOAD, false, "upgrade");
                            }
                        }
                    }.executeOnExecutor(Executors.newCachedThreadPool());
                }
                break;
            }
            case TYPE_WEB: {
                // Web apps report success at once; they are saved only when onWebAppClicked finds
                // them not installed.
                EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_DOWN_SUCCESS, appBean, "");
                needSave = !viewManager.onWebAppClicked(context, wgtData,
                        appBean);
                break;
            }
        }
        if (needSave) {
            AppBeanDao dao = new AppBeanDao(context);
            dao.addAppBean("app_list", appBean);
        }
    }

}
