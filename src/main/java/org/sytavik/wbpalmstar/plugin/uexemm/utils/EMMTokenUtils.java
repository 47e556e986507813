/*
 * Builds device-based identifiers and keeps tokens in shared preferences. The device id comes from
 * ANDROID_ID or the telephony device id, and it falls back to a stored random UUID when that id
 * looks invalid. Soft and device tokens are MD5 digests of that id, with the appkey added for the
 * soft token. The soft token is cached in the "app" preferences together with version 3, and
 * isNeedUpdateSoftToken forces recomputation for anything older. Access tokens are stored per
 * appId in the "accessToken" preferences under "accessToken_" plus the appId.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * 用来获取SoftToken和AccessToken
 * 
 */
public class EMMTokenUtils {
	private static final String TAG = "EMMTokenUtils";

	/**
	 * 获取软硬件Token,对mam_platform和widget的SoftToken相互兼容。
	 * 
	 * @param context
	 * @param data
	 * @return
	 */
	public static String getSoftToken(Context context, EMMWWidgetData data) {
		// Only widgets of type 0 read and write the cached soft token, and other types recompute
		// it on every call. The cache is also skipped when the stored version is below 3.
		String softToken = "";
		if (data.m_wgtType == 0 && !isNeedUpdateSoftToken(context)) {
			softToken = SharedPrefUtils.getString(context, "app",
					"softToken", "");
		}
		
		if (TextUtils.isEmpty(softToken)) {
			GetWidgetSoftTokenResult result = getWidgetSoftToken(context, data.m_appkey);
			softToken = result.softToken;
			// The result is cached only when getWidgetSoftToken reported ret 1, so a token built
			// from empty inputs is returned but not saved.
			if (data.m_wgtType == 0) {
				saveSoftToken(context, softToken, 1 == result.ret);
			}
		}
		return softToken;
	}

	private static void saveSoftToken(Context context, String softToken, boolean isLegal) {
		if (isLegal) {
			SharedPrefUtils.putString(context, "app",
					"softToken", softToken);
			// Writing version 3 alongside the token is what makes isNeedUpdateSoftToken return
			// false on later calls.
			SharedPrefUtils.putInt(context, "app",
					"softTokenVersion", 3);
		} else {
			LogUtils.o("saveSoftToken: isLegal=false");
		}
	}

	private static GetWidgetSoftTokenResult getWidgetSoftToken(Context context, String appkey) {
		GetWidgetSoftTokenResult result = new GetWidgetSoftTokenResult();
		// ret starts at 1 and drops to 0 only when both the device id and the appkey are empty.
		result.ret = 1;
		String[] tokenParams = new String[2];
		try {
			tokenParams[0] = getUniqueIDLikeIMEI(context);
			tokenParams[1] = appkey;
		} catch (Exception e) {
			LogUtils.oe("GetWidgetSoftTokenResult", e);
		}
		LogUtils.logDebugO("getUniqueIDLikeIMEI:" + tokenParams[0] + "; appkey:" + tokenParams[1]);
		// In that case an error callback with the localized message is sent through the EMM
		// instance's callback handler, yet a digest is still computed and returned.
		if(TextUtils.isEmpty(tokenParams[0]) && TextUtils.isEmpty(tokenParams[1])){
			EMMAgent.getInstance().getEUExEMMInstance().cbHandler.send2Callback(EMMUtils.getErrorCallbakMsg(0,
					EUExUtil.getString("plugin_uexemm_get_soft_token_error_info")),
					30);
			result.ret = 0;
		}
		// The digest covers both the id and the appkey, so the same device gives a different soft
		// token for each appkey.
		result.softToken = MD5Encryption.getMD5Code(tokenParams);
		return result;
	}

	public static String getDeviceToken(Context context, String type) {
		String deviceToken;
		// A token cached in the preferences file named by type is returned as is. Otherwise the
		// digest of the device id alone is computed once and stored there.
		deviceToken = SharedPrefUtils.getString(context, type, "deviceToken", null);
		if (deviceToken != null) {
			return deviceToken;
		}
		String[] tokenParams = new String[1];
		try {
			tokenParams[0] = getUniqueIDLikeIMEI(context);
		} catch (Exception e) {

		}
		deviceToken = MD5Encryption.getMD5Code(tokenParams);
		SharedPrefUtils.putString(context, type, "deviceToken", deviceToken);
		return deviceToken;
	}
	
	public static boolean isNeedUpdateSoftToken(Context context) {
		boolean result = false;
		int softTokenVersion = 0;
		SharedPreferences softTokenShred = context.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		try {
			// A missing entry reads as 0, and a read failure also falls back to 0, so both cases
			// require an update.
			softTokenVersion = softTokenShred.getInt("softTokenVersion", 0);
		} catch (Exception e) {
			LogUtils.oe("isNeedUpdateSoftToken failed", e);
			if (LogUtils.DEBUG) {
				e.printStackTrace();
			}
			softTokenVersion = 0;
		}
		if (softTokenVersion < 3) {
			result = true;
		}
		return result;
	}

	public static boolean isInvalidIMEI(String imei) {
		if (TextUtils.isEmpty(imei)) {
			return true;
		}
		// Example: "000000000000000" counts as invalid, as do null and "".
		if (imei.startsWith("0000")) {
			return true;
		}
		return false;
	}

	public static String getUniqueIDLikeIMEI(Context context) {
		// Falls back to the stored random identifier when the device id is invalid. The final null
		// check turns any remaining null into "".
		String uniqueIDLikeIMEI = getIMEI(context);
		if (isInvalidIMEI(uniqueIDLikeIMEI)) {
			// IMEI无效时使用随机标识替代
			uniqueIDLikeIMEI = getStoredRandomIdentifier(context);
			BDebug.i(TAG,"getUniqueIDLikeIMEI: use RandomIdentifier.");
		}
		if (uniqueIDLikeIMEI == null) {
			uniqueIDLikeIMEI = "";
			BDebug.i(TAG,"getUniqueIDLikeIMEI: use empty string.");
		}
		return uniqueIDLikeIMEI;
	}

	public static String getIMEI(Context context) {
		String result = "";
		try {
            // From Android Q on, the ANDROID_ID setting is read instead of the telephony device
            // id. Any exception leaves result as "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
                BDebug.i(TAG,"getUniqueIDLikeIMEI: use Settings.Secure.ANDROID_ID.");
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                result = telephonyManager.getDeviceId();
                BDebug.i(TAG,"getUniqueIDLikeIMEI: use telephonyManager.getDeviceId().");
            }
		} catch (Exception e) {
			LogUtils.oe("getIMEI failed", e);
			if (LogUtils.DEBUG) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * generate unique string by UUID when android id(imei) is invalid.
	 * 
	 */
	public static String getRandomIdentifier() {
		return UUID.randomUUID().toString();
	}

	private static String getStoredRandomIdentifier(Context context) {
		// The UUID is generated once and kept under "randomIdentifier", so the fallback id, and
		// the tokens derived from it, stay stable until the "app" preferences are cleared.
		String id = SharedPrefUtils.getString(context, "app", "randomIdentifier", null);
		if (TextUtils.isEmpty(id)) {
			id = getRandomIdentifier();
			SharedPrefUtils.putString(context, "app", "randomIdentifier", id);
		}
		return id;
	}

	/**
	 * 以appId作为key的一部分保存accessToken
	 * 
	 * @param context
	 * @param appId
	 * @param accessToken
	 */
	public static void saveAccessToken(Context context, String appId, String accessToken) {
		// An empty token is only logged. It is still written, overwriting any earlier value.
		if (TextUtils.isEmpty(accessToken)) {
			LogUtils.logDebug("saveAccessToken accessToken为空");
		}
		SharedPrefUtils.putString(context, "accessToken",
				"accessToken_" + appId, accessToken);
	}

	public static String getAccessTokenByAppId(Context context, String appId) {
		String res = "";
		try {
			// On an exception the method returns "".
			res = SharedPrefUtils.getString(context, "accessToken",
					"accessToken_" + appId);
			LogUtils.logDebugO("getAccessTokenByAppId success");
		} catch (Exception e) {
			LogUtils.oe("getAccessTokenByAppId failed", e);
		}
		return res;
	}

	/**
	 * 清除本地存储的accessToken
	 * 
	 * @param context
	 * @param appId
	 */
	public static void removeAccessTokenByAppId(Context context, String appId) {
		try {
			SharedPrefUtils.remove(context, "accessToken",
					"accessToken_" + appId);
			LogUtils.logDebugO("removeAccessTokenByAppId success");
		} catch (Exception e) {
			LogUtils.oe("removeAccessTokenByAppId failed", e);
		}

	}

	/**
	 * Carries the soft token plus ret, where 1 means at least one input to the digest was
	 * non-empty and 0 means both were empty.
	 */
	public static class GetWidgetSoftTokenResult {
		public int ret;
		public String softToken;
	}

}
