/*
 * Builds the three request headers used for app verification: a stored access token, a signed
 * verification code, and the app id from EABConfig. The token is read from shared preferences. The
 * verification code is an MD5 hex digest over the app id, the app key and the current time,
 * followed by that same time.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.log.RceLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class EMMUtils {
    private static final String TAG = "EMMUtils";

    private static final String HEADER_KEY_X_MAS_APP_ID = "x-mas-app-id";
    private static final String HEADER_KEY_APPVERIFY = "appverify";
    private static final String HEADER_KEY_ACCESSTOKEN = "accessToken";
    private static final String SP_FILE_NAME_ACCESS_TOKEN = "accessToken";
    private static final String ACCESS_TOKEN_KEY_HEADER = "accessToken_";

    public static Map<String, String> generateAppVerifyHeaders(Context context, EABConfig eabConfig) {
        Map<String, String> headers = new HashMap<>();
        String token = getAccessToken(context, eabConfig);
        headers.put(HEADER_KEY_ACCESSTOKEN, token);
        String appVerify = getAppVerifyCode(eabConfig);
        headers.put(HEADER_KEY_APPVERIFY, appVerify);
        headers.put(HEADER_KEY_X_MAS_APP_ID, eabConfig.getAcEmmAppId());
        return headers;
    }

    /**
     * Reads the "accessToken" preferences file under the key "accessToken_" plus the app id. It
     * yields "" when the key is missing or reading throws.
     */
    private static String getAccessToken(Context context, EABConfig eabConfig) {
        String uniqueKey = eabConfig.getAcEmmAppId();

        String accessToken = "";
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    SP_FILE_NAME_ACCESS_TOKEN,
                    Context.MODE_MULTI_PROCESS
            );
            accessToken = sharedPreferences.getString(ACCESS_TOKEN_KEY_HEADER + uniqueKey, "");
            RceLog.i(TAG, "EMMUtils getAccessTokenByAppId success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * For appId "a", appKey "k" and time 1000, the digest covers "a:k:1000" and the result is that
     * hex digest followed by ";1000"; the same millisecond timestamp appears in both parts.
     */
    private static String getAppVerifyCode(EABConfig config) {
        String timestamp = System.currentTimeMillis() + "";
        String appId = config.getAcEmmAppId();
        String appKey = config.getAcEmmAppkey();
        String valueHasEncoded = appId + ":" + appKey + ":" + timestamp;
        String token = getMD5Code(valueHasEncoded) + ";"+ timestamp;

        return token;
    }

    /**
     * A null value is hashed as "". The bytes come from the default charset, and the method
     * returns null only when MD5 is unavailable.
     */
    private static String getMD5Code(String value) {
        MessageDigest md;
        try {
            if (value == null) {
                value = "";
            }
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(value.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Shifts each signed byte into 0 to 255 and pads values below 16 with a zero, so
                // -1 becomes "ff" and 5 becomes "05", giving 32 lowercase hex characters.
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
