/*
 * Records which gray-release upgrade strategy produced each app version, tells the server when
 * that strategy is released, and clears the local record once the server answers "ok". Two
 * preference groups per app are kept in step: "isInstallGrayReleaseApp"+appId maps a version to
 * its strategy id, and "upgradeStrategyId"+appId maps a strategy id back to its version.
 * checkGrayReleaseNewVersion reads both groups and starts one background report per stored
 * strategy. Each report's success callback deletes the same pair of entries through
 * delGrayReleaseStrategyId.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.upgrade;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.EMMStartUpVO;

public class GrayRelease implements AppStoreConstant {

    /**
     * 保存灰度策略ID
     */
    public static void saveGrayReleaseStrategyId(Context context, EMMStartUpVO startUpVO, String appId) {
        String strategyId = startUpVO.getStrategyId();
        // Nothing is stored without a strategy id, so an ordinary upgrade leaves both preference
        // groups untouched.
        if (!TextUtils.isEmpty(strategyId)) {
            String newVersion = startUpVO.getNewVersion();
            // This version-to-strategy entry is what checkGrayReleaseNewVersion later looks up by
            // the installed version.
            SharedPrefUtils.putString(context, "isInstallGrayReleaseApp" + appId, newVersion,
                    strategyId);
            //strategyId 作为map的key,如果有多个值直接覆盖
            SharedPrefUtils.putString(context, "upgradeStrategyId" + appId, strategyId, newVersion);
        }
    }


    /**
     * Both entries are found by the version and strategy id carried in startUpVO, so both fields
     * must match what was saved.
     */
    private static void delGrayReleaseStrategyId(Context context, EMMStartUpVO startUpVO, String appId) {

        SharedPrefUtils.remove(context, "isInstallGrayReleaseApp" + appId, startUpVO.getNewVersion());
        SharedPrefUtils.remove(context, "upgradeStrategyId" + appId, startUpVO.getStrategyId());
    }


    /**
     * 上报灰度版本的状态
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void freeGrayReleaseVersion(final Context context, final AppBean mAppBena,
                                               final EMMStartUpVO mEmmStartUpInfo) {
        // Without a strategy id there is nothing to report, and the report URL needs it for its
        // {strategyId} placeholder.
        if ((mEmmStartUpInfo != null) && (!TextUtils.isEmpty(mEmmStartUpInfo.getStrategyId()))) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // The blocking POST runs here, off the main thread. The result is the raw
                    // response text, or "" if no request was sent.
                    return freeGrayReleaseVersionReport(context, mAppBena, mEmmStartUpInfo.getStrategyId());
                }

                @Override
                protected void onPostExecute(String s) {
                    // An empty or non-"ok" response keeps both local entries, so the next
                    // checkGrayReleaseNewVersion call reports the strategy again.
                    if (!TextUtils.isEmpty(s)) {
                        String status = StringUtils.getString(s, "status");
                        if ("ok".equals(status)) {
                            delGrayReleaseStrategyId(context, mEmmStartUpInfo, mAppBena.getAppId());
                        }
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * This method blocks on the POST request and returns its response text. freeGrayReleaseVersion
     * therefore calls it from doInBackground.
     */
    public static String freeGrayReleaseVersionReport(Context context, AppBean mAppBena, String strategyId) {
        String result = "";
        if (!TextUtils.isEmpty(strategyId)) {
            String urlUpdateStrategy = AppStoreURLMgr.getUrlUpgradeStrategy();
            // For example, a template ending in "/{strategyId}/report" with strategy "s1" becomes
            // "/s1/report".
            urlUpdateStrategy = urlUpdateStrategy.replace("{strategyId}", strategyId);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appId", mAppBena.getAppId());
                jsonObject.put("softToken", AppStoreTokenUtils.getSoftToken(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppStoteHttpURLConnection instance = AppStoteHttpURLConnection.sendPostRequestByFrom(context,
                    EUExAppStoreMgr.getCurrentWidget(), urlUpdateStrategy, jsonObject);
            result = instance.getResult();
        }
        // This also logs when strategyId is empty, with result "".
        LogUtils.logDebugO("updateStrategyReport appId:" + mAppBena.getAppId()
                + " strategyId:" + strategyId + " result:" + result);
        return result;
    }




    /**
     * 灰度版本重新安装新版本 默认清除本地保存的灰度版本的升级策略信息
     */
    public static void checkGrayReleaseNewVersion(Context context, AppBean app){
        String appId = app.getAppId();
        String installVersion = app.getInstallVersion();
        // A strategy recorded for the installed version is dropped locally without a report. For
        // example, installVersion "2.0" saved with "s1" removes both "s1" entries, so the loop
        // below never reports "s1".
        String grayStrategyId = SharedPrefUtils.getString(context, "isInstallGrayReleaseApp" + appId, installVersion,
                "");
        if (!TextUtils.isEmpty(grayStrategyId)) {
            SharedPrefUtils.remove(context, "isInstallGrayReleaseApp" + appId, installVersion);
            SharedPrefUtils.remove(context, "upgradeStrategyId" + appId, grayStrategyId);
        }
        // Each strategy id still stored starts its own asynchronous report, and its entries are
        // removed only if the answer is "ok".
        Map<String, String>  strategyIdMap = SharedPrefUtils.getAll(context, "upgradeStrategyId" + appId);
        if (strategyIdMap != null) {
            for (Map.Entry<String, String> sidItem : strategyIdMap.entrySet()) {
                String key = sidItem.getKey();
                if (!TextUtils.isEmpty(key)) {
                    EMMStartUpVO emmStartUpVO = new EMMStartUpVO();
                    emmStartUpVO.setStrategyId(key);
                    // The recorded version is used here, so the later delete removes the entry
                    // keyed by that version.
                    emmStartUpVO.setNewVersion(sidItem.getValue());
                    freeGrayReleaseVersion(context, app, emmStartUpVO);
                }
            }
        }
    }
}
