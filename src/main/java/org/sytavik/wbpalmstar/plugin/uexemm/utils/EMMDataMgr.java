/*
 * Converts JSON text from the server or from the JS side into value objects, normalized result
 * strings and stored preferences, and it decrypts the packaged app status flags. Each method is
 * static and stands alone, and the methods share no state. Most of them parse with org.json, and
 * on a parse error they log it and return a default, partly filled or null result instead of
 * throwing. changeToV3Result rewrites ret/data/msg results into the status/info form that
 * parseAccessToken and parseValueFromV3Result then read. saveGridListInfo is the only method that
 * writes, and it replaces the "gridlist" preferences as a whole.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.WidgetStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;

/**
 * 数据格式转换工具类：将服务器返回或jssdk执行结果解析为特定格式
 *
 */
public class EMMDataMgr {

	/**
	 * 解析rsa证书json
	 * 
	 * @param caJson
	 * @return
	 */
	public static AppCanCertVO parseCertInfoJson(String caJson) {
		// The object is created before parsing, so a malformed caJson still yields a non-null
		// result with default fields. isCaAuth falls back to false when isCertificate is absent.
		AppCanCertVO vo = new AppCanCertVO();
		try {
			JSONObject caJO = new JSONObject(caJson);
			vo.isCaAuth = caJO.optBoolean("isCertificate", false);
			vo.certPwd = caJO.optString("certPwd");
			vo.caUrl = caJO.optString("caurl");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.oe("parseCertInfoJson", e);
		}
		return vo;
	}

	/**
	 * 解析app_startup返回的json
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static EMMStartReportResVO parseStartReportJsonResult(String jsonStr) {
		// Unlike the other parsers, this returns null when jsonStr is not valid JSON, so callers
		// must check for null. Missing keys become empty strings through optString.
		EMMStartReportResVO r = null;
		try {
			JSONObject jo = new JSONObject(jsonStr);
			String status = jo.optString("status");
			String info = jo.optString("info");
			String reportMethod = jo.optString("reportMethod");
			String pushMes = jo.optString("pushMes");
			String mySpaceStatus = jo.optString("mySpaceStatus");
			String mySpaceMoreApp = jo.optString("mySpaceMoreApp");
			String widgetStatus = jo.optString("widgetStatus");
			String widgetAdStatus = jo.optString("widgetAdStatus");
			String appParam = jo.optString("appParam");
			String eraseData = jo.optString("eraseData");
			String newAppUrl = jo.optString("newAppUrl");
			String pkgType = jo.optString("pkgType");
			String authType = jo.optString("authType");
			String widgetPlugins = jo.optString("widgetPlugins");
			String widgetWnds = jo.optString("widgetWnds");
			String forceUpdate = jo.optString("forceUpdate");
			String needConfirm = jo.optString("needConfirm");
			// Example: with no needConfirm and forceUpdate "false", the result is "true". With
			// forceUpdate "true", missing or any other text, it is "false".
			if (TextUtils.isEmpty(needConfirm)) {
				// 未返回needConfirm时由forceUpdate推算
				needConfirm = String.valueOf("false".equalsIgnoreCase(forceUpdate));
			}

			String auditType = jo.optString("auditType");
			String updateHints = jo.optString("updateHints");
			String closeHints = jo.optString("closeHints");
			// The has() checks keep the defaults for absent keys. This matters for
			// enableScreenshot, which stays true, because optBoolean alone would give false for a
			// missing key.
			String stglId = "";
			if (jo.has("strategyId")) {
				stglId = jo.optString("strategyId");
			}
			String version = "";
			if (jo.has("version")) {
				version = jo.optString("version");
			}
			boolean enableScreenshot = true;
			if (jo.has("enableScreenshot")) {
				enableScreenshot = jo.optBoolean("enableScreenshot");
			}

			// The constructor takes positional strings, so the argument order must match the
			// EMMStartReportResVO parameter list exactly. Note that needConfirm is passed before
			// forceUpdate.
			r = new EMMStartReportResVO(status, info, pushMes, widgetStatus, reportMethod, mySpaceStatus,
					mySpaceMoreApp, widgetAdStatus, appParam, eraseData, newAppUrl, pkgType, authType, widgetPlugins,
					widgetWnds, needConfirm, forceUpdate, auditType, updateHints, closeHints, stglId, version, enableScreenshot);
		} catch (JSONException e) {
			LogUtils.oe("parseStartReportJsonResult", e);
			LogUtils.logDebugO("error jsonStr: " + jsonStr);
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 将ret/data/msg格式的结果转换为status/info格式，原数据放在oriInfo中
	 */
	public static String changeToV3Result(String passV2InfoData) {
		// Example: {"ret":0,"data":"{\"a\":1}"} becomes
		// {"oriInfo":{...},"status":"ok","info":{"a":1}}, while {"ret":3,"msg":"x"} becomes status
		// "fail" with info "x". A missing ret counts as -1 and so as failure.
		JSONObject outObj = new JSONObject();
		try {
			JSONObject inObj = new JSONObject(passV2InfoData);
			outObj.put("oriInfo", inObj);
			if (0 == inObj.optInt("ret", -1)) {
				outObj.put("status", "ok");
				String dataValue = inObj.optString("data", "");
				// An empty or absent data leaves info out entirely. Otherwise a leading '['
				// selects JSONArray parsing, and anything else must parse as an object or the
				// JSONException ends the conversion.
				if (!TextUtils.isEmpty(dataValue)) {
					if (!dataValue.startsWith("[")) {
						outObj.put("info", new JSONObject(dataValue));
					} else {
						outObj.put("info", new JSONArray(dataValue)); // watch out
																		// ! json
																		// array
					}
				}

			} else {
				outObj.put("status", "fail");
				outObj.put("info", inObj.opt("msg")); // watch out , the object
														// is 'int/json/...'
			}

		} catch (JSONException e) {
			// After a parse error the partly built outObj is still returned, which is "{}" when
			// the input itself was not JSON.
			e.printStackTrace();
		}
		return outObj.toString();
	}

	/**
	 * 服务器返回 -> jssdk 数据
	 */
	public static WidgetStartUpVO changeToWidgetStartUpInfo(String data) {
		// Empty or null data skips parsing and returns the object without setting errorCode or
		// result.
		WidgetStartUpVO result = new WidgetStartUpVO();
		int errorCode = -1;
		String resultStr = "";
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// A missing ret reads as 0. Whether the code means success is decided by
				// EMMUtils.isWidgetStartRepotSuccess.
				errorCode = jsonObject.optInt("ret", 0);
				if (EMMUtils.isWidgetStartRepotSuccess(errorCode)) {
					resultStr = jsonObject.optString("data", "");
					// When data comes out as the text "null", the msg text is returned instead.
					if ("null".equals(resultStr)) {
						resultStr = jsonObject.optString("msg", "");
					}
				} else {
					resultStr = jsonObject.optString("msg", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The finally block stores the values even after a JSONException, so an
				// unparseable string yields errorCode -1 and an empty result.
				result.setErrorCode(errorCode);
				result.setResult(resultStr);
			}
		}
		return result;
	}

	/**
	 * 从v3结果的info中解析accessToken，失败返回null
	 */
	public static String parseAccessToken(String tokenStr) {
		// Expects a v3 result such as {"status":"ok","info":{"accessToken":"..."}}. A missing info
		// object, a missing key or invalid JSON all end in the catch and give null.
		String result = null;
		try {
			JSONObject jsonobj = new JSONObject(tokenStr);
			result = jsonobj.getJSONObject("info").getString("accessToken");
		} catch (Exception e) {
			LogUtils.logDebug("parseAccessToken Exception: " + e.getMessage());
		}
		return result;
	}

	/**
	 * 获取v3 info内的指定val
	 */
	public static String parseValueFromV3Result(String v3String, String key) {
		// Same lookup as parseAccessToken, but for any key under info; a failure returns null.
		String result = null;
		try {
			JSONObject jsonobj = new JSONObject(v3String);
			result = jsonobj.getJSONObject("info").getString(key);
		} catch (Exception e) {
			LogUtils.logDebug("parseAccessToken Exception: " + e.getMessage());
		}
		return result;
	}

	public static JSONObject putDataToJsonObj(JSONObject jsonObj) {
		// The given object is stored as its string form under the key "jsonObj", so the receiver
		// gets a nested JSON string rather than an object. jsonObj must not be null, since only
		// JSONException is caught.
		JSONObject json = new JSONObject();
		try {
			json.put("jsonObj", jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 路径转换
	 * 
	 * @param context
	 * @param emmWWidgetData
	 * @param path
	 * @return
	 */
	public static String parsePath(Context context, EMMWWidgetData emmWWidgetData, String path) {
		String resultPath = null;
		if (path.startsWith("wgt://")) {
			resultPath = BUtility.makeRealPath(path, emmWWidgetData.m_widgetPath, emmWWidgetData.m_wgtType);
		} else if (path.startsWith("/")) {
			resultPath = path;
		} else if (path.startsWith("box://")) {
			resultPath = BUtility.makeRealPath(path, emmWWidgetData.m_widgetPath, emmWWidgetData.m_wgtType);
		}
		return resultPath;

	}

	/**
	 * 解析登录属性配置
	 * 
	 * @param loginPropertyInfo
	 * @return
	 */
	public static LoginPropertyOptionVO parseLoginPropertyInfo(String loginPropertyInfo) {
		// On invalid JSON the returned object keeps its defaults. isGetOfflineData is false when
		// the key is absent.
		LoginPropertyOptionVO loginPropertyOptionVO = new LoginPropertyOptionVO();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(loginPropertyInfo);
			loginPropertyOptionVO.isGetOfflineData = jsonObject.optBoolean("isGetOfflineData", false);
			loginPropertyOptionVO.jwtKey = jsonObject.optString("jwtKey");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginPropertyOptionVO;
	}

	/**
	 * 解密应用配置中的appstatus
	 * 
	 * @param context
	 * @param hexKey
	 * @return
	 */
	public static AppStatusVO getAppStatus(Context context, String hexKey) {
		// 返回参数默认值
		AppStatusVO appStatusVO = new AppStatusVO();
		try {
			// The "appstatus" resource is a hex string. It is turned into bytes and decrypted with
			// hexKey, and the plain text is a comma-separated list of flags read by position.
			String appstatusStr = EUExUtil.getString("appstatus");
			LogUtils.logDebug("appstatusStr: " + appstatusStr);
			byte[] eArray = HexConverter.hexStringToBinary(appstatusStr);
			String appstatusDecrypt = new String(RC4Encryption.os_decrypt(eArray, eArray.length, hexKey));
			LogUtils.logDebugO("appstatusDecrypt: " + appstatusDecrypt);
			String array[] = appstatusDecrypt.split(",");
			if (array == null || array.length == 0) {
				return null;
			}
			// When start reporting is disabled none of the later flags are read.
			if ("0".equals(array[0])) {
				appStatusVO.startReport = false;
				return appStatusVO;
			}
			// Positions 1 to 5 and 12 are only ever set to false, on "0", and the rest are only
			// ever set to true, on "1". Any other value leaves the field as AppStatusVO
			// initialized it.
			if ("0".equals(array[1])) {
				appStatusVO.widgetStatus = false;
			}
			if ("0".equals(array[2])) {
				appStatusVO.appUpdate = false;
			}
			if ("0".equals(array[3])) {
				appStatusVO.widgetParam = false;
			}
			if ("0".equals(array[4])) {
				appStatusVO.widgetPush = false;
			}
			if ("0".equals(array[5])) {
				appStatusVO.widgetAnalytics = false;
			}
			if ("1".equals(array[6])) {
				appStatusVO.isAuthMam = true;
			}
			if ("1".equals(array[7])) {
				appStatusVO.checkRoot = true;
			}
			if ("1".equals(array[8])) {
				appStatusVO.isCertificate = true;
			}
			if ("1".equals(array[9])) {
				appStatusVO.isPatchUpdate = true;
			}
			if ("1".equals(array[10])) {
				appStatusVO.mdmStatus = true;
			}
			if ("1".equals(array[11])) {
				appStatusVO.mcmStatus = true;
			}
			if ("0".equals(array[12])) {
				LogUtils.logDebug("isForceConnected: false");
				appStatusVO.isForceConnected = false;
			}
			if ("1".equals(array[13])) {
				appStatusVO.isCheckAppSign = true;
			}
			if ("1".equals(array[14])) {
				appStatusVO.isCheckService = true;
			}
			if("1".equals(array[15])){
				appStatusVO.isOfflineLogin = true;
			}
			if("1".equals(array[16])){
				appStatusVO.isSaveDataToBox = true;
			}
		} catch (Exception e) {
			// A list with fewer than 17 fields throws an index error, so the flags already applied
			// are kept and the partly filled object is returned. A decryption or resource failure
			// likewise returns the object unchanged.
			LogUtils.oe("checkAppStatus", e);
		}
		return appStatusVO;
	}

	/**
	 * 保存服务器发送的宫格信息
	 * 
	 * @param context
	 * @param gridListStr
	 */
	public static void saveGridListInfo(Context context, String gridListStr) {
		// The old grid list is cleared before parsing, so a non-"ok" status or invalid JSON leaves
		// no stored grid info at all.
		EMMUtils.clearGridInfo(context, "gridlist");
		try {
			JSONObject gridListObj = new JSONObject(gridListStr);
			String status = gridListObj.optString("status");
			if ("ok".equals(status)) {
				String infoStr = gridListObj.optString("info");
				JSONArray infoArray = new JSONArray(infoStr);
				int infoLength = infoArray.length();
				// Example: info [{"token":"a",...},{"token":"b",...}] stores key "a" with the
				// first item's full JSON and key "b" with the second. An item without a token gets
				// the key "".
				String[] keys = new String[infoLength];
				String[] values = new String[infoLength];
				JSONObject infoObj;
				for (int i = 0; i < infoLength; i++) {
					infoObj = infoArray.getJSONObject(i);
					keys[i] = infoObj.optString("token");
					values[i] = infoObj.toString();
				}
				SharedPrefUtils.putStringArray(context, "gridlist", keys, values);
			} else {
				LogUtils.logDebug("saveGridListInfo fail,gridListStr:" + gridListStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
