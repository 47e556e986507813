/*
 * Manages gray-release upgrade strategies for a widget through two preference stores per app id:
 * "isInstallGrayReleaseApp" maps a version to a strategy id, and "upgradeStrategyId" maps a
 * strategy id to a version. checkGrayReleaseNewVersion runs against the installed version, clears
 * the entry for that version, and calls freeGrayReleaseVersion for every strategy id still stored.
 * freeGrayReleaseVersion posts a release report on a background AsyncTask and deletes the local
 * entries only when the server answers with status "ok".
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class GrayRelease {

	public static void saveGrayReleaseStrategyId(Context context, EMMStartReportResVO reportRes, String appId) {
		// Both directions are written so a strategy can later be found either from the installed
		// version or by listing all strategy ids.
		if (!TextUtils.isEmpty(reportRes.strategyId)) {
			SharedPrefUtils.putString(context, "isInstallGrayReleaseApp" + appId,
					reportRes.newVersion, reportRes.strategyId);
			SharedPrefUtils.putString(context, "upgradeStrategyId" + appId, reportRes.strategyId,
					reportRes.newVersion);
		}
	}

	private static void delGrayReleaseStrategyId(Context context, EMMStartReportResVO reportRes, String appId) {
		SharedPrefUtils.remove(context, "isInstallGrayReleaseApp" + appId, reportRes.newVersion);
		SharedPrefUtils.remove(context, "upgradeStrategyId" + appId, reportRes.strategyId);
	}

	public static void freeGrayReleaseVersion(Context context, EMMWWidgetData mWidgetData,
			EMMStartReportResVO emmStatus) {
		if (!TextUtils.isEmpty(emmStatus.strategyId)) {
			// The network call runs in doInBackground. onPostExecute runs on the main thread, and
			// the entries are removed only after an "ok" status, so a failed or empty response
			// leaves them for a retry on the next check.
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					return freeGrayReleaseVersionReport(context, mWidgetData, emmStatus.strategyId);
				}

				@Override
				protected void onPostExecute(String result) {
					if (!TextUtils.isEmpty(result)) {
						if ("ok".equals(StringUtils.getString(result, "status"))) {
							GrayRelease.delGrayReleaseStrategyId(context, emmStatus, mWidgetData.m_appId);
						}
					}
				};
			}.execute();
		}
	}

	private static String freeGrayReleaseVersionReport(Context context, EMMWWidgetData wWidgetData, String strategyId) {
		String jsonStr = "";
		// An empty strategy id skips the request and returns "". The "{strategyId}" token in the
		// update-strategy URL is replaced with the id, and the body carries the app id and the
		// soft token.
		if (!TextUtils.isEmpty(strategyId)) {
			String url = EMMURLMgr.getUrlUpdateStrategy().replace("{strategyId}", strategyId);
			LogUtils.logDebug("updateStrategyReport url:" + url);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("appId", wWidgetData.m_appId);
				jsonObject.put("softToken", EMMTokenUtils.getSoftToken(context, wWidgetData));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequrstResultVO execute = EMMHttpURLConnection.sendPostRequestByFrom(context, wWidgetData, url,
					jsonObject, false);
			jsonStr = execute.getResult();
		}
		LogUtils.logDebug(
				"updateStrategyReport appId:" + wWidgetData.m_appId + " strategyId:" + strategyId + " result:" + jsonStr);
		return jsonStr;
	}

	public static void checkGrayReleaseNewVersion(Context con, EMMWWidgetData mWidgetData) {
		String newVersion = SharedPrefUtils.getString(con, "isInstallGrayReleaseApp" + mWidgetData.m_appId,
				mWidgetData.m_ver, "");
		// A stored value means the installed version came from a gray-release strategy. That
		// value, a strategy id, is also removed as a key from the upgradeStrategyId store, so the
		// loop below does not report it.
		if (!TextUtils.isEmpty(newVersion)) {
			SharedPrefUtils.remove(con, "isInstallGrayReleaseApp" + mWidgetData.m_appId, mWidgetData.m_ver);
			SharedPrefUtils.remove(con, "upgradeStrategyId" + mWidgetData.m_appId, newVersion);
		}
		// Every remaining strategy id gets its own release request and AsyncTask, each built with
		// the currently installed version.
		Map<String, String> strategyIdMap = SharedPrefUtils.getAll(con,
				"upgradeStrategyId" + mWidgetData.m_appId);
		if (strategyIdMap != null) {
			for (Map.Entry<String, String> entry : strategyIdMap.entrySet()) {
				String strategyId = entry.getKey();
				if (!TextUtils.isEmpty(strategyId)) {
					freeGrayReleaseVersion(con, mWidgetData, new EMMStartReportResVO(strategyId, mWidgetData.m_ver));
				}
			}
		}
	}

}
