/*
 * Produces and caches the identifiers the app store plugin sends for this client. getSoftToken
 * returns the MD5 of a device identifier and the decoded main app key, and stores it with a
 * version number in the private "app" preferences. isNeedUpdateSoftToken compares that stored
 * version with CURRENT_SOFTTOKEN_VERSION to decide when the cached value must be rebuilt. The
 * device identifier comes from getUniqueIDLikeIMEI, which falls back from getIMEI to a random
 * UUID. getAccessTokenByAppId separately reads a per-app access token from the "accessToken"
 * preferences.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

/**
 * 获取SoftToken及Token
 * 
 */
public class AppStoreTokenUtils implements AppStoreConstant {
    private static final String TAG = "AppStoreTokenUtils";

    /**
     * 从SharedPreferences中获取SoftToken，没有或版本过旧时重新生成并保存
     */
    public static String getSoftToken(Context context) {
        String mainAppKey = AppStoreUtils.getMainAppKey();
        SharedPreferences sharedPref = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        String softToken = sharedPref.getString("softToken", null);
        // The cached token is reused only when it is non-empty and its stored version is current;
        // otherwise a new one is built and overwrites both keys.
        if (!TextUtils.isEmpty(softToken) && !isNeedUpdateSoftToken(context)) {
            // Has got softToken before
            return softToken;
        }

        // Get a new softToken
        BDebug.i(TAG, "getSoftToken: start generate new softToken");
        String[] parts = new String[2];
        try {
            // If this lookup throws, the array slots not yet filled stay null when they are handed
            // to getMD5Code.
            parts[0] = getUniqueIDLikeIMEI(context);
            parts[1] = mainAppKey;
        } catch (Exception e) {
            LogUtils.logDebugO(e.getMessage());
        }
        softToken = MD5Encryption.getMD5Code(parts);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString("softToken", softToken);
        // Saving the version together with the token is what lets isNeedUpdateSoftToken return
        // false on later calls.
        edit.putInt("softTokenVersion", CURRENT_SOFTTOKEN_VERSION);
        edit.commit();
        BDebug.i(TAG, "getSoftToken: new softToken generated");
        return softToken;
    }

    public static boolean isNeedUpdateSoftToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        int softTokenVersion = 0;
        try {
            // A missing key reads as 0. A stored value of another type throws, is logged and also
            // leaves 0, so either case asks for a rebuild whenever CURRENT_SOFTTOKEN_VERSION is
            // above 0.
            softTokenVersion = sharedPref.getInt("softTokenVersion", 0);
        } catch (Exception e) {
            LogUtils.oe("isNeedUpdateSoftToken failed", e);
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }
        }
        if (softTokenVersion < CURRENT_SOFTTOKEN_VERSION) {
            return true;
        }
        return false;
    }


    /**
     * 获取唯一字符串，取不到设备标识时使用随机标识
     */
    public static String getUniqueIDLikeIMEI(Context context) {
        String id = null;
        id = AppStoreTokenUtils.getIMEI(context);

        // Empty covers both null and "" from getIMEI. The UUID is not stored here, so the device
        // part differs on each regeneration and stays stable only through the saved softToken.
        if (TextUtils.isEmpty(id)) {
            id = AppStoreTokenUtils.getRandomIdentifier();
            BDebug.i(TAG, "getUniqueIDLikeIMEI: use RandomIdentifier.");
        }

        if (id == null) {
            id = "";
            BDebug.i(TAG, "getUniqueIDLikeIMEI: use empty string.");
        }
        return id;
    }

    /**
     * 获取客户端标识
     *
     * Android 10 及以上使用 ANDROID_ID，否则使用 getDeviceId。
     */
    public static String getIMEI(Context context) {
        String ret = "";
        try {
            // From API 29 (Q) the ANDROID_ID setting is read, and below it the telephony device
            // id. A thrown exception leaves ret as "", while getDeviceId may itself return null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ret = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                BDebug.i(TAG, "getUniqueIDLikeIMEI: use Settings.Secure.ANDROID_ID.");
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ret = telephonyManager.getDeviceId();
                BDebug.i(TAG, "getUniqueIDLikeIMEI: use telephonyManager.getDeviceId().");
            }
        } catch (Exception e) {
            LogUtils.oe("getIMEI failed", e);
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static String getRandomIdentifier() {
        return UUID.randomUUID().toString();
    }

    /**
     * 获取token
     */
    public static String getAccessTokenByAppId(String appId, Context context) {
        String token = "";
        try {
            // Reads the key "accessToken_" + appId, for example "accessToken_42" for app 42; any
            // failure yields "".
            token = SharedPrefUtils.getString(context, "accessToken", "accessToken_" + appId,
                    "");
            LogUtils.logDebug("getAccessTokenByAppId success");
        } catch (Exception e) {
            LogUtils.logDebug("getAccessTokenByAppId failed: " + e.getMessage());
        }
        return token;
    }

}
