/*
 * Static helpers that read and write this plugin's settings through SharedPrefUtils, under
 * preference names that are either shared ("app", "saveData") or suffixed with an app id. They
 * also encode tenant accounts and login results, parse widget start-report status, look up the
 * grid host, and do small conversions. Tenant accounts and login results are stored as hex text
 * that HexConverter builds from RC4Encryption output, and decryptTenantAccount expects that hex
 * form on the way back. Several getters fall back from a cached preference to a value read through
 * EUExUtil.getString, and getGridHost writes its derived host back to the cache.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.GridVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class EMMUtils {

	/**
	 * Holder filled by getAppInfo; both fields stay null when the package lookup fails or the
	 * context is null.
	 */
	public static class AppInfo {
		public Drawable appIcon;
		public String appName;
	}

	public static String getManufacturerName() {
		return Build.MANUFACTURER;
	}

	public static String getWidgetReportResult(Context context, EMMWWidgetData widgetData) {
		String prefName;
		// Type 0 widgets share the single "saveData" store; any other type gets its own store
		// named "saveData" plus the app id, so sub-widgets do not overwrite the main widget's
		// report result.
		if (widgetData.m_wgtType == 0) {
			prefName = "saveData";
		} else {
			prefName = "saveData" + widgetData.m_appId;
		}

		return SharedPrefUtils.getString(context, prefName, "reportResult",
				"");
	}

	public static String getReportAddress(Context context, String curAppId) {
		String prefName = "";
		// An empty app id selects the shared "app" store, matching setReportAddress, so a getter
		// and setter called with the same id always hit the same store and key.
		if (TextUtils.isEmpty(curAppId)) {
			prefName = "app";
		} else {
			prefName = "saveData" + curAppId;
		}
		return SharedPrefUtils.getString(context, prefName, "addressAnalytics",
				"");
	}

	public static void setReportAddress(Context context, String curAppId, String reportAddress) {
		String prefName = "";
		if (TextUtils.isEmpty(curAppId)) {
			prefName = "app";
		} else {
			prefName = "saveData" + curAppId;
		}
		SharedPrefUtils.putString(context, prefName, "addressAnalytics", reportAddress);
	}

	public static void saveMainAppId(Context context, String mainAppId) {
		SharedPrefUtils.putString(context, "app", "appId", mainAppId);
	}

	public static String getMainAppId(Context context, String defAppId) {
		return SharedPrefUtils.getString(context, "app", "appId", defAppId);
	}

	public static boolean getSubWidgetIsBindDevice(Context context, String curAppId) {
		// No empty-id fallback here: a null id yields the store name "saveDatanull" by string
		// concatenation, and an unset flag reads as false.
		return SharedPrefUtils.getBoolean(context, "saveData" + curAppId,
				"subWidgetIsBindDevice", false);
	}

	public static void setSubWidgetIsBindDevice(Context context, String curAppId, boolean subWidgetIsBindDevice) {
		SharedPrefUtils.putBoolean(context, "saveData" + curAppId,
				"subWidgetIsBindDevice", subWidgetIsBindDevice);
	}

	public static void setDomainIdByAppId(Context context, String appId, String domainId) {
		// An empty domain id is only logged; it is still written, which replaces any earlier value
		// for that app.
		if (TextUtils.isEmpty(domainId)) {
			LogUtils.logDebug("saveDomainId domainId为空");
		}
		SharedPrefUtils.putString(context, "domainId", "domainId_" + appId,
				domainId);
	}

	public static String getDomainIdByAppId(Context context, String appId) {
		String domainId = "";
		// Any exception from the read is logged and swallowed, so callers get the empty string
		// instead of a failure.
		try {
			domainId = SharedPrefUtils.getString(context, "domainId",
					"domainId_" + appId);
			LogUtils.logDebugO("getDomainIdByAppId success");
		} catch (Exception e) {
			LogUtils.oe("getDomainIdByAppId failed", e);
		}
		return domainId;
	}

	public static int getServiceTypeForAppid(Context context, String appid) {
		// Returns 0 when nothing has been stored for this app id.
		return SharedPrefUtils.getInt(context, "appServiceInfo" + appid,
				"serviceType", 0);
	}

	public static String getJwtKeyForAppid(Context context, String appid) {
		return SharedPrefUtils.getString(context, "appServiceInfo" + appid,
				"jwtKey", "");
	}

	public static void saveWidgetReportResult(Context context, EMMWWidgetData wWidgetData, String reportResult) {
		String prefName;
		// Uses the same store-selection rule as getWidgetReportResult, so a value saved here is
		// what that getter returns.
		if (wWidgetData.m_wgtType == 0) {
			prefName = "saveData";
		} else {
			prefName = "saveData" + wWidgetData.m_appId;
		}
		SharedPrefUtils.putString(context, prefName, "reportResult", reportResult);
	}

	public static void saveWidgetStatus(Context context, EMMStartReportResVO reportRes, String name, String reportUrl,
			EMMWWidgetData widgetData) {
		String prefName;
		if (widgetData.m_wgtType == 0) {
			prefName = "saveData";
		} else {
			prefName = "saveData" + widgetData.m_appId;
		}
		// reportMsg and reportUrl are written together in one call, under the store chosen above.
		SharedPrefUtils.putStringArray(context, prefName, new String[] { "reportMsg",
				"reportUrl" }, new String[] { name, reportUrl });

		// widgetPlugins is expected to be a JSON array of objects, each carrying a "name" field.
		// If parsing fails partway, disablePlugins keeps the slots already filled, and the raw
		// string is still saved below.
		if (!TextUtils.isEmpty(reportRes.widgetPlugins)) {
			try {
				JSONArray array = new JSONArray(reportRes.widgetPlugins);
				widgetData.disablePlugins = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					widgetData.disablePlugins[i] = object.getString("name");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPrefUtils.putString(context, prefName, "disablePlugins", reportRes.widgetPlugins);
		}

		if (!TextUtils.isEmpty(reportRes.widgetWnds)) {
			// Entries without a colon go to the root-window list; entries with a colon have every
			// colon removed and go to the son-window list. Example: "a,b:c,d" gives root ["a","d"]
			// and son ["bc"]. The trailing comma each builder adds is dropped by String.split, so
			// no empty last element appears.
			String[] wnds = reportRes.widgetWnds.split(",");
			StringBuilder windowsBuilder = new StringBuilder();
			StringBuilder sonWindowsBuilder = new StringBuilder();
			for (String string : wnds) {
				if (string.contains(":")) {
					sonWindowsBuilder.append(string.replaceAll(":", ""));
					sonWindowsBuilder.append(",");
				} else {
					windowsBuilder.append(string);
					windowsBuilder.append(",");
				}
			}
			// Each array is assigned only if at least one entry of that kind was seen, so a list
			// with no son windows leaves disableSonWindows as it was.
			if (windowsBuilder.length() > 0) {
				widgetData.disableRootWindows = windowsBuilder.toString().split(",");
			}
			if (sonWindowsBuilder.length() > 0) {
				widgetData.disableSonWindows = sonWindowsBuilder.toString().split(",");
			}
			SharedPrefUtils.putString(context, prefName, "disableWindows", reportRes.widgetWnds);
		}
	}

	public static boolean isAppStorePluginExist(Context con) {
		boolean isExist = false;
		try {
			// Passing false for initialize only checks that the class can be loaded, without
			// running its static initializers. Only ClassNotFoundException is caught, and it turns
			// into false.
			Class.forName("org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr", false,
					con.getClassLoader());
			isExist = true;
		} catch (ClassNotFoundException e) {
			LogUtils.oe("isAppStorePluginExist", e);
			LogUtils.logDebug("not fount AppStorePlugin");
		}
		return isExist;
	}

	public static void saveTenantAccount(Context context, String account, boolean isEncrypt) {
		// A plain (not yet encrypted) account is turned into bytes, run through
		// RC4Encryption.os_decrypt keyed by the stored "appid" value ("undefined" if unset), then
		// hex-encoded. decryptTenantAccount expects exactly this stored form.
		if (!isEncrypt) {
			byte[] bytes = account.getBytes();
			String appid = SharedPrefUtils.getString(context, "app", "appid", "undefined");
			account = HexConverter.binaryToHexString(RC4Encryption.os_decrypt(bytes, bytes.length, appid));
		}
		SharedPrefUtils.putString(context, "app", "tenantAccount", account);
	}

	public static boolean isSingleTenant() {
		boolean isSingleTenant = false;
		try {
			String tenantAccount = EUExUtil.getString("tenant_id");
			// Reads the raw resource value, so any non-empty value other than "0" counts as
			// single-tenant.
			if (!TextUtils.isEmpty(tenantAccount) && !"0".equals(tenantAccount)) {
				isSingleTenant = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSingleTenant;
	}

	private static String decryptTenantAccount(Context context, String account) {
		String tenantAccount = "";
		// An empty input returns "" without touching RC4. Otherwise the hex text is decoded to
		// bytes and passed through the same os_decrypt call with the same appid key used when
		// saving.
		if (!TextUtils.isEmpty(account)) {
			String appid = SharedPrefUtils.getString(context, "app", "appid", "undefined");
			byte[] bytes = HexConverter.hexStringToBinary(account);
			tenantAccount = new String(RC4Encryption.os_decrypt(bytes, bytes.length, appid));
		}
		return tenantAccount;
	}

	private static String getTenantAccountFromRes(Context context) {
		String tenantAccount = "";
		try {
			tenantAccount = EUExUtil.getString("tenant_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		tenantAccount = decryptTenantAccount(context, tenantAccount);
		// A decrypted value of "0" is treated as no tenant, which lets getTenantAccount fall back
		// to the cache.
		tenantAccount = "0".equals(tenantAccount) ? "" : tenantAccount;
		return tenantAccount;
	}

	private static String getTenantAccountFromCache(Context context) {
		String tenantAccount = SharedPrefUtils.getString(context, "app", "tenantAccount", "");
		tenantAccount = decryptTenantAccount(context, tenantAccount);
		return tenantAccount;
	}

	public static String getTenantAccount(Context context) {
		String tenantAccount = "";
		// Platform version 3 always uses the fixed account "default_null". Any other version
		// prefers the resource value and uses the cached account only when the resource gives an
		// empty result.
		if (EMMAgent.PLATFORM_VERSION == 3) {
			tenantAccount = "default_null";
		} else {
			tenantAccount = getTenantAccountFromRes(context);// 先从res中取
			if (TextUtils.isEmpty(tenantAccount)) {
				tenantAccount = getTenantAccountFromCache(context);
			}
		}
		return tenantAccount;
	}

	public static String replaceReturn(String data) {
		// Alternatives are tried left to right at each position, so "\r\n" is consumed as one
		// break. Example: "a\r\nb" becomes "a<br>b". A null argument throws NullPointerException
		// from matcher.
		Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
		Matcher matcher = pattern.matcher(data);
		if (matcher.find()) {
			data = matcher.replaceAll("<br>");
		}
		return data;
	}

	public static boolean isAppFirstStart(String tenantAccount) {
		// An empty or null tenant account is read as the app's first start.
		return TextUtils.isEmpty(tenantAccount) ? true : false;
	}

	public static AppInfo getAppInfo(Context context) {
		AppInfo appInfo = new AppInfo();
		if (context != null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				// Flag 0 asks for no extra metadata. A missing package is caught and printed,
				// leaving the AppInfo fields null.
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
				appInfo.appName = (String) packageManager.getApplicationLabel(applicationInfo);
				appInfo.appIcon = packageManager.getApplicationIcon(applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return appInfo;
	}

	public static String getAnalyticsHost() {
		return EUExUtil.getString("analytics_host");
	}

	public static String getEMMHost(Context context) {
		// A host cached under "emmHost" wins; otherwise the packaged "widget_startup_report_host"
		// resource value is used.
		String host = SharedPrefUtils.getString(context, "app", "emmHost");
		return TextUtils.isEmpty(host) ? EUExUtil.getString("widget_startup_report_host") : host;
	}

	/* 构造errorcallback回调信息 */
	public static String getErrorCallbakMsg(int errorCode, String msg) {
		// Builds {"type": errorCode, "info": msg}. JSONException is only printed, so the result
		// may lack a field but is never null.
		JSONObject object = new JSONObject();
		try {
			object.put("type", errorCode);
			object.put("info", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/** 本地保存登陆信息 **/
	public static void saveLoginResult(Context context, JSONObject data, String loginResult) {
		// Removing "isFirstLogin" changes the caller's JSONObject and keeps that flag out of the
		// MD5 digest stored under the domain name. The raw login result is then RC4-processed with
		// a fixed key and hex-encoded under the same name.
		String loginName = data.optString("domainName");
		data.remove("isFirstLogin");
		SharedPrefUtils.putString(context, "loginInfo", loginName,
				MD5Encryption.getMD5Code(data.toString()));
		String key = "LOGIN_RESULT_KEY_PLACEHOLDER";
		byte[] loginResultByteArray = loginResult.getBytes();
		SharedPrefUtils.putString(context, "loginResult", loginName,
				HexConverter.binaryToHexString(RC4Encryption.os_decrypt(loginResultByteArray,
						loginResultByteArray.length, key)));
	}

	/** 获取证书路径 **/
	public static String getCertPathByLoginName(Context context, String loginName) {
		// The key is the MD5 of the login name, so the name itself is never used as a preference
		// key here.
		return SharedPrefUtils.getString(context, "cert_infor",
				MD5Encryption.getMD5Code(loginName), "");
	}

	public static void clearGridInfo(Context context, String gridId) {
		// gridId is passed as the preference name to clear.
		SharedPrefUtils.clear(context, gridId);
	}

	public static String getGridHost(Context context, String gridId) {
		// Once "currentGridIP" is cached it is returned for every gridId. Only when it is empty is
		// the grid entry parsed with Gson, its url used, and that url cached for later calls.
		String gridHost = SharedPrefUtils.getString(context, "gridlist",
				"currentGridIP");
		if (TextUtils.isEmpty(gridHost)) {
			String localGridListStr = SharedPrefUtils.getString(context, "gridlist", gridId);
			if (!TextUtils.isEmpty(localGridListStr)) {
				GridVO gridVO = DataHelper.gson.fromJson(localGridListStr, GridVO.class);
				gridHost = gridVO.url;
				SharedPrefUtils.putString(context, "gridlist",
						"currentGridIP", gridHost);
			}
		}
		return gridHost;
	}

	public static boolean isWidgetStartRepotSuccess(int code) {
		// Both 0 and -3 count as a successful start report; every other code is a failure.
		return code == 0 || -3 == code;
	}

}
