/*
 * Builds JSON request parameters for app store endpoints, runs the HTTP calls on AsyncTasks, and
 * hands each result to an EUExAppStoreMgr callback or an HttpRequestMgr. App lists go from
 * getAppList through downloadAppListInfo to getAppListInfoCallBack, which marks each app with its
 * install state and installed version. Host type "2" swaps the store host for a grid host. Host
 * type "3" sends one request to each host and merges the two answers: tiles through joinResult,
 * lists through the static fields guarded by the class lock. Installed-list requests can also send
 * uninstall and install reports, and may fetch the list again.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetAppEvaluteVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetAppListVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetAppVersionVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetTilesVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.SubmitAppEvaluteVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class AppHttpDataManager implements AppStoreConstant {
	
	/**
	 * Counts how many results of a host-type "3" pair have arrived: 0 means none are held, and the
	 * next result is stored; 1 means the next result completes the pair, after which it is reset
	 * to 0. Read and written only inside the synchronized block on AppHttpDataManager.class.
	 */
	private static int addAppListCount = 0;
	/**
	 * Holds the list text of whichever pair member reaches the synchronized block first, until its
	 * partner arrives.
	 */
	private static String headquartersGridMsg = "";
	/**
	 * Merged array written by addAppListInfo and read straight after in the same synchronized
	 * block.
	 */
	private static JSONArray headquartersGridAppList;
	
	/**
	 * 分页获取应用列表
	 * @param context
	 * @param json 
	 * param = {
	 * 			type:'greatAppList',
	 * 			//type:'greatAppList',  //推荐
	 * 			//type:'appTypeList',    //分类列表
	 * 			//type:'rankAppList',  //下载排行
	 * 			//type:'searchAppList',  //搜索
	 * 			//type:'installAppFromAllList',  //从列表中过滤出已安装的应用
	 * 			key:'关键字'
	 * 			pageSize--分页size
	 * 			indexId--页码
	 * }
	 * @param params 额外的请求参数
	 * @param mEUExAppStoreMgr
	 * @param mWidgetData
	 * @return 类型未知时返回false
	 */
	public static boolean getAppList(Context context, String json, String params, EUExAppStoreMgr mEUExAppStoreMgr, WWidgetData mWidgetData) {
		// This empty object is only a seed; the parser returns the object that is used from here
		// on.
		JSONObject extJson = new JSONObject();
		// Name of the response field that holds the list; only "appTypeList" requests change it.
		String key = "appList";
		int isInstall = 0;
		int appSrc = 0;
		String urlGetAppList = "";
		boolean isSuccess = true;
		// Every branch below depends on the fields parsed here, so the JSON must match
		// GetAppListVO.
		GetAppListVO getAppListVO = DataHelper.gson.fromJson(json, GetAppListVO.class);
		String appListType = getAppListVO.getType();
		try {
			extJson = AppStoteDataParser.parserExtraKeyValues(extJson, params);
			//获取softToken
			extJson.put("softToken", AppStoreTokenUtils.getSoftToken(context));
			extJson.put("pageSize", getAppListVO.getPageSize());
			extJson.put("indexId", getAppListVO.getIndexId());
			// Example: type "installAppList" selects the installed-list URL and sets isInstall to
			// 1 and appSrc to INSTALL_APP_SRC_INSTALL, so apps that are missing locally are later
			// reported as uninstalled. An unknown type leaves the URL empty.
			if ("greatAppList".equals(appListType)) {
				//获取推荐插件列表
				urlGetAppList = AppStoreURLMgr.getUrlGreatAppList();
			}else if("rankAppList".equals(appListType)){
				//获取排行榜列表
				urlGetAppList = AppStoreURLMgr.getUrlRankingList();
			}else if("appTypeList".equals(appListType)){
				//获取分类列表
				urlGetAppList = AppStoreURLMgr.getUrlCategoryList();
				extJson.put("appType", getAppListVO.getKey());
				key = "appTypeList";
			}else if("appList".equals(appListType)){
				//获取下拉的列表	
				urlGetAppList = AppStoreURLMgr.getUrlSearchList();
			} else if("installAppList".equals(appListType)){
				//获取已安装插件列表
				urlGetAppList = AppStoreURLMgr.getUrlInstallAppList();
				isInstall = 1;
				appSrc = INSTALL_APP_SRC_INSTALL;
			} else if("installAppFromAllList".equals(appListType)){
				//从已有的应用列表中过滤出已安装的应用列表
				urlGetAppList = AppStoreURLMgr.getUrlSearchList();
				isInstall = 1;
				appSrc = INSTALL_APP_SRC_ALL;
			}else if("searchAppList".equals(appListType)){
				//搜索接口
				urlGetAppList = AppStoreURLMgr.getUrlSearchList();
				if(!TextUtils.isEmpty(getAppListVO.getKey())){
					extJson.put("keyWords", getAppListVO.getKey());
				}
			} else {
				// With the URL still "", the check further down sends no request, and the method
				// returns false.
				isSuccess = false;
			}
			// setAppServiceInfo later stores this object per appId, so later detail, report and
			// update calls can find out which host an app came from.
			JSONObject serviceJson = new JSONObject();
			serviceJson.put("serviceType", HEADQUARTERS_SERVICE);
			serviceJson.put("jwtKey", getAppListVO.getJwtKey());
			String appStoreHostType = getAppListVO.getAppStoreHostType();
			// Types "1" and "3" send jwt credentials in the body. Type "2" moves the request to
			// the grid host and tags the apps as grid service. Any other value sends to the
			// default host with no credentials.
			if("1".equals(appStoreHostType)||"3".equals(appStoreHostType)){//企业公共
				extJson.put("jwtToken", getAppListVO.getJwtToken());
				extJson.put("jwtKey", getAppListVO.getJwtKey());
				extJson.put("userId", getAppListVO.getUserId());
			}else if("2".equals(appStoreHostType)){//部网
				urlGetAppList = urlGetAppList.replace(AppStoreURLMgr.getAppStoreHost(), AppStoreUtils.getGridHost(context, getAppListVO.getJwtKey()));
				serviceJson.put("serviceType", GRID_SERVICE);
			}
			// The URL is empty when the type was not recognised or when the URL manager returned
			// an empty URL.
			if(!"".equals(urlGetAppList)) {
				String calllBackId = getAppListVO.getOpId();
				// For type "3" this first call goes to the enterprise host with the credentials.
				// The URL was not rewritten above for this type.
				downloadAppListInfo(context, urlGetAppList, mEUExAppStoreMgr, GET_APP_LIST, key, isInstall == 1, mWidgetData, extJson, appSrc, appStoreHostType, serviceJson, calllBackId);
				// For type "3" a second request goes to the grid host. Both tasks meet in the
				// static merge, so the caller gets a single merged callback.
				if("3".equals(appStoreHostType)){
					//判断为部网地址,enterprise时候多请求一次部网类型地址
					String extJsonStr = extJson.toString();
					JSONObject originalJson = extJson;
					try {
						extJson = new JSONObject(extJsonStr);
						extJson.remove("jwtToken");
						extJson.remove("jwtKey");
						extJson.remove("userId");
					} catch (Exception e) {
						e.printStackTrace();
						// If the copy fails, the original object is sent as it is.
						extJson = originalJson;
					}
					// urlGetAppList still holds the enterprise host here, so the replace turns it
					// into the grid URL.
					urlGetAppList = urlGetAppList.replace(AppStoreURLMgr.getAppStoreHost(), 
							AppStoreUtils.getGridHost(context, getAppListVO.getJwtKey()));
					serviceJson = new JSONObject();
					serviceJson.put("serviceType", GRID_SERVICE);
					serviceJson.put("jwtKey", getAppListVO.getJwtKey());
					// This second request always reads the "appList" field, whatever key the first
					// request used.
					downloadAppListInfo(context, urlGetAppList, mEUExAppStoreMgr, GET_APP_LIST, "appList", isInstall == 1, mWidgetData, extJson, appSrc, appStoreHostType, serviceJson, getAppListVO.getOpId());
				}
			} else {
				LogUtils.logErrorO("Get appList url is null! Maybe not call open!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// true only means the type was recognised; it says nothing about the network result, which
		// arrives later through the callback.
		return isSuccess;
	}
	
	/**
	 * onPreExecute builds the parameters, doInBackground fetches (twice for host type "3" and
	 * joins the results), and onPostExecute passes the text to cbGetTiles.
	 */
	public static void getTiles(final Context mContext, final EUExAppStoreMgr mEUExAppStoreMgr, 
			final WWidgetData mWidgetData, final GetTilesVO mGetTilesVO) {
		new AsyncTask<Void, Void, String>() {

			// Filled in onPreExecute and read in doInBackground; AsyncTask runs these in that
			// order.
			JSONObject jsonParams = null;
			String storeHostType = "";
			@Override
			protected void onPreExecute() {
				jsonParams = AppStoteDataParser.changeSoftTokenToJson(mContext);
				// With a null VO only the soft token is sent, storeHostType stays "", and a single
				// request goes to the default host.
				if(mGetTilesVO!=null){
					try {
						jsonParams.put("pageSize", mGetTilesVO.getPageSize());
						jsonParams.put("indexId", mGetTilesVO.getIndexId());
						storeHostType = mGetTilesVO.getAppStoreHostType();
						if ("1".equals(storeHostType)
								|| "3".equals(storeHostType)) {
							jsonParams.put("jwtToken", mGetTilesVO.getJwtToken());
							jsonParams.put("jwtKey", mGetTilesVO.getJwtKey());
							jsonParams.put("userId", mGetTilesVO.getUserId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			protected String doInBackground(Void... params) {
				String urlGetTiles = AppStoreURLMgr.getUrlGetTiles();
				// storeHostType can only be "2" when mGetTilesVO is not null, so the getJwtKey
				// call here has an object to work on.
				if ("2".equals(storeHostType)) {
					urlGetTiles = urlGetTiles.replace(AppStoreURLMgr.getAppStoreHost(), 
							AppStoreUtils.getGridHost(mContext, mGetTilesVO.getJwtKey()));
				}
				AppStoteHttpURLConnection conn = AppStoteHttpURLConnection.downLoadAppList(mContext, mWidgetData, urlGetTiles, jsonParams, "appList");
				String tilesResult = conn.getResult();
				// Same enterprise-then-grid pattern as getAppList: strip the credentials from a
				// copy and ask the grid host as well.
				if("3".equals(storeHostType)){
					JSONObject tempJson;
					try {
						tempJson = new JSONObject(jsonParams.toString());
						tempJson.remove("jwtToken");
						tempJson.remove("jwtKey");
						tempJson.remove("userId");
					} catch (Exception e) {
						tempJson = jsonParams;
						e.printStackTrace();
					}
					//再请求一次部网地址
					urlGetTiles = urlGetTiles.replace(AppStoreURLMgr.getAppStoreHost(), 
							AppStoreUtils.getGridHost(mContext, mGetTilesVO.getJwtKey()));
					AppStoteHttpURLConnection conn1 = AppStoteHttpURLConnection.downLoadAppList(mContext, mWidgetData, urlGetTiles, tempJson, "appList");
					// The second response is combined with the first, and the combined text
					// replaces tilesResult.
					tilesResult = joinResult(tilesResult, conn1.getResult());
				}
				return tilesResult;
			}

			//合并两个返回结果（应对企业外网和部网的情况）
			private String joinResult(String resultHomeHost,
					String resultGridHost){
				// Example: home says ok with apps [a1,a2] and grid fails with info "x": data
				// becomes [a1,a2,"x"], status is "ok", and appList holds all three entries. If
				// both fail, the result is status "fail" with info ["i1","i2"]. If either input is
				// not JSON, the result is "".
				JSONObject resObj = new JSONObject();
				JSONArray data = new JSONArray();
				String result = "";
				try {
					JSONObject obj1 = new JSONObject(resultHomeHost);
					String status1 = obj1.optString("status", "fail");
					if ("ok".equals(status1)) {
						JSONArray app1 = obj1.optJSONArray("appList");
						for (int i = 0; i < app1.length(); i++) {
							data.put(app1.get(i));
						}
					} else {
						data.put(obj1.optString("info"));
					}
					JSONObject obj2 = new JSONObject(resultGridHost);
					String status2 = obj2.optString("status", "fail");
					if ("ok".equals(status2)) {
						JSONArray app2 = obj2.optJSONArray("appList");
						for (int i = 0; i < app2.length(); i++) {
							data.put(app2.get(i));
						}
					} else {
						data.put(obj2.optString("info"));
					}
					if("ok".equals(status1)||"ok".equals(status2)){
						resObj.put("status", "ok");
						resObj.put("appList", data);
					}else{
						resObj.put("status", "fail");
						resObj.put("info", data);
					}
					result = resObj.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread with the joined or single result.
				mEUExAppStoreMgr.cbGetTiles(result);
			}
			
		}.execute();
	}

	/**
	 * 获取分类列表
	 * @param context
	 * @param mEUExAppStoreMgr
	 * @param mWidgetData
	 */
	public static void getCategoryList(Context context, EUExAppStoreMgr mEUExAppStoreMgr, WWidgetData mWidgetData) {
		JSONObject extJson = new JSONObject();
		// The freshly built object is replaced right away by the soft-token JSON.
		extJson = AppStoteDataParser.changeSoftTokenToJson(context);
		// Host type "0" skips the pair merge, the null serviceJson skips storing service info, and
		// the opId is "". The result goes to cbGetCategoryList because the type is
		// GET_CATEGORY_LIST.
		downloadAppListInfo(context, AppStoreURLMgr.getUrlCategoryList(), mEUExAppStoreMgr, GET_CATEGORY_LIST, "appTypeList", false, mWidgetData, extJson, 0, "0", null, "");
	}
	
	/**
	 * 判断app是否在下载中
	 * @param mContext
	 * @param downloadUrl
	 */
	public static boolean isAppFullPackageDownloading(Context mContext, String downloadUrl) {
		// Reads the task row for this URL as strings. Index 1 and index 2 are parsed as integers,
		// and index 4 is compared with "upgrade". A non-numeric value at index 1 or 2 throws
		// NumberFormatException.
		String[] taskBean = AppDownLoadDb.selectTaskFromDB(mContext, downloadUrl);
		if(taskBean != null) {
			int finished = Integer.valueOf(taskBean[1]);
			int error = Integer.valueOf(taskBean[2]);
			String upgrade = taskBean[4];
			// true only when the row exists, the values at index 1 and index 2 differ, and index 4
			// is "upgrade". Example: {.., "0", "1", .., "upgrade"} gives true, and {.., "2", "2",
			// .., "upgrade"} gives false.
			if (finished != error && "upgrade".equals(upgrade)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取应用列表信息(与服务器交互)
	 * 第一次获取已安装的应用列表时，对本地存在但不在列表中的应用进行一次安装上报，并重新获取列表
	 * @param mContext
	 * @param url
	 * @param mEUExAppStoreMgr
	 * @param type
	 * @param listType
	 * @param isGetInstallAppList
	 * @param mWidgetData
	 * @param jsonParams
	 * @param appSrc
	 * @param storeHostType
	 * @param serviceJson
	 * @param opId
	 */
	@TargetApi(11)
	private static void downloadAppListInfo(final Context mContext, final String url, final EUExAppStoreMgr mEUExAppStoreMgr, 
			final int type, final String listType, final boolean isGetInstallAppList, final WWidgetData mWidgetData, final JSONObject jsonParams, final int appSrc,
			final String storeHostType, final JSONObject serviceJson, final String opId) {
		// When offline, the fail callback runs at once on the caller's thread and no task is
		// started.
		if(!NetworkUtils.isOnline(mContext)) {
			getAppListInfoCallBack(mContext, mEUExAppStoreMgr, type, "fail", EUExUtil.getString("plugin_appstore_hint_error_network"), isGetInstallAppList, opId);
			return;
		}
		new AsyncTask<Void, Void, Void>() {
			// Number of report tasks started but not yet finished: +1 in each report's
			// onPreExecute and -1 in its onPostExecute. volatile so the wait loop below sees the
			// changes.
			private volatile int reportCount = 0;
			// Set by an install report's onPreExecute. AsyncTask.execute calls onPreExecute before
			// it returns, so the flag is already true when it is checked after the scan. When set,
			// the list is fetched again and delivered inside the try, and the bottom callback
			// block is skipped.
			boolean isGetAgain = false;
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				AppStoteHttpURLConnection conn = AppStoteHttpURLConnection.downLoadAppList(url, mContext, mWidgetData, jsonParams);
				String result = conn.getResult();
				String status = "";
				String appList = "";
				// An empty response is handled like a lost network.
				if(!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// A response without a status counts as "fail". On failure, appList
						// carries the server's info text instead of the list.
						status = json.optString("status", "fail");
						if ("ok".equals(status)) {
							appList = json.optString(listType);
						} else {
							appList = json.optString("info");
						}
						// Only a successful installed-list response is filtered: array keeps the
						// apps that are installed or still downloading, each marked with state
						// "1".
						if(isGetInstallAppList && "ok".equals(status)) {
							JSONArray appListArray = new JSONArray(appList);
							JSONArray array = new JSONArray();
							for (int i = 0; i < appListArray.length(); i++) {
								final JSONObject jsonObj = appListArray.getJSONObject(i);
								AppBean appBean = AppStoteDataParser.parseAppBean(jsonObj);
								// Entries that do not parse, or that have TYPE_ERROR, are dropped
								// from the list and are not reported.
								if(appBean != null && appBean.getType() != TYPE_ERROR) {
									//检查应用安装状态
									boolean isInstall = AppUtils.isAppInstalled(mContext, appBean);
									// Apps that are neither installed nor downloading are left out
									// of array. They are reported as uninstalled only when the
									// list comes from INSTALL_APP_SRC_INSTALL; from
									// INSTALL_APP_SRC_ALL they are just filtered out.
									if (!isInstall
											&& !isAppFullPackageDownloading(mContext, appBean.getDownloadUrl())) {
										//未安装且不在下载中，进行卸载上报
										if (appSrc == INSTALL_APP_SRC_INSTALL) {
											// The report task's result is ignored; only
											// reportCount tracks it.
											new AsyncTask<Object, Object, Object>() {
												@Override
												protected void onPreExecute() {
													reportCount++;
												}
												@Override
												protected Object doInBackground(
														Object... arg0) {
													return AppHttpDataManager.appUninstallReport(mContext, mWidgetData, jsonObj.optString("appId"));
												}
												
												@Override
												protected void onPostExecute(
														Object result) {
													reportCount--;
												}
											}.execute();
										}
									} else {
										jsonObj.put("state", "1");
										array.put(jsonObj);
									}
								}
								
							}
							boolean isFirst = AppStoreUtils.
											isFirstGetInstallAppList(mContext);
							// The local scan runs only on the first installed-list fetch, and only
							// for the install source.
							if(isFirst && appSrc == INSTALL_APP_SRC_INSTALL){
								// Example: local folders "a" and "b" with config files, and array
								// holding appId "a": only "b" gets an install report. If array is
								// empty, every folder with a config file is reported.
								File comFiles[] = FileUtils.getListFilesFromDir(AppStoreUtils.getWidgetSavePath());
								if(comFiles!=null){
									for(int i=0;i<comFiles.length;i++){
										boolean isMiss = false;
										// Entries that are not folders, or folders without a
										// config file, keep isMiss false and are never reported.
										if(comFiles[i].isDirectory()&&FileUtils.isExistConfigFile(comFiles[i])){
											//第一次获取安装列表判断本地下载文件是否不在列表中
											if(array.length() != 0){
												isMiss = true;
												for (int k = 0; k < array.length(); k++) {
													JSONObject jsonObj = array.getJSONObject(k);
													String productAppId = jsonObj
															.optString("appId");
													if (comFiles[i].getName().equals(productAppId)) {
														isMiss = false;
														break;
													}
												}
											}else{
												isMiss = true;
											}
										}
										if(isMiss){
											// The folder name is passed as the task argument and
											// used as the appId of the report bean.
											new AsyncTask<Object, Object, Object>() {
												@Override
												protected void onPreExecute() {
													isGetAgain = true;
													reportCount++;
												}
												@Override
												protected Object doInBackground(
														Object... arg0) {
													AppBean info = AppBean.getInstallReportAppBeanByAppId((String)arg0[0]);
													return AppHttpDataManager.appInstallReport(mContext, info, mWidgetData);
												}
												
												@Override
												protected void onPostExecute(
														Object result) {
													reportCount--;
												}
											}.execute(comFiles[i].getName());
										}
									}
								}
								// Cleared after one scan, whether or not the reports succeed, so
								// later fetches skip the local scan.
								AppStoreUtils.setFirstGetInstallAppList(mContext, false);
							}
							//有安装上报时重新获取列表
							if (isGetAgain) {
								//等待请求结束
								int i = 0;
								// Waits at most 10 × 200 ms = 2 s for the reports to finish, then
								// fetches again whatever the count is.
								while(reportCount != 0&&i<10){
									try {
										Thread.sleep(200);
										i++;
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// A missing or non-JSON refetch response throws JSONException. The
								// catch prints it and sends a fail callback for this request.
								conn = AppStoteHttpURLConnection.downLoadAppList(url, mContext, mWidgetData, jsonParams);
									result = conn.getResult();
									json = new JSONObject(result);
									status = json.optString("status", "fail");
									if ("ok".equals(status)) {
										appList = json.optString(listType);
									} else {
										appList = json.optString("info");
									}
									// The refetched list is the raw server field. State and
									// installVersion are added by the callback, but
									// setAppServiceInfo and the host-type "3" merge are not
									// applied on this path.
									getAppListInfoCallBack(mContext, mEUExAppStoreMgr, type, 
											"ok".equals(status) ? "ok" : "fail", appList, isGetInstallAppList, opId);
							} else {
								// Without a refetch, the filtered array replaces the server's list
								// text.
								appList = array.toString();
							}
						} 
					} catch (JSONException e) {
						e.printStackTrace();
						// Only the refetch path reports here. Otherwise execution falls through to
						// the bottom block with whatever was set before the error: for example, a
						// non-JSON body leaves status "" and appList "", which sends a "fail"
						// callback with info "".
						if (isGetAgain) {
							getAppListInfoCallBack(mContext, mEUExAppStoreMgr, type, "fail", EUExUtil.getString("plugin_appstore_hint_error_network"), isGetInstallAppList, opId);
						}
					}
				} else {
					//无网络
					status = "fail";
					appList = EUExUtil.getString("plugin_appstore_hint_error_network");
				}
				// When isGetAgain is true, the callback was already sent inside the try.
				if (!isGetAgain) {
					// Runs for failures too; text that is not an array throws inside
					// setAppServiceInfo and is caught there.
					setAppServiceInfo(appList);
					if ("3".equals(storeHostType)) {
						// The two tasks of a host-type "3" pair may finish in either order; the
						// class lock lets exactly one of them store and the other merge.
						synchronized (AppHttpDataManager.class) {
						// 第一次时保存结果,第二次时合并回调
						if (addAppListCount == 0) {
							addAppListCount++;
							// 先保存企业地址的appList
							headquartersGridMsg = appList;
						} else if (addAppListCount == 1) {
							addAppListInfo(headquartersGridMsg, appList);
							getAppListInfoCallBack(mContext, mEUExAppStoreMgr,
									type,
									"ok".equals(status) ? "ok" : "fail",
									headquartersGridAppList.toString(), isGetInstallAppList, opId);
							addAppListCount = 0;
						}
						}
					} else {
						// Host types other than "3" deliver each result straight away.
						getAppListInfoCallBack(
								mContext,
								mEUExAppStoreMgr,
								type,
								"ok".equals(status) ? "ok"
										: "fail", appList,
								isGetInstallAppList, opId);
					}
				}
				return null;
			}

			/**
			 * 合并appList列表,只适用于企业地址和部网地址都没错误的情况
			 *
			 * @param headquartersMsg
			 * @param gridMsg
			 */
			private void addAppListInfo(String headquartersMsg,
					String gridMsg) {
				// Writes the merged list to the static field instead of returning it; the caller
				// reads it inside the same synchronized block.
				try {
					// If the enterprise side is not a JSON array, the merge starts from an empty
					// list. If the grid side is not, the list keeps the enterprise apps.
					try {
						headquartersGridAppList = new JSONArray(headquartersMsg);
					} catch (JSONException e) {
						headquartersGridAppList = new JSONArray();
					}
					// Grid elements are added after the enterprise ones, in their original order.
					JSONArray gridArr = new JSONArray(gridMsg);
					for(int i=0;i<gridArr.length();i++){
						headquartersGridAppList.put(gridArr.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * 暂存应用的service类型和获取token所需的jwtKey
			 *
			 * @param appList
			 */
			private void setAppServiceInfo(String appList) {
				// Stores serviceJson under each listed appId. getAppDetail, appInstallReport and
				// checkUpdata later look these up to decide whether to use the grid host. A null
				// serviceJson, as sent by getCategoryList, stores nothing.
				try {
					if(serviceJson!=null){
						JSONArray appListArr = new JSONArray(appList);
						for(int i=0;i<appListArr.length();i++){
							// Each element is parsed again as an object. A non-object element
							// throws and ends the loop, and the apps before it keep their stored
							// info.
							JSONObject appObj = new JSONObject(appListArr.get(i)
									.toString());
							String appId = appObj.optString("appId");
							AppStoreUtils.setAppServiceInfo(mContext, appId,
									serviceJson);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				// Results are sent from doInBackground, so there is nothing to deliver here.
				if(isCancelled()) {
					return;
				}
			}	
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * 回调获取列表信息
	 * @param context
	 * @param mEUExAppStoreMgr
	 * @param type
	 * @param status
	 * @param info
	 * @param isGetInstallAppList 
	 * @param opId
	 */
	private static void getAppListInfoCallBack(Context context, EUExAppStoreMgr mEUExAppStoreMgr, int type, String status, String info, boolean isGetInstallAppList, String opId) {
		// Runs on whichever thread calls it: the worker thread normally, or the caller's thread
		// when offline.
		JSONObject callBackObj = new JSONObject();
		try {
			callBackObj.put("opId", opId);
			callBackObj.put("status", status);
			// Text that starts with "[" becomes an array. Example: ok with [{appId..}] gives
			// {"opId":..,"status":"ok","info":[{..,"state":"1","installVersion":".."}]}. Other
			// text is passed through as a string.
			if (info.startsWith("[")) {
				JSONArray infoArray = new JSONArray(info);
				// Only app lists are marked with state; category arrays are passed on unchanged.
				if(type == GET_APP_LIST) {
					for (int i = 0; i < infoArray.length(); i++) {
						JSONObject jsonObj = infoArray.getJSONObject(i);
						AppBean appBean = AppStoteDataParser.parseAppBean(jsonObj);
						if(appBean != null && appBean.getType() != TYPE_ERROR) {
							//检查应用安装状态
							boolean isInstall = AppUtils.isAppInstalled(context, appBean);
							if (!isInstall
									&& !isAppFullPackageDownloading(context, appBean.getDownloadUrl())) {
								jsonObj.put("state", "0");
							} else {
								jsonObj.put("state", "1");
							}
							//给应用添加已安装版本
							String appVersion = AppUtils.getAppLocalVersion(context, appBean);
							if (!TextUtils.isEmpty(appVersion)) {
								jsonObj.put("installVersion", appVersion);
							}
						}
					}
				}
				// If the array cannot be parsed or an element is not an object, the catch skips
				// this put, and the callback still goes out with opId and status but no info.
				callBackObj.put("info", infoArray);
			} else {
				callBackObj.put("info", info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any type other than GET_APP_LIST is delivered as a category list.
		if(type == GET_APP_LIST) {
			mEUExAppStoreMgr.cbGetAppList(callBackObj.toString());
		} else {
			mEUExAppStoreMgr.cbGetCategoryList(callBackObj.toString());
		}
	}
	/**
	 * 获取应用详情并解析为AppBean
	 * @param appId 应用ID
	 * @param mContext
	 * @param mWidgetData
	 * @return
	 */
	public static AppBean getAppDetialFormAppBean(String appId, Context mContext, WWidgetData mWidgetData) {
		// Blocking network call; it must run off the UI thread.
		String appDetailJson = getAppDetail(appId, mContext, mWidgetData);
		return AppStoteDataParser.parseAppDetailData("appDetail", appDetailJson);
	}
	
	/**
	 * 获取应用详情
	 * @param appId 应用ID
	 * @param mContext
	 * @param mWidgetData
	 * @return
	 */
	public static String getAppDetail(String appId, Context mContext, WWidgetData mWidgetData) {
		JSONObject jsonParams = null;
		String urlAppDetail = AppStoreURLMgr.getUrlAppDetial();
		// Uses the grid host only when setAppServiceInfo earlier stored GRID_SERVICE for this
		// appId.
		if(AppStoreUtils.getServiceTypeForAppid(mContext, appId) == GRID_SERVICE){
			String jwtKey = AppStoreUtils.getJwtKeyForAppid(mContext, appId);
			urlAppDetail = urlAppDetail.replace(AppStoreURLMgr.getAppStoreHost(), 
					AppStoreUtils.getGridHost(mContext, jwtKey));
		}
		jsonParams = new JSONObject();
		try {
			jsonParams.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
			jsonParams.put("appId", appId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppStoteHttpURLConnection conn = AppStoteHttpURLConnection.downLoadAppList(mContext, mWidgetData, urlAppDetail, jsonParams, "appDetail");
		return conn.getResult();
	}
	
	/**
	 * 应用安装上报
	 * @param mContext
	 * @param appBean
	 * @param mWidgetData
	 */
	public static String appInstallReport(Context mContext, AppBean appBean, WWidgetData mWidgetData) {
		// Sends only when the download database marks this URL for reporting; otherwise it returns
		// "".
		if (AppDownLoadDb.isInstallReport(mContext, appBean.getDownloadUrl())) {
			String urlReportAppVersion = AppStoreURLMgr.getUrlReportAppVersion();
			if(AppStoreUtils.getServiceTypeForAppid(mContext, appBean.getAppId()) == GRID_SERVICE){
				String jwtKey = AppStoreUtils.getJwtKeyForAppid(mContext, appBean.getAppId());
				urlReportAppVersion = urlReportAppVersion.replace(AppStoreURLMgr.getAppStoreHost(), 
						AppStoreUtils.getGridHost(mContext, jwtKey));
			}
			JSONObject jsonParams = new JSONObject();
			try {
				jsonParams.put("version", AppUtils.getAppInstallVersion(appBean));
				jsonParams.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
				// The access token belongs to the host widget's m_appId, not to the app being
				// reported.
				jsonParams.put("accessToken", AppStoreTokenUtils.getAccessTokenByAppId(mWidgetData.m_appId, mContext));
				jsonParams.put("appId", appBean.getAppId());
				jsonParams.put("isOmmApp", appBean.getIsOMMApp());
				AppStoteHttpURLConnection conn = AppStoteHttpURLConnection.sendPostRequestByFrom(mContext, mWidgetData, urlReportAppVersion, AppStoteDataParser.putDataToJsonObj(jsonParams));
				String result = conn.getResult();
				// The response is reshaped around the "info" key; the result is "" if building the
				// parameters throws.
				return AppStoteDataParser.changeToV3Result(conn, "info").getResult();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * 应用卸载上报
	 * @param mContext
	 * @param mWidgetData
	 * @param subAppIds
	 * @return
	 */
	public static String appUninstallReport(Context mContext, WWidgetData mWidgetData, String subAppIds) {
		// Sent to the default report URL; no per-app grid lookup is done here.
		JSONObject jsonParams = new JSONObject();
		AppStoteHttpURLConnection conn;
		String result = "";
		try {
			String urlReportAppDel = AppStoreURLMgr.getUrlReportAppDel();
			jsonParams.put("accessToken", AppStoreTokenUtils.getAccessTokenByAppId(mWidgetData.m_appId, mContext));
			jsonParams.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
			// downloadAppListInfo passes a single appId here.
			jsonParams.put("subAppIds", subAppIds);
			conn = AppStoteHttpURLConnection.sendPostRequestByFrom(mContext, mWidgetData, urlReportAppDel, AppStoteDataParser.putDataToJsonObj(jsonParams));
			result = conn.getResult();
			result = AppStoteDataParser.changeToV3Result(conn, "info").getResult();
		} catch (JSONException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	
	/**
	 * 获取版本信息
	 * 		@Param appId (空时候获取自身的版本)
	 * @param mContext
	 * @param mEUExAppStoreMgr
	 * @param mWidgetData
	 * @param vo
	 */
	public static void getAppVersionInfo(final Context mContext, final EUExAppStoreMgr mEUExAppStoreMgr, final WWidgetData mWidgetData,
			final GetAppVersionVO vo) {

		JSONObject jsonParams = new JSONObject();
		try {
			// An empty appId falls back to the host widget's own appId.
			if (!TextUtils.isEmpty(vo.appId)) {
				jsonParams.put("appId", vo.appId);
			} else {
				jsonParams.put("appId", mWidgetData.m_appId);
			}
			jsonParams.put("tenantAccount", AppStoreUtils.getTenantAccount(mContext));
			jsonParams.put("platform", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parameters become a query string, and the URL is fixed on the caller's thread before
		// the GET runs.
		final String url = AppStoreURLMgr.getUrlGetAppVersionInfo()
				+ "?"
				+ AppStoteDataParser
						.getJsonObj(jsonParams);
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				AppStoteHttpURLConnection conn = AppStoteHttpURLConnection.sendGetRequest(mContext, mWidgetData, url);
				String result = conn.getResult();
				return AppStoteDataParser.changeToV3Result(conn, "info").getResult();
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread with the reshaped result.
				mEUExAppStoreMgr.cbGetAppVersionInfo(result);
			}

		}.execute();
	}
	
	/**
	 * 添加评论
	 * @param mContext
	 * @param mWgtData
	 * @param evaluteVO
	 * @param httpRequestMgr
	 * @throws org.json.JSONException
	 */
	public static void submitAppEvalute(final Context mContext, final WWidgetData mWgtData, final SubmitAppEvaluteVO evaluteVO, 
			 final AppStoteHttpURLConnection.HttpRequestMgr httpRequestMgr) throws JSONException {
		// onPreExecute fills in the review fields first; the tokens are added in doInBackground,
		// and then the form is posted.
		new AsyncTask<Void, Void, String>() {

			JSONObject json = new JSONObject();
			
			@Override
			protected void onPreExecute() {
				try {
					json.put("username", evaluteVO.getUserName());
					json.put("evaluteInfo", evaluteVO.getEvaluteInfo());
					json.put("appId", evaluteVO.getAppId());
					json.put("comeFrom", "client");
					json.put("starLevel", evaluteVO.getStarLevel());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			protected String doInBackground(Void... params) {
				try {
					json.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
					json.put("accessToken", AppStoreTokenUtils.getAccessTokenByAppId(mWgtData.m_appId, mContext));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String urlAppVersionCheck = AppStoreURLMgr.getUrlSubmitAppEvalute();
				AppStoteHttpURLConnection conn = AppStoteHttpURLConnection.sendPostRequestByFrom(mContext, mWgtData, urlAppVersionCheck, AppStoteDataParser.putDataToJsonObj(json));
				// The reshaped result goes to httpRequestMgr on the UI thread.
				return AppStoteDataParser.changeToV3Result(conn, "info").getResult();
			}
			@Override
			protected void onPostExecute(String result) {
				httpRequestMgr.onRequestComplete(result);
			}
		}.execute();
	}
	
	/**
	 * 获取某个应用的主页评价信息
	 * @param context
	 * @param mWgtData
	 * @param evaluteVO 包含appId，可选action与startIndex
	 * @param httpRequestMgr
	 */
	public static void getAppEvalute(final Context context, final WWidgetData mWgtData, final GetAppEvaluteVO evaluteVO,
			final AppStoteHttpURLConnection.HttpRequestMgr httpRequestMgr) {
		// Requests a page of 10 reviews; action and start index are sent only when they are not
		// empty.
		new AsyncTask<Void, Void, String>() {
			JSONObject json = new JSONObject();
			@Override
			protected void onPreExecute() {
				try {
					json.put("appId", evaluteVO.getAppId());
					json.put("pageSize", "10");
					if (!TextUtils.isEmpty(evaluteVO.getAction())) {
						json.put("action", evaluteVO.getAction());
					}
					if (!TextUtils.isEmpty(evaluteVO.getStartIndex())) {
						// A non-numeric startIndex throws NumberFormatException. This is not a
						// JSONException, so the catch does not stop it.
						json.put("indexId", Integer.parseInt(evaluteVO.getStartIndex()));
					}
					json.put("softToken",AppStoreTokenUtils.getSoftToken(context));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			protected String doInBackground(Void... params) {
				String urlGetAppEvalute = AppStoreURLMgr.getUrlGetAppEvalute();
				AppStoteHttpURLConnection connection = AppStoteHttpURLConnection.downLoadAppList(urlGetAppEvalute, context, mWgtData, json);
				// Returns the raw response without the "info" reshaping used by the report calls.
				return connection.getResult();
			}
			@Override
			protected void onPostExecute(String result) {
				httpRequestMgr.onRequestComplete(result);
			}
			
		}.execute();
	}
	
	/**
	 * 检查更新
	 * @param context
	 * @param mgr
	 * @param widgetData
	 * @param appBean
	 * @param requestMgr
	 */
	public static void checkUpdata(final Context context, final EUExAppStoreMgr mgr, final WWidgetData widgetData, final AppBean appBean,
			final AppStoteHttpURLConnection.HttpRequestMgr requestMgr) {
		// Apps that are not installed are not queried; they get CHECK_UPDATE_UNINSTALL
		// synchronously through mgr. Installed apps get their answer through requestMgr.
		boolean isInstall = AppUtils.isAppInstalled(context, appBean);
		if (isInstall) {
			JSONObject requestParams = new JSONObject();
			// Parameter errors are swallowed, so the request may go out with some fields missing.
			try {
				requestParams.put("subAppId", appBean.getAppId());
				requestParams.put("accessToken", AppStoreTokenUtils.getAccessTokenByAppId(widgetData.m_appId, context));
				requestParams.put("softToken", AppStoreTokenUtils.getSoftToken(context));
				requestParams.put("version", AppUtils.getAppInstallVersion(appBean));
			} catch (JSONException e) {
			}
			new AsyncTask<Object, Void, String>() {
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected String doInBackground(Object... params) {
					JSONObject jsonParam = (JSONObject) params[0];
					String urlAppVersionCheck = AppStoreURLMgr.getUrlCheckUpdate();
					// The grid lookup uses the static EUExUtil.mContext, not the context argument.
					if(AppStoreUtils.getServiceTypeForAppid(EUExUtil.mContext, appBean.getAppId()) == GRID_SERVICE){
						String jwtKey = AppStoreUtils.getJwtKeyForAppid(EUExUtil.mContext, appBean.getAppId());
						urlAppVersionCheck = urlAppVersionCheck.replace(AppStoreURLMgr.getAppStoreHost(), 
								AppStoreUtils.getGridHost(EUExUtil.mContext, jwtKey));
					}
					AppStoteHttpURLConnection conn = AppStoteHttpURLConnection.sendPostRequestByFrom(context, widgetData, urlAppVersionCheck, 
							AppStoteDataParser.putDataToJsonObj(jsonParam));
					return AppStoteDataParser.changeToV3Result(conn, "info").getResult();
				}
				@Override
				protected void onPostExecute(String result) {
					requestMgr.onRequestComplete(result);
				}
			}.execute(requestParams);
		} else {
			mgr.cbCheckUpdate(CHECK_UPDATE_UNINSTALL, null);
		}
	}
	
	/**
	 * 通过应用id获取应用详情并回调
	 * @param context
	 * @param mWidgetData
	 * @param appId 应用id
	 * @param mEUExAppStoreMgr
	 */
	public static void getAppDetailForAppId(final Context context, final WWidgetData mWidgetData, final String appId, final EUExAppStoreMgr mEUExAppStoreMgr) {
		// When offline the user sees a toast, and cbGetAppDetail is not called.
		if(!NetworkUtils.isOnline(context)) {
			ViewUtils.showToast(context, EUExUtil.getString("plugin_appstore_not_force"), 0);
			return;
		}
		new AsyncTask<Object, Void, Void>() {

			@Override
			protected Void doInBackground(Object... params) {
				try {
					// A non-JSON response, or one without "appDetail", throws, and the catch sends
					// cbGetAppDetail("").
					JSONObject appDetailObj = new JSONObject(getAppDetail(appId, context, mWidgetData));
					JSONObject detailObj = appDetailObj.getJSONObject("appDetail");
					AppBean appBean = AppStoteDataParser.parseAppBean(detailObj);
					// Same state and installVersion marking as getAppListInfoCallBack uses for
					// list entries.
					if(appBean != null && appBean.getType() != TYPE_ERROR) {
						//检查应用安装状态
						boolean isInstall = AppUtils.isAppInstalled(context, appBean);
						if (!isInstall
								&& !isAppFullPackageDownloading(context, appBean.getDownloadUrl())) {
							detailObj.put("state", "0");
						} else {
							detailObj.put("state", "1");
						}
						//给应用添加已安装版本
						String appVersion = AppUtils.getAppLocalVersion(context, appBean);
						if (!TextUtils.isEmpty(appVersion)) {
							detailObj.put("installVersion", appVersion);
						}
					}
					JSONObject callBackObj = new JSONObject();
					// A missing status is copied as "".
					callBackObj.put("status", appDetailObj.optString("status"));
					callBackObj.put("appDetail", detailObj);
					// Called from the worker thread, not from onPostExecute.
					mEUExAppStoreMgr.cbGetAppDetail(callBackObj.toString());
				} catch (Exception e) {
					mEUExAppStoreMgr.cbGetAppDetail("");
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
}
