/*
 * Builds, stores and restores per-app analytics upload payloads. collectReportData drains the
 * in-memory view lists and event map kept by AnalyticsAgent and AnalyticsThread into one text
 * payload of records separated by "\r". saveReportData appends unsent text to a SharedPreferences
 * entry, and getReportData reads and empties it, so a caller that reads stored data and fails to
 * send it must save it back. Every method picks the same preferences file, "app" for an empty
 * appId and otherwise "saveData" plus the appId.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class AnalyticsUtility {

	private static StringBuilder reportDataBuilder = new StringBuilder();

	/**
	 * Joins entries as key:value pairs separated by commas in the map's iteration order, e.g.
	 * {a=1, b=2} gives "a:1,b:2"; a null or empty map gives "".
	 */
	public static String getMapToString(Map map) {
		String keyValue = "";
		if (map != null) {
			for (Object key : map.keySet()) {
				if ("".equals(keyValue)) {
					keyValue = key + ":" + map.get(key);
				} else {
					keyValue = keyValue + "," + key + ":" + map.get(key);
				}
			}
		}
		return keyValue;
	}
	
	/**
	 * Reads and then blanks the stored payload in two separate preference writes, so the data
	 * exists only in the returned string until someone saves it again.
	 */
	public static String getReportData(Context ctx, String appId) {
		String saveData;
		if(TextUtils.isEmpty(appId)) {
			saveData = "app";
		} else {
			saveData = "saveData" + appId;
		}
		String reportData = SharedPrefUtils.getString(ctx, saveData, "reportData", "");
		//读取之后清空数据
		SharedPrefUtils.putString(ctx, saveData, "reportData", "");
		return reportData;
	}

	public static void setReportTime(Context ctx, String appId) {
		String saveData;
		if(TextUtils.isEmpty(appId)) {
			saveData = "app";
		} else {
			saveData = "saveData" + appId;
		}
		SharedPrefUtils.putString(ctx, saveData, "reportTime", SystemTime.getNowTime());
	}
	
	public static String getReportTime(Context ctx, String appId) {
		String saveData;
		if(TextUtils.isEmpty(appId)) {
			saveData = "app";
		} else {
			saveData = "saveData" + appId;
		}
		// The null default lets callers tell "never reported successfully" apart from a stored
		// time.
		return SharedPrefUtils.getString(ctx, saveData, "reportTime", null);
	}
	
	/**
	 * 保存待上报的数据(追加到已保存的数据之后)
	 * @param ctx
	 * @param appId
	 * @param data
	 */
	public static synchronized void saveReportData(Context ctx, String appId, String data) {
		// Empty payloads return before any preference read or write, so callers may pass an empty
		// collectReportData result.
		if(TextUtils.isEmpty(data)) {
			return;
		}
		String saveData;
		if(TextUtils.isEmpty(appId)) {
			saveData = "app";
		} else {
			saveData = "saveData" + appId;
		}
		String oldData = SharedPrefUtils.getString(ctx, saveData, "reportData", "");
		// The builder is a shared static field, so saves are serialized on the class lock.
		reportDataBuilder.delete(0, reportDataBuilder.length());
		reportDataBuilder.append(oldData);
		reportDataBuilder.append(data);
		
		LogUtils.logDebug("oldData + data == " + reportDataBuilder.toString());
		
		SharedPrefUtils.putString(ctx, saveData, "reportData", reportDataBuilder.toString());
		reportDataBuilder.delete(0, reportDataBuilder.length());
	}
	
	/**
	 * Decides from the server reply whether requestData must be kept, and returns the reply's
	 * "status" or null. The data is appended back to storage when the reply is null or empty, is
	 * not JSON, lacks "status" (getString throws, status stays null), or has any status other than
	 * "success"; e.g. {"status":"fail"} stores the data and returns "fail".
	 */
	public static String saveReportData(Context ctx, String appId, String requestData, String responseValue) {
		String status = null;
		if(responseValue != null && responseValue.length() > 0) {
			try {
				JSONObject backData = new JSONObject(responseValue);
				status = backData.getString("status");
				if(!"success".equals(status)) {
					saveReportData(ctx, appId, requestData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveReportData(ctx, appId, requestData);
			}
		} else {
			saveReportData(ctx, appId, requestData);
		}
		return status;
	}
	
	/**
	 * Drains every in-memory source for data.m_appId and clears what it used, so each view or
	 * event record is returned once only.
	 */
	public static String collectReportData(EMMWWidgetData data) {

		StringBuilder sb = new StringBuilder();
		
		//收集事件
		int wgtType = data.m_wgtType;
		ArrayList<String> showViewList = AnalyticsAgent.sShowViewListMap.get(data.m_appId);
		HashMap<String, Event> eventMap = AnalyticsThread.sEventMap.get(data.m_appId);

		if (showViewList != null) {
			synchronized (showViewList) {
				if (showViewList.size() != 0) {
					for (String viewInfo : showViewList) {
						// View entries are appended verbatim, one per "\r"-terminated line, before
						// the list is emptied under its own lock.
						sb.append(viewInfo).append("\r");;
					}
					showViewList.clear();
				}
			}
		}
		// pair finished views with their start records
		if (wgtType == 0) {
			try {
				// Runs only for widget type 0. Each end record is matched to the first start
				// record whose field 1 equals the end's field 0; both are removed and i is stepped
				// back so the next end record, now at index i, is not skipped. Unmatched records
				// stay for a later call.
				for (int i = 0; i < AnalyticsAgent.endViewList.size(); i++) {
					String[] endViewArray = AnalyticsAgent.endViewList.get(i);
					try {
						for (int j = 0; j < AnalyticsAgent.startViewList.size(); j++) {
							String[] startViewArray = AnalyticsAgent.startViewList.get(j);
							if (endViewArray[0].equals(startViewArray[1])) {
								AnalyticsAgent.startViewList.remove(j);
								AnalyticsAgent.endViewList.remove(i);
								i--;
								// Record layout:
								// 0;start[0];start[1];start[2];end[2];start[3];end[1];start[4].
								sb.append(0).append(";")
										.append(startViewArray[0]).append(";")
										.append(startViewArray[1]).append(";")
										.append(startViewArray[2]).append(";")
										.append(endViewArray[2]).append(";")
										.append(startViewArray[3]).append(";")
										.append(endViewArray[1]).append(";")
										.append(startViewArray[4])
										.append("\r");
								break;
							}
						}
					} catch (Exception e) {
						LogUtils.oe("cyclic startViewList ：", e);
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				LogUtils.oe("cyclic endViewList ：", e);
				e.printStackTrace();
			}
		}
		if (eventMap != null) {
			synchronized (eventMap) {
				try {
					// Each event becomes type;key part before the first ";";clickNum;totalTime,
					// plus ";[dict]" when dict is non-empty; e.g. key "btn;x" with type 1, 3
					// clicks and total 40 gives "1;btn;3;40".
					Iterator<String> iterator = eventMap.keySet().iterator();
					while (iterator.hasNext()) {
						String keyData = iterator.next();
						Event event = eventMap.get(keyData);
						sb.append(event.m_type).append(";")
								.append(keyData.split(";")[0]).append(";")
								.append(event.m_clickNum).append(";")
								.append(event.m_totalTime);
						if (event.m_dict != null && event.m_dict.length() > 0) {
							sb.append(";[")
									.append(event.m_dict).append("]");
						}
						sb.append("\r");
					}
				} catch (Exception e) {
					LogUtils.oe("cyclic iterator ：", e);
					e.printStackTrace();
				}
				// The map is cleared even when iteration threw, so events not yet appended at that
				// point are dropped.
				eventMap.clear();
			}
		}
		return sb.toString();
	}
}
