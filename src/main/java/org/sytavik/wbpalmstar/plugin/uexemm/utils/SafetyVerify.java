/*
 * Builds the identity and start-up data reported for the running app, and checks the app's signing
 * identity. getAppVerifyCode and the private getAppIdAppKeyMD5 hash the app id and key from an
 * EMMWWidgetData. getStartAuthorizeMsgEx and getStartAuthorizeMsgExV4 gather the same device and
 * app details, the first as a semicolon-joined string and the second as a JSON object. Both read
 * the shared preference file "app" for the total usage time and the erase flag. getEncryptAppSign
 * and checkAppSign both pass bytes through RC4Encryption.os_decrypt keyed by the package name,
 * working against SignatureUtils.getCurrentAppIdentifier. checkAppSign also shows the
 * signature-error dialog when its check fails.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.SignatureUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class SafetyVerify {

    /**
     * 安全认证对象
     * 
     * @param vo
     * @return
     */
    public static String getAppVerifyCode(EMMWWidgetData vo) {
        // The same timestamp text is hashed and then appended after the separator, so the result
        // carries the time used. With a time of 42 the result is md5("appId:appkey:42") + ";42".
        String timeStr = System.currentTimeMillis() + "";
        String safeVerify = MD5Encryption.getMD5Code(vo.m_appId + ":" + vo.m_appkey + ":" + timeStr);
        return safeVerify + ";" + timeStr;
    }

    /**
     * 得到当前应用签名的加密串。
     * 
     * @param context
     * @return
     */
    public static String getEncryptAppSign(Context context) {
        // The identifier string becomes bytes in the platform default charset. The bytes, their
        // length and the package name go to os_decrypt, and the output is hex-encoded.
        // checkAppSign takes the same steps in reverse order on the stored "app_sign" value.
        byte[] signCur = SignatureUtils.getCurrentAppIdentifier(context).getBytes();
        String encryptAppSignStr = HexConverter.binaryToHexString(RC4Encryption.os_decrypt(signCur, signCur.length, context.getPackageName()));
        return encryptAppSignStr;
    }

    /**
     * 将appid和appkey拼接后进行MD5加密
     * 
     * @param appId
     *            应用Id
     * @param appKey
     *            应用Key
     */
    private static String getAppIdAppKeyMD5(String appId, String appKey) {

        // Only the app id is logged; the key is not.
        LogUtils.logDebug("getAppIdAppKeyMD5:" + appId);

        // No timestamp is mixed in here, unlike getAppVerifyCode, so the same id and key always
        // give the same hash. This call uses the single-element array form of getMD5Code.
        String md5Str = MD5Encryption.getMD5Code(new String[]{appId + ":" + appKey});

        return md5Str;
    }

    /**
     * 拼装应用启动日志
     * @param ctx
     * @param vo
     * @return
     */
    public static String getStartAuthorizeMsgEx(Context ctx, EMMWWidgetData vo) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
        // Fields are positional: the result holds 22 semicolon-separated values in this fixed
        // order, with no trailing separator. Inserting or moving an append shifts every later
        // field. A null String field from vo appears as the text null.
        StringBuffer buff = new StringBuffer();
        // 日志等级
        buff.append(4);
        buff.append(";");
        // app id
        buff.append(vo.m_appId);
        buff.append(";");
        // app name
        buff.append(vo.m_widgetName);
        buff.append(";");
        // app version
        buff.append(vo.m_ver);
        buff.append(";");
        // 渠道号
        buff.append(vo.m_channelCode);
        buff.append(";");
        // 手机型号
        buff.append(Build.MODEL);
        buff.append(";");
        // os version
        buff.append("Android " + Build.VERSION.RELEASE);
        buff.append(";");
        // imei
        buff.append(EMMTokenUtils.getIMEI(ctx));
        buff.append(";");
        // 屏幕分辨率
        buff.append(DeviceInfo.getDeviceResolution(ctx));
        buff.append(";");
        // 网络提供商
        buff.append(DeviceInfo.getMobileOperatorName(ctx));
        buff.append(";");
        // 网络类型
        buff.append(NetworkUtils.getNetName(ctx));
        buff.append(";");
        // 启动时间
        buff.append(SystemTime.getNowTime());
        buff.append(";");
        // md5 appid + appkey
        buff.append(getAppIdAppKeyMD5(vo.m_appId, vo.m_appkey));
        buff.append(";");
        // 应用总使用的时间
        buff.append(SharedPrefUtils.getLong(ctx, "app", "appTotalTime", 0l));
        buff.append(";");
        buff.append(DeviceInfo.getMacAddress(ctx));
        buff.append(";");
        buff.append(DeviceInfo.getSerialNumber());
        buff.append(";");
        buff.append(EMMTokenUtils.getDeviceToken(ctx, "app"));
        buff.append(";");
        buff.append(EMMUtils.getManufacturerName());
        buff.append(";");
        buff.append(EMMUtils.getReportAddress(ctx, vo.m_appId));
        buff.append(";");
        buff.append(SignatureUtils.getCurrentAppIdentifier(ctx)); // 签名Code
        buff.append(";");
        // The erase flag is stored as a string and passed through unchanged, defaulting to
        // "false".
        buff.append(SharedPrefUtils.getString(ctx, "app", "erased_data_flg", "false"));
        buff.append(";");
        // Root state is written as 1 or 0 here, while the JSON variant stores the boolean itself.
        buff.append((DeviceInfo.deviceBeRoot() ? 1 : 0));
        return buff.toString();
    }

    /**
     * 拼装应用启动日志（JSON格式）
     * 
     * @param ctx
     * @param vo
     * @return
     */
    public static JSONObject getStartAuthorizeMsgExV4(Context ctx, EMMWWidgetData vo) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
        // Holds the same device and app details as getStartAuthorizeMsgEx under named keys, plus
        // tenantAccount, softToken and clientId, but without the log level. With Android's
        // org.json, putting a null value removes the key, so null fields are simply absent.
        JSONObject result = new JSONObject();
        try {
            // 应用ID
            result.put("appId", vo.m_appId);
            // 租户名称
            result.put("tenantAccount", EMMUtils.getTenantAccount(ctx));
            // 应用名称
            result.put("appName", vo.m_widgetName);
            // app version
            result.put("version", vo.m_ver);
            // 渠道号
            result.put("channel", vo.m_channelCode);
            // 手机型号
            result.put("model", Build.MODEL);
            // os version
            result.put("osVersion", "Android " + Build.VERSION.RELEASE);
            result.put("imei", EMMTokenUtils.getIMEI(ctx));
            result.put("screenSize", DeviceInfo.getDeviceResolution(ctx));
            result.put("mobileCarrier", DeviceInfo.getMobileOperatorName(ctx));
            result.put("mobileNetwork", NetworkUtils.getNetName(ctx));
            // 启动时间
            result.put("widgetStartupAt", SystemTime.getNowTime());
            // md5 appid + appkey
            result.put("md5Code", getAppIdAppKeyMD5(vo.m_appId, vo.m_appkey));
            // 应用总使用的时间
            String totalTime = SharedPrefUtils.getLong(ctx, "app", "appTotalTime",
                    0l) + "";
            // duration is put as a String, not as a JSON number.
            result.put("duration", totalTime);
            result.put("mac", DeviceInfo.getMacAddress(ctx));
            result.put("sid", DeviceInfo.getSerialNumber());
            result.put("deviceToken", EMMTokenUtils.getDeviceToken(ctx, "app"));
            result.put("brandName", EMMUtils.getManufacturerName());
            result.put("mobileLocation", EMMUtils.getReportAddress(ctx, vo.m_appId));
            // 软ID
            result.put("softToken", EMMTokenUtils.getSoftToken(ctx, vo));
            // 移动终端客户端ID
            result.put("clientId", DeviceInfo.getMacAddress(ctx).replaceAll(":", "") + vo.m_appId);
            result.put("eraseData", SharedPrefUtils.getString(ctx, "app", "erased_data_flg", "false"));
            result.put("isCrossed", DeviceInfo.deviceBeRoot());
            // 应用签名Code
            result.put("appIdentifier", SignatureUtils.getCurrentAppIdentifier(ctx));
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned, holding every key put
            // before the failing one.
            e.printStackTrace();
        }
        return result;
    }

    public static String getCertificatepath(Context context ,boolean isTmp){
        if(isTmp){
            return context.getFilesDir().getPath() + "/widget/wgtRes" + "/clientCertificate.p12";
        }
        return "file:///android_asset/widget/wgtRes/clientCertificate.p12";
    }
    
    /**
     * 验证签名的正确性，处理发现签名错误。
     * @param context
     * @return true 正确，false 错误。
     */
    public static boolean checkAppSign(Context context){
        // Starts false, so an empty or missing "app_sign" value counts as a failed check.
        boolean sign = false;
        String encodeAppsign = EUExUtil.getString("app_sign");
        LogUtils.logDebugO("sign: " + encodeAppsign);
        if (!TextUtils.isEmpty(encodeAppsign)) {
            // The stored value is hex text. It is turned back into bytes and run through
            // os_decrypt with the package name, the reverse of the steps in getEncryptAppSign.
            byte[] bys = HexConverter.hexStringToBinary(encodeAppsign);
            int size = bys.length;
            byte[] r = RC4Encryption.os_decrypt(bys, size, context.getPackageName());
            // new String uses the platform default charset, matching the getBytes call in
            // getEncryptAppSign.
            String deSign = new String(r);
            LogUtils.logDebugO("de sign: " + deSign);
            String curSign = SignatureUtils.getCurrentAppIdentifier(context);
            LogUtils.logDebugO("cur sign: " + curSign);
            // A null current identifier counts as a mismatch; only exact string equality passes.
            if (curSign != null && deSign != null) {
                if (curSign.equals(deSign)) {
                    sign = true;
                }
            }
        }
        // The error dialog is raised here before returning, so a failing caller gets both the
        // dialog and the false result.
        if(!sign){
            EmmDialog.signatureError(context);
        }
        return sign;
    }
}
