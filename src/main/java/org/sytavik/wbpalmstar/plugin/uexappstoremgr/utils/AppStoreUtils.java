/*
 * Shared helpers for the app store plugin, most of them thin wrappers over SharedPrefUtils files
 * such as "app", "open_sub_app_info", "gridlist" and the per-app "appServiceInfo" + appid.
 * initAppStore must run first. It stores the main app id, decrypts the packaged app status string
 * into AppStatusVO flags using that id as the RC4 key, configures the HTTP client certificate from
 * those flags, and fills the two static paths. getWidgetSavePath, getWidgetDataSavePath,
 * getConfigPathByAppId and getWidgetInstallPath build on those paths and return results without
 * the widget base before that call. The other methods build verify codes, launch URLs and
 * broadcast intents, and read stored gateway and service data.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppStoteDataParser;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.AppEncryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.GridVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

/**
 * 公用工具类
 * 
 */
public class AppStoreUtils implements AppStoreConstant {
    /**
     * wgts:// 对应的实际路径
     */
    private static String widgetSavePath = "";
    /**
     * 用于存放widget data的路径前缀
     */
    private static String widgetDataParentPath = "";

    /**
     * 获取父widgetId
     */
    public static String getMainAppId(Context context) {
        // Returns "undefined" until initAppStore has saved an id. That value then serves as the
        // RC4 key in initAppStatus and for the certificate password lookup.
        return SharedPrefUtils.getString(context, "app", "appid",
                "undefined");
    }

    public static String getMainAppKey() {
        // The appkey resource holds an encoded value that AppEncryption decodes on each call;
        // getSoftToken hashes the result.
        return AppEncryption.decodeStr(EUExUtil.getString("appkey"));
    }

    /**
     * 是否有MCM模块
     */
    public static boolean isMCMExist() {
        boolean bExist = false;
        try {
            // Whether the MCM plugin is present is judged only by whether its class can be loaded;
            // nothing is instantiated.
            Class.forName("org.sytavik.wbpalmstar.plugin.uexmcm.EUexMCM");
            bExist = true;
            LogUtils.logDebug("MCM is exist ");
        } catch (ClassNotFoundException e) {
            LogUtils.logDebug("MCM is not exist: " + e.getMessage());
            bExist = false;
        }
        return bExist;
    }

    /**
     * 获取验证码，格式为 MD5(appId:appKey:时间戳);时间戳
     */
    public static String getAppVerifyCode(WWidgetData widgetData) {
        // Example: appId "a", appkey "k" and time 1000 ms give MD5("a:k:1000") + ";1000", so the
        // receiver can recompute the hash from the plain stamp.
        String timeStamp = System.currentTimeMillis() + "";
        String verifyCode = MD5Encryption.getMD5Code(widgetData.m_appId + ":" + widgetData.m_appkey + ":" + timeStamp);
        return verifyCode + ";" + timeStamp;
    }

    /**
     * 是否第一次拉取安装应用列表
     */
    public static boolean isFirstGetInstallAppList(Context context) {
        // Defaults to true, so callers see true until setFirstGetInstallAppList stores false.
        return SharedPrefUtils.getBoolean(context, "app",
                "firstGetInstallAppList", true);
    }

    public static void setFirstGetInstallAppList(Context context, boolean flag) {
        SharedPrefUtils.putBoolean(context, "app", "firstGetInstallAppList", flag);
    }

    /**
     * 获取子应用信息
     * @param appBean 子应用的信息
     * @param parentWidgetData 根应用信息
     */
    public static Bundle getAppInforBundle(AppBean appBean , WWidgetData parentWidgetData) {
        Bundle bd = new Bundle();
        bd.putParcelable("appBean", appBean);
        bd.putParcelable("currentWidgetData", parentWidgetData);
        return bd;
    }

    /**
     * 存放需要使用启动子应用时的URL链接地址。
     * @param context 上下文环境
     * @param key 子应用的id
     * @param value 子应用的启动ULR以及启动参数。。。
     */
    public static void saveOpenSubAppInfo(Context context, String key, String value) {
        SharedPrefUtils.putString(context, "open_sub_app_info", key, value);
    }

    public static String getOpenSubAppInfo(Context context, String key) {
        return SharedPrefUtils.getString(context, "open_sub_app_info", key, "");
    }

    /**
     * 设置H5应用之间需要传递的参数。
     * @param url H5应用的启动地址。
     * @param paramJSONObject 传递的参数。json格式。
     * @return 设置好参数的H5应用的启动地址。
     */
    public static String setWebUrlParams(String url, String paramJSONObject) {
        String paramString = "";
        // Invalid JSON is printed and ignored, so the URL comes back unchanged, as it does for an
        // empty parameter string.
        if (!TextUtils.isEmpty(paramJSONObject)) {
            try {
                JSONObject jsonObject = new JSONObject(paramJSONObject);
                paramString = AppStoteDataParser.jsonToFromString(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        StringBuilder loadUrl = new StringBuilder(url);
        // Example: url "index.html" with a non-empty converted string p yields "index.html?p".
        if (!TextUtils.isEmpty(paramString)) {
            loadUrl.append("?").append(paramString);
        }
        return loadUrl.toString();
    }

    /**
     * 获取进行下载app信息的广播
     * @param packageName 包名
     */
    public static Intent getNotifyDownloadIntent(String packageName, String appId) {
        Intent intent = new Intent();
        // Without a package the broadcast is not limited to one app, so any receiver registered
        // for the action gets the appId extra.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        intent.setAction("plugin_appstore_notify_download_status");
        intent.putExtra("plugin_appstore_notify_download_status_appId", appId);
        return intent;
    }

    public static String getWidgetSavePath() {
        return widgetSavePath;
    }

    public static String getWidgetDataSavePath(String appId) {
        // Example: a parent path "/x/apps/" and appId "42" give "/x/apps/42/". Before initAppStore
        // the parent is "", and only "42/" comes back.
        return widgetDataParentPath + appId + "/";
    }

    private static void initWidgetPath(WWidgetData widgetData) {
        widgetSavePath = BUtility.makeRealPath("wgts://", widgetData.getWidgetPath(),
                widgetData.m_wgtType);
        String wgtResSchema = BUtility.makeRealPath("wgt://", widgetData.getWidgetPath(),
                widgetData.m_wgtType);
        try {
            widgetDataParentPath = wgtResSchema.substring(0, wgtResSchema.indexOf("apps")
                    + "apps".length() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getCertificatepath(Context context, boolean isIncreUpdate) {
        StringBuilder certificatePathBuilder = new StringBuilder();
        // For incremental updates the certificate lives in internal storage; otherwise it is read
        // from the bundled assets through the android_asset URL.
        if (isIncreUpdate) {
            String defaultPath = context.getFilesDir().getPath();
            // 存放证书路径
            certificatePathBuilder.append(defaultPath).append("/widget/wgtRes/clientCertificate.p12");
        } else {
            //assets中读取
            certificatePathBuilder.append("file:///android_asset/widget/wgtRes/clientCertificate.p12");
        }
        return certificatePathBuilder.toString();
    }

    /**
     * 初始化证书信息
     * 
     */
    private static void initCertInfo(Context context) {
        String pwd = null;
        String certificatePath = null;
        // When the certificate flag is off, the path and password stay null and setCertificate
        // receives false for the flag.
        if (AppStatusVO.isCertificate()) {
            boolean isIncreUpdate = AppStatusVO.isIncreUpdate();
            certificatePath = getCertificatepath(context,isIncreUpdate);
            pwd = EUExUtil.getCertificatePsw(context, getMainAppId(context));
        }
        AppStoteHttpURLConnection.setCertificate(AppStatusVO.isCertificate(), certificatePath, pwd);
    }

    /**
     * 初始化app
     */
    public static void initAppStore(Context context, WWidgetData widgetData) {
        // The app id must be stored first, because initAppStatus and initCertInfo read it through
        // getMainAppId. initCertInfo in turn depends on the certificate and incremental-update
        // flags that initAppStatus sets.
        SharedPrefUtils.putString(context, "app", "appid", widgetData.m_appId);
        // 初始化Appstatus
        initAppStatus(context);
        // 初始化证书配置
        initCertInfo(context);
        // 初始化路径
        initWidgetPath(widgetData);
    }

    /**
     * 初始化AppStatus
     */
    private static void initAppStatus(Context context) {
        try {
            // 初始化AppStatus
            String appStatusStr = ResoureFinder.getInstance().getString(context, "appstatus");
            LogUtils.logDebug("appstatusStr: " + appStatusStr);
            byte[] decodeData = HexConverter.hexStringToBinary(appStatusStr);
            // RC4 is symmetric, so running the hex-decoded bytes through the encryption routine
            // with the main app id as key recovers the plain status text.
            byte[] encrypt = RC4Encryption.encryption(decodeData, decodeData.length, getMainAppId(context));
            String appstatusDecrypt = new String(encrypt);
            LogUtils.logDebugO("appstatusDecrypt: " + appstatusDecrypt);
            // The result is a comma-separated list read by position. An array shorter than 17
            // entries throws at the first missing index, the catch logs it, and the flags from
            // that point on keep their current AppStatusVO values.
            String[] appStatus = appstatusDecrypt.split(",");
            if (appStatus == null || appStatus.length == 0) {
                return;
            }
            // 上报模块状态
            if ("0".equals(appStatus[0])) {
                AppStatusVO.setStartReport(false);
                return;
            }
            // Positions 1 to 5 and 12 can only switch a feature off with "0", and the others can
            // only switch one on with "1". Any other value leaves the flag as AppStatusVO already
            // holds it.
            if ("0".equals(appStatus[1])) {
                AppStatusVO.setWidgetStatus(false);
            }
            if ("0".equals(appStatus[2])) {
                AppStatusVO.setAppUpdate(false);
            }
            if ("0".equals(appStatus[3])) {
                AppStatusVO.setWidgetParam(false);
            }
            if ("0".equals(appStatus[4])) {
                AppStatusVO.setWidgetPush(false);
            }
            if ("0".equals(appStatus[5])) {
                AppStatusVO.setWidgetAnalytics(false);
            }
            if ("1".equals(appStatus[6])) {
                AppStatusVO.setAuthMam(true);
            }
            if ("1".equals(appStatus[7])) {
                AppStatusVO.setCheckRoot(true);
            }
            if ("1".equals(appStatus[8])) {
                AppStatusVO.setCertificate(true);
            }
            if ("1".equals(appStatus[9])) {
                AppStatusVO.setIncreUpdate(true);
            }
            if ("1".equals(appStatus[10])) {
                AppStatusVO.setMdmStatus(true);
            }
            if ("1".equals(appStatus[11])) {
                AppStatusVO.setMcmStatus(true);
            }
            if ("0".equals(appStatus[12])) {
                LogUtils.logDebug("isForceConnected: false");
                AppStatusVO.setForceConnected(false);
            }
            if ("1".equals(appStatus[13])) {
                AppStatusVO.setCheckAppSign(true);
            }
            if ("1".equals(appStatus[14])) {
                AppStatusVO.setCheckService(true);
            }
            if ("1".equals(appStatus[15])) {
                AppStatusVO.setOfflineLogin(true);
            }
            if ("1".equals(appStatus[16])) {
                AppStatusVO.setSaveDataToBox(true);
            }
        } catch (Exception e) {
            LogUtils.oe("checkAppStatus", e);
        }

    }

    public static String getConfigPathByAppId(String appId){
        // Example: root "/r/" and appId "42" give "/r/42" + separator + "config.xml"; the root
        // comes from initWidgetPath.
        return widgetSavePath + appId + File.separator + "config.xml";
    }
    public static String getWidgetInstallPath(String appId){
        return widgetSavePath + appId;
    }
    
    public static String getTenantAccount(Context context) {
        String result = "";
        String encryptTenantAccount = SharedPrefUtils.getString(context, "app",
                "tenantAccount", "");
        // The tenant account is stored hex-encoded and RC4-encrypted with the saved app id as key,
        // so it is decoded the same way as the app status; if nothing is stored, the result is "".
        if (!TextUtils.isEmpty(encryptTenantAccount)) {
            String appId = SharedPrefUtils.getString(context, "app", "appid",
                    "undefined");
            byte[] accountByte = HexConverter.hexStringToBinary(encryptTenantAccount);
            byte[] tenantEncrypt = RC4Encryption.encryption(accountByte, accountByte.length, appId);
            result = new String(tenantEncrypt);
        }
        return result;
    }
    
    public static String getGridHost(Context context, String appid) {
        String ip = SharedPrefUtils.getString(context, "gridlist", "currentGridIP");
        //当前网关为空时，从按appid保存的网关信息中取
        if (TextUtils.isEmpty(ip)) {
            String firstGridStr = SharedPrefUtils.getString(context, "gridlist", appid);
            if (!TextUtils.isEmpty(firstGridStr)) {
                GridVO gridVO = DataHelper.gson.fromJson(firstGridStr, GridVO.class);
                ip = gridVO.url;
                SharedPrefUtils.putString(context, "gridlist", "currentGridIP", ip);
            }
        }
        return ip;
    }
    public static void setAppServiceInfo(Context context,String appid,JSONObject info){
        // optInt and optString give 0 and "" when a field is absent, and those defaults are stored
        // as they are in the per-app file "appServiceInfo" + appid.
        int serviceType = info.optInt("serviceType");
        String jwtKey = info.optString("jwtKey");
        SharedPrefUtils.putInt(context,"appServiceInfo" + appid,"serviceType",serviceType);
        SharedPrefUtils.putString(context, "appServiceInfo" + appid, "jwtKey",jwtKey);
    }
    public static int getServiceTypeForAppid(Context context,String appid){
        int ret = 0;
       // Returns 0 when no service info was saved for this app.
       ret = SharedPrefUtils.getInt(context,"appServiceInfo" + appid,"serviceType",ret);
        return ret;
    }
    public static String getJwtKeyForAppid(Context context,String appid){
        return SharedPrefUtils.getString(context,"appServiceInfo" + appid,"jwtKey","");
    }
}
