/*
 * Loads app-store data and drives app downloads for the store views. It extends ViewDataManager
 * and supplies the callback the base class uses for download and unzip outcomes. Static helpers
 * fetch the app list and an app's detail on AsyncTasks and hand the results to caller callbacks.
 * autoDownloadApp saves the server's app list locally and queues downloads through downLoadApp. A
 * static semaphore links the two paths: each list-load ending releases it, and auto-download
 * handling waits on it. downLoadApp's unzip step goes through getInstance, so a manager must
 * already be constructed when a web app finishes downloading.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppListBaseView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.upgrade.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.DialogView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.EMMStartUpVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class ViewDataManager2 extends ViewDataManager implements AppStoreConstant {

	/**
	 * Starts with zero permits, so the first acquire in autoDownloadApp blocks until some list
	 * load ends. That end can be the offline return, onPostExecute or onCancelled.
	 */
	private static final Semaphore initDateSeamphore = new Semaphore(0);
	/**
	 * Overwritten by each constructor and null until the first one runs; getInstance returns it
	 * unchecked.
	 */
	private static ViewDataManager2 mViewDataManager2;
	/**
	 * Store list view; unzipPostExecute refreshes it after a downloaded web app is unpacked.
	 */
	private AppListBaseView mAppListView;
	
	public ViewDataManager2(final Context mContext, WWidgetData mWgtData, 
			EUExAppStoreMgr euExSelfAppStoreMgr, AppListBaseView ListView) {
		super(mContext, mWgtData);
		// each store view has its own manager; the newest is the one the views use
			EUExUtil.init(mContext);
			mViewDataManager2 = this;
			mAppListView = ListView;
			// Callback the launch and unzip overloads below pass to the base class; it reacts to
			// download failure and unzip results.
			mViewDataMgrCallBack = new ViewDataMgrCallBack() {

				@Override
				public void onStartDownload() {
					LogUtils.logDebug("ViewDataManager2 onStartDownload");
				}

				@Override
				public void openApp(Context _ctx, AppBean appBean) {
					AppUtils.openApp(_ctx, appBean, null, true);
				}
				
				@Override
				public void downAppFail(Context _ctx, AppBean appBean, EMMStartUpVO emmStartAppVO, boolean isDownloadByAutomatic) {
					// Whether the failure toast appears depends on isShowPrompt, given the
					// automatic flag and the start-up VO.
					if (isShowPrompt(isDownloadByAutomatic, emmStartAppVO)){
						ViewUtils.showToast(_ctx, EUExUtil.getString("plugin_appstore_download_fail"), Toast.LENGTH_SHORT);
					}
					// 切换升级状态
					AppBeanDao appBeanDao = new AppBeanDao(_ctx);
					// Resets the stored state to STATE_UNLOAD, then broadcasts for this app id so
					// listeners refresh its entry.
					appBeanDao.updateAppState(appBean.getAppId(), STATE_UNLOAD, null);
					_ctx.sendBroadcast(AppStoreUtils.getNotifyDownloadIntent(_ctx.getPackageName(), appBean.getAppId()));
					// 还原灰度发布版本号
					GrayRelease.freeGrayReleaseVersion(_ctx, appBean, emmStartAppVO);
				}
				
				@Override
				public void unzipPostExecute(Context _ctx, AppBean app, String dstPath,
						String zipFilePath, Dialog progressDialog, int type, boolean isDownloadByAutomatic, EMMStartUpVO emmStartAppVO) {
					// The archive is deleted before anything else, whether or not extraction
					// produced a destination.
					File file = new File(zipFilePath);
					file.delete();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// A null dstPath means nothing was extracted, so there is no broadcast,
					// refresh or open.
					if (dstPath != null) {
						_ctx.sendBroadcast(AppStoreUtils.getNotifyDownloadIntent(_ctx.getPackageName(), app.getAppId()));
						// TYPE_ACTION_APP_DOWNLOAD reloads the list view's local data,
						// TYPE_ACTION_APP_OPEN opens the app, and any other type only broadcasts.
						switch (type) {
						case TYPE_ACTION_APP_DOWNLOAD:
							mAppListView.refreshLocalData();
							break;
						case TYPE_ACTION_APP_OPEN:
							AppUtils.openApp(_ctx, app, null, true);
							break;

						default:
							break;
						}
					}
				}

				@Override
				public void unzipFail(Context mContext,AppBean mAppBean,EMMStartUpVO emmStartAppVO, boolean isDownloadByAutomatic) {
					LogUtils.logDebug("unzip failed");
					// Unlike downAppFail, this frees the gray-release version only when a start-up
					// VO is given. The unzip overload below passes null, so it never frees one.
					if(emmStartAppVO != null){
						GrayRelease.freeGrayReleaseVersion(mContext, mAppBean, emmStartAppVO);
					}
				}
				
			};
	}
	
	public static ViewDataManager2 getInstance(){
		return mViewDataManager2;
	}
	
	public interface AppDetailDataCallback{
		public void callBackRes(AppBean appBean);
	}
	public interface AppStoreDataCallback{
		public void callBackAllRes(AppStoreData mAppStoreData);
	}
	
	
	/**
	 * 下载AppList并设置数据出去
	 * @param mContext
	 * @param mWData
	 * @param appListDownloadUrl
	 * @param dataCallback
	 * @param isMCMExist
	 * @param isShowAdView
	 * @param isWantTile
	 */
	public static void performAsyncLoadMyAppListDataAction(final Context mContext, final WWidgetData mWData,
			final String appListDownloadUrl, final AppStoreDataCallback dataCallback ,
			final boolean isMCMExist, final boolean isShowAdView ,final boolean isWantTile) {
		// When offline, the callback gets null on the calling thread and no task starts. The
		// semaphore is still released so a waiting auto-download can proceed.
		if(!NetworkUtils.isOnline(mContext)) {
			dataCallback.callBackAllRes(null);
			ViewUtils.showToast(mContext, EUExUtil.getString("plugin_appstore_not_force"), Toast.LENGTH_SHORT);
			initDateSeamphore.release();
			return;
		}
		
		// Runs through execute(), so it is not on the cached pools used by the auto-download
		// tasks.
		new AsyncTask<Object, Void, AppStoreData>() {
			Dialog progressDialog = null;
			
			@Override
			protected void onPreExecute() {
				progressDialog = DialogView.showLoadingDialog(mContext, 
						EUExUtil.getString("plugin_appstore_load_app_list"));
				progressDialog.show();
			}
			
			protected void onPostExecute(AppStoreData mAppStoreData) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				dataCallback.callBackAllRes(mAppStoreData);
				initDateSeamphore.release();
			};
			
			@Override
			protected AppStoreData doInBackground(Object... params) {
				// Network is checked again on the worker thread; a null result reaches
				// onPostExecute and the callback as null.
				if (!NetworkUtils.isOnline(mContext)) {
					LogUtils.logDebug("No Network!");
					return null;
				}
				/* ----------------------------------------------请求全部应用列表数据-------------------------------------- */
				
				List<AppBean> appList = null;
				List<AppBean> mcmTitleList = null;
				ArrayList<AppBean> adList = null;
				ArrayList<AppTileBean> tiles = null;
				
				// A JSONException here is only printed; the request is still sent with whatever
				// the body holds.
				JSONObject _jsonObject = new JSONObject();
				try {
					_jsonObject.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}  
				
				// The full list is always requested and parsed under the key "appList"; each
				// optional list below issues its own request.
				String result = AppStoteHttpURLConnection.downLoadAppList(
						appListDownloadUrl, mContext, mWData,
						_jsonObject).getResult(); // 请求全部应用列表数据
						
					appList = AppStoteDataParser.parseAppListWithKey("appList", result);

				// 获取秘书列表
				if (isMCMExist){
					// The secretary list uses a GET request with the soft token appended directly
					// to the URL.
					String url = AppStoreURLMgr.getUrlMcmAd() + AppStoreTokenUtils.getSoftToken(mContext);
					
					result = AppStoteHttpURLConnection.sendGetRequest(
							mContext, mWData, url).getResult();
					
					mcmTitleList = AppStoteDataParser.parseMCMDocumentInfoJsonArray(result);
				}
				
				// 获取Ad列表
				if (isShowAdView){
					// Ads come from the great-app-list URL, using a body that carries the soft
					// token.
					JSONObject bodyEmptyObj = AppStoteDataParser.changeSoftTokenToJson(mContext);
					String headUrl = AppStoreURLMgr.getUrlGreatAppList();

					result = AppStoteHttpURLConnection.downLoadAppList(headUrl,
							mContext, mWData, bodyEmptyObj).getResult();
							adList = AppStoteDataParser.parseAdJsonArray(result);
				}

				// 获取磁铁列表
				if (isWantTile){
					// Tiles come from the search list with iswantTiles set to "F". The parsed apps
					// go through AppBean.filterInstallApp before being turned into tiles.
					JSONObject localParamsObj = new JSONObject();
					try {
						localParamsObj.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
						localParamsObj.put("iswantTiles", "F");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					result = AppStoteHttpURLConnection.downLoadAppList(AppStoreURLMgr.getUrlSearchList(), mContext, mWData, localParamsObj).getResult();
					List<AppBean> allList = AppStoteDataParser.parseAppListWithKey("appList", result);  
					List<AppBean> appBeanList = AppBean.filterInstallApp(mContext,allList);
					tiles = AppTileBean.getTileListFromAppList(appBeanList);
				}
				
				// Lists not requested stay null. For example, isMCMExist false with isShowAdView
				// true gives a null mcmTitleList and a parsed adList.
				return new AppStoreData(appList, adList, mcmTitleList, tiles);
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				// A cancelled load also gives the callback null and releases the semaphore, so the
				// waiter is never left blocked.
				if (isCancelled()) {
					dataCallback.callBackAllRes(null);
					initDateSeamphore.release();
				}
			}
		}.execute();
	}
	
	
	/**
	 * 下载appDetail并设置数据出去
	 * 
	 * @param context
	 * @param mWidgetData
	 * @param dataCallback
	 * @param appId
	 */
	public static void performLoadAppDetailDataAction(final Context context, final WWidgetData mWidgetData,
			final AppDetailDataCallback dataCallback, final String appId) {

		// Unlike the list load, going offline here only shows a toast; the callback is never
		// called.
		if (!NetworkUtils.isOnline(context)) {
			ViewUtils.showToast(context, EUExUtil.getString("plugin_appstore_not_force"), Toast.LENGTH_SHORT);
			return;
		}
		
		new AsyncTask<Object, Void, AppBean>() {
			Dialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				progressDialog = DialogView.showLoadingDialog(context, 
						EUExUtil.getString("plugin_appstore_load_app_detail"));
				progressDialog.show();
			}
			
			@Override
			protected AppBean doInBackground(Object... params) {
				if (!NetworkUtils.isOnline(context)) {
					LogUtils.logDebug("No Network!");
					return null;
				}
				
				String result = AppHttpDataManager.getAppDetail(appId, context, mWidgetData);
				return AppStoteDataParser.parseAppDetailData("appDetail", result);
			}
			
			@Override
			protected void onPostExecute(AppBean appBean){
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// A detail that is missing or fails to parse shows an abnormal-data toast, and the
				// callback is skipped.
				if(null == appBean){
					Toast.makeText(context, EUExUtil.getString("plugin_appstore_net_data_abnomal"), Toast.LENGTH_SHORT).show();
					return;
				}
				
				dataCallback.callBackRes(appBean);
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (isCancelled()) {
					// Cancellation only shows a toast; the callback is not called.
					Toast.makeText(context, EUExUtil.getString("plugin_appstore_cancel_request"), Toast.LENGTH_SHORT).show();	
				}
			}
			
		}.execute();
	}

	public void launch(Context _ctx, AppBean appBean, int type) {
		// Fixes the remaining base-class arguments, including "upgrade", and routes outcomes to
		// this manager's callback.
		launch(_ctx, appBean, type, false, "upgrade", null, true, mViewDataMgrCallBack);
	}
	
	public void unzip(Context mContext, AppBean app, String zipPath, int type){
		// Passes a null start-up VO, so on failure unzipFail skips the gray-release step.
		unzip(mContext, app, zipPath, type, false, null, mViewDataMgrCallBack);
	}
	

	/**
	 * executeOnExecutor needs API 11, hence the TargetApi annotation.
	 */
	@TargetApi(11)
	public void onWebAppClicked(Context _ctx, WWidgetData mWgtData, final AppBean appBean){
		// installed is read before the background update, so the base method gets the pre-click
		// state. A first click on an uninstalled app is handled as not installed.
		boolean installed = appBean.getState() == STATE_INSTALLED;
		if (!installed){
			// Marks the app installed in the database and on the bean off the main thread. Each
			// call builds a new cached thread pool.
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					AppBeanDao appBeanDao = new AppBeanDao(_ctx);
					appBeanDao.updateAppState(appBean.getAppId(), STATE_INSTALLED, "");
					appBean.setState(STATE_INSTALLED);
					return null;
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
		super.onWebAppClicked(_ctx, mWgtData, appBean, installed);
	}
	
	/**
	 * 自动下载功能
	 * 
	 * @param mContext
	 * @param mWgtData
	 * @param isWantTile
	 */
	@TargetApi(11)
	public static void autoDownloadApp(final Context mContext, final WWidgetData mWgtData, final boolean isWantTile) {
		new AsyncTask<Void, Void, List<AppBean>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected List<AppBean> doInBackground(Void... params) {
				// The body holds the soft token, plus iswantTiles "F" when tiles are wanted.
				JSONObject _jsonObject = AppStoteDataParser
						.changeSoftTokenToJson(mContext);

				if (isWantTile){
					try {
						_jsonObject.put("iswantTiles", "F");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String result = AppStoteHttpURLConnection.downLoadAppList(
						AppStoreURLMgr.getUrlSearchList(), mContext, mWgtData,
						_jsonObject).getResult();
				
				LogUtils.logDebug("autoDownloadApp doInBackground");
				
				// 等待应用列表加载完成
				try {
					// The request runs in parallel with a list load, but parsing and the database
					// writes wait until a load has ended.
					initDateSeamphore.acquire();
				} catch (InterruptedException e1) {
				} finally {
					// The permit is returned at once, so after the first list load ends, later
					// waits never block.
					initDateSeamphore.release();
				}
				return AppStoteDataParser.parseAppListWithKey("appList", result);
			}
			@Override
			protected void onPostExecute(List<AppBean> allTiles) {
				LogUtils.logDebug("autoDownloadApp onPostExecute");
				boolean isAppInstalled = false;
				// A null parse result does nothing. Otherwise every app's tiles are added, but
				// only app ids missing locally get a new app row.
				if (allTiles != null) {
					for (AppBean bean : allTiles) {
						isAppInstalled = AppUtils.isAppInstalled(mContext, bean);
						String appId = bean.getAppId();
						
						AppBean localAppBean = new AppBeanDao(mContext).getAppBean(appId);						
						ArrayList<AppTileBean> tilesList = bean.getTilesList();
						
						if (localAppBean==null){
							new AppBeanDao(mContext).addAppBean("app_list", bean);
						}
						new AppTileBeanDao(mContext).addTileList("app_tile_list", tilesList);
						
						LogUtils.logDebug("autoDownloadApp onPostExecute appId:" + appId + " "+
								 "isAppInstalled:"+ isAppInstalled + " localAppBean null:" + (localAppBean == null));
						
						//检测app是否下载/升级
						if ((!isAppInstalled || (localAppBean != null && localAppBean.getNewApp() == NEW_APP_STATUS_HAS_UPGRAD))
								&& !ViewDataManager.getAppTaskList().isExistTask(appId, mContext)) {
							LogUtils.logDebug("autoDownloadApp onPostExecute !isExistTask");
							downLoadApp(mContext, bean, mWgtData);
						}
					}
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}


	@TargetApi(11)
	private static void downLoadApp(final Context context, final AppBean mAppBean, final WWidgetData mWidgetData) {
		// When offline, returns silently and leaves the stored state unchanged.
		boolean isNetworkConnected = NetworkUtils.isOnline(context);
		
		if (!isNetworkConnected){
			return;
		}
		
		LogUtils.logDebug("into downLoadApp");
		AppBeanDao appBeanDao = new AppBeanDao(context);
		// The state becomes STATE_DOWNLOADING before the running check, so an app whose download
		// is already running keeps that state and gets no second task.
		appBeanDao.updateAppState(mAppBean.getAppId(),
				STATE_DOWNLOADING, null);

		boolean is_download_running = AppStoreMainView.isDownloadRunning(mAppBean.getAppId());
		if (is_download_running){
			LogUtils.logDebugO("update downloadTask is Running: "+ mAppBean.getAppId());
			return;
		}
		
		AppDownTask downloadTask = new AppDownTask(context, mAppBean, TYPE_ACTION_APP_DOWNLOAD,
				true, true) {
			@Override
			protected void onPreExecute() {
				LogUtils.logDebug("downLoadApp onPreExecute");
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				
				// The install report is sent on the worker thread before the download itself
				// starts.
				AppHttpDataManager.appInstallReport(mContext,mAppBean,mWidgetData);
				
				return super.doInBackground(mAppBean.getDownloadUrl(), "0",
						"upgrade");
			}
			
			@Override
			public void handleOnCanceled(MyAsyncTask task) {
				super.handleOnCanceled(task);
				// Drops this task from the shared list it was added to before execution.
				ViewDataManager.getAppTaskList().removeTask(this);
				LogUtils.logDebug("handleOnCanceled " + getStatus());
			}

			@Override
			public void handleOnCompleted(MyAsyncTask task, Object resultPath) {
				super.handleOnCompleted(task, resultPath);
				ViewDataManager.getAppTaskList().removeTask(this);
				LogUtils.logDebug("handleOnCompleted " + getStatus());
				AppBeanDao appBeanDao = new AppBeanDao(mContext);
				// A null result means the download failed: toast the app name, reset to
				// STATE_UNLOAD, and delete the update record keyed by download URL.
				if (resultPath == null) {
					ViewUtils.showToast(mContext, mAppBean.getAppName()
							+ " " + EUExUtil.getString("plugin_appstore_download_fail"), Toast.LENGTH_LONG);
					appBeanDao.updateAppState(mAppBean.getAppId(),
							STATE_UNLOAD, null);
					AppDownLoadDb.deleteUpdateFromDb(mContext,
							mAppBean.getDownloadUrl());
					return;
				}
				// Native apps need an existing file. They are marked downloaded, handed to the
				// plugin installer, and get their APK path saved and progress cleared.
				if (AppUtils.isNativeApp(mAppBean.getType())) {
					if (resultPath instanceof File) {
						File file = (File) resultPath;
						if (file != null && file.exists()) {
							appBeanDao.updateAppState(mAppBean.getAppId(),
									STATE_DOWNLOADED, null);
							EUExAppStoreMgr.getInstance().installApp(mAppBean,file);
							AppLocalDataManager.saveApkPath(mContext, mAppBean.getAppId(), file.getAbsolutePath());
							AppLocalDataManager.removeProgress(mContext, mAppBean.getAppId());
						}
					}
				} else {
					if (resultPath instanceof File) {
						File file = (File) resultPath;
						appBeanDao.updateAppState(mAppBean.getAppId(),
								STATE_DOWNLOADED, null);
						// Web apps are unzipped through the singleton, and its callback then
						// refreshes mAppListView for TYPE_ACTION_APP_DOWNLOAD.
						ViewDataManager2.getInstance().unzip(mContext, mAppBean, file.getAbsolutePath(), TYPE_ACTION_APP_DOWNLOAD);
					}
				}

			}
			
		};
		// The task is registered before it runs, so isExistTask and removeTask can see it while it
		// is active.
		ViewDataManager.getAppTaskList().addTask(downloadTask);
		downloadTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * 停止App下载任务
	 * 
	 * @param mAppBean
	 */
	public static void removeTask(AppBean mAppBean) {
		// Cancels every task whose id matches the app id, clearing its wait flag first; removal
		// from the list happens in handleOnCanceled. A null list does nothing.
		AppTaskList list = getAppTaskList();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				AppDownTask task = list.getTask(i);
				if (task != null && mAppBean.getAppId()
						.equals(task.getTaskId())) {
					list.getTask(i).setWait(false);
					list.getTask(i).cancel(true);
				}
			}
		}
	}
	
	/**
	 * Holds the lists from one store load; any of them is null when that list was not requested.
	 */
	public static class AppStoreData{
		public List<AppBean> appList,adList,mcmTitleList;
		public ArrayList<AppTileBean> tileList;
		
		public AppStoreData(List<AppBean> _appList,List<AppBean> _adList,List<AppBean> _mcmTitleList,ArrayList<AppTileBean> _tileList){
			appList = _appList;
			adList = _adList;
			mcmTitleList = _mcmTitleList;
			tileList = _tileList;
		} 
		
	}
}
