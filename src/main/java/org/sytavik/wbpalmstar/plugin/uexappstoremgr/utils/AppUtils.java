/*
 * Routes app-center entries by their type to the right launch, install check, version lookup and
 * removal steps. openApp either hands a click to the plugin's callback or, by type, opens a web
 * page in an overlay or browser, starts a widget through a JavaScript callback, or launches an
 * installed package with the main access token and any JSON extras in its bundle. A native app may
 * first be sent into an update prompt when its newest version is higher than the installed one.
 * Other helpers read installed versions from the package manager or a widget's config file.
 * deleteApp uninstalls the app or clears its local records, files and progress, then reports the
 * uninstall in the background.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.ShowWapView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppBeanDao;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppDownLoadDb;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppHttpDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppLocalDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager2;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager3;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.DialogView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStoreOptionVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.EMMStartUpVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

/**
 * ClassName  AppUtils
 * Description 工具类
 */
public class AppUtils implements AppStoreConstant {
    private static final String TAG = "AppUtils";
    /**
     * Bundle key under which openNativeApp passes the main app's access token to the launched app.
     */
    private static final String KEY_MAIN_ACCESSTOKEN = "mainAccessToken";
    /**
     * This package is launched through the fixed activity below instead of its launcher intent,
     * both on the first try and in the fallback.
     */
    private static final String SPECIAL_PACKAGENAME_ZH = "com.lotus.sync.traveler";
    private static final String FIRST_ACTIVITY_ZH = "com.lotus.sync.traveler.LotusMail";


    /**
     * 打开app
     * @param context 上下文
     * @param appInfo  appbean
     * @param extParams 扩展参数
     * @param isNativeAppNeedUpdate 是否需要更新插件，如果为true， 判断是否有最新版本，没有，直接打开原生应用
     */
    public static void openApp(Context context, AppBean appInfo,
                               String extParams, boolean isNativeAppNeedUpdate) {
        // When the option routes clicks to the web layer, nothing is opened here; the bean goes to
        // onAppClick, even when it is null.
        if (!AppStoreOptionVO.isOnAppClickCbToWeb()) {
            if(appInfo != null){
                switch (appInfo.getType()){
                    case TYPE_WEB:
                        // Web apps always use method 1, so the overlay starts at the top and
                        // reaches down to the frame's y plus height.
                        startWidgetWithBrowser(context, appInfo.getDownloadUrl(),
                                1, extParams);
                        break;
                    case TYPE_NATIVE:
                        // The native app is opened directly unless an update check was asked for
                        // and checkNativeUpdate started one; in that case extParams goes to the
                        // update check instead and nothing is opened here.
                        if(!isNativeAppNeedUpdate
                                || !checkNativeUpdate(context, appInfo, extParams)){
                            openNativeApp(context, appInfo.getPackageName(), extParams);
                        }
                        break;
                    case TYPE_APPCAN_WIDGET:
                        startWidget(appInfo);
                        break;
                    case TYPE_APPCAN_NATIVE:
                        openNativeApp(context, appInfo.getPackageName(), extParams);
                        break;
                    default:
                        LogUtils.logErrorO("openApp app Type error!!!");
                        break;
                }
            }
        } else {
            EUExAppStoreMgr.getInstance().onAppClick(appInfo);
        }
    }

    /**
     * Returns true only when it has started an update check. That needs both maxVersion and
     * installVersion to be set, with maxVersion higher: max "2.1" against installed "2.0.9" starts
     * the check, while equal versions return false so the caller opens the app.
     */
    private static boolean checkNativeUpdate(Context context, AppBean appInfo, String extParams){
        boolean rtn = false;
        String newVersion = appInfo.getMaxVersion();
        String curVersion = appInfo.getInstallVersion();
        // Versions are compared part by part, numerically where both parts are numbers. For
        // example, "1.10" against "1.9" compares greater. An empty value on either side skips
        // the check.
        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(curVersion)
                || compareVersion(newVersion, curVersion) <= 0) {
            return rtn;
        }

        // The manager is picked by whether the store view is visible, and the same flag is passed
        // to checkUpdate below.
        ViewDataManager dataManager =
                EUExAppStoreMgr.isVisibleAppStroe ? ViewDataManager2
                        .getInstance() : ViewDataManager3.getInstance();

        // Describes the update as an optional upgrade that needs the user's confirmation, pointing
        // at the bean's download URL.
        EMMStartUpVO startUpVO = new EMMStartUpVO();
        startUpVO.setNewAppUrl(appInfo.getDownloadUrl());
        startUpVO.setNewVersion(newVersion);
        startUpVO.setNeedConfirm(true);
        startUpVO.setForceUpdate(false);
        startUpVO.setPkgType("upgrade");
        dataManager.checkUpdate(
                context,
                appInfo,
                startUpVO,
                false,
                EUExAppStoreMgr.isVisibleAppStroe,
                dataManager.getViewDataMgrCallBack(),
                EUExUtil.getString("plugin_appstore_open"), extParams);
        rtn = true;
        return rtn;
    }

    /**
     * Returns a negative, zero or positive value like compareTo. Missing trailing parts count as
     * "0", so "1.0" equals "1". If either part is not a whole number, or is too long for a long,
     * both parts are compared as text: "1.2b" against "1.10" compares "2b" with "10" and gives a
     * positive result.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * A null or empty appId makes this a no-op. With the store view visible, the start request
     * goes to the page as a guarded JavaScript call with escaped arguments and a fixed "0".
     * Otherwise the load-widget callback is reported as a download success.
     */
    private static void startWidget(AppBean appInfo){
        String widgetId = appInfo.getAppId();
        if (widgetId == null || "".equals(widgetId)) {
            return;
        }
        if (EUExAppStoreMgr.isVisibleAppStroe) {
            StringBuilder jsScript = new StringBuilder("javascript:");
            jsScript.append("if(uexAppStoreMgr.startWidget){")
                    .append("uexAppStoreMgr.startWidget('")
                    .append(escapeJsString(widgetId))
                    .append("','")
                    .append("0")
                    .append("','").append(escapeJsString(appInfo.getAppKey()))
                    .append("');}");

            EUExAppStoreMgr.getInstance().onCallback(jsScript.toString());
        } else {
            EUExAppStoreMgr.cbLoadWidget(CB_LOAD_WIDGET_DOWN_SUCCESS, appInfo, "");
        }
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    /**
     * 打开app
     * @param context
     * @param packageName
     * @param extParams 运行时参数
     */
    private static void openNativeApp(Context context, String packageName,
                                      String extParams) {

        // 获取AccessToken 并存放到bundle中

        String appId = null;
        try {
            appId = AppStoreUtils
                    .getMainAppId(context);
        } catch (Exception e) {
            LogUtils.logDebug("getAppId ERROR, use sharePreference");
            appId = AppStoreUtils
                    .getMainAppId(context);
        }
        // The token for the main app's id goes into the bundle under mainAccessToken; an extra
        // below with the same key replaces it.
        String accessToken = AppStoreTokenUtils
                .getAccessTokenByAppId(appId, context);

        Bundle bundle = new Bundle();
        bundle.putString(KEY_MAIN_ACCESSTOKEN, accessToken);

        // 解析extra 放到bundle中
        if (!TextUtils.isEmpty(extParams)) {
            JSONObject object = null;
            try {
                // Every top-level JSON key becomes a string extra through optString, so numbers
                // and nested objects arrive as their text form. Malformed JSON is logged, and keys
                // read before the error stay in the bundle.
                object = new JSONObject(extParams);
                Iterator<String> keys = object.keys();
                String key;
                String value;
                LogUtils.logDebug("open sub native App:");
                while (keys.hasNext()) {
                    key = keys.next();
                    value = object.optString(key);
                    bundle.putString(key, value);
                    LogUtils.logDebug("key:" + key + " value:"
                            + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // If the package has no launcher intent, the lookup returns null, putExtras then
            // throws, and control falls to the fallback below; a failing startActivity lands there
            // too. The special package ignores the lookup result and gets an explicit component.
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // 特殊处理
            if (SPECIAL_PACKAGENAME_ZH.equals(packageName)) {
                launchIntent = new Intent();
                launchIntent.setComponent(new ComponentName(
                        SPECIAL_PACKAGENAME_ZH, FIRST_ACTIVITY_ZH));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            launchIntent.putExtras(bundle);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            LogUtils.logDebug("android.intent.appCategory.LAUNCHER is not found :" + e.getMessage());

            // 打开不了界面，尝试直接startActivity(android.intent.action.MAIN)
            try {
                String firstActivity = "";
                // Fallback: for ordinary packages, the first activity answering ACTION_MAIN in
                // that package is used. A missing package throws NameNotFoundException, which
                // shows the not-installed toast.
                if (!SPECIAL_PACKAGENAME_ZH.equals(packageName)) {
                    PackageInfo pi = context.getPackageManager()
                            .getPackageInfo(packageName, 0);
                    Intent resolveIntent = new Intent(
                            Intent.ACTION_MAIN, null);
                    resolveIntent.setPackage(pi.packageName);

                    Iterator<?> it = context.getPackageManager().queryIntentActivities(resolveIntent,
                            0).iterator();

                    ResolveInfo resolveInfo = it.hasNext() ? (ResolveInfo) it.next() : null;

                    if (resolveInfo != null) {
                        firstActivity = resolveInfo.activityInfo.name;
                    }
                } else {
                    firstActivity = FIRST_ACTIVITY_ZH;
                }

                // If no activity was found, nothing is started and no message is shown.
                if (!TextUtils.isEmpty(firstActivity)) {
                    Intent intentFirst = new Intent(
                            Intent.ACTION_MAIN);
                    intentFirst.setComponent(new ComponentName(
                            packageName, firstActivity));
                    intentFirst.putExtras(bundle);
                    context.startActivity(intentFirst);
                }
            } catch (PackageManager.NameNotFoundException e1) {
                LogUtils.logDebug("android.intent.action.MAIN is not found :" + e1.getMessage());

                Toast.makeText(
                        context,
                        EUExUtil.getString("plugin_appstore_app_not_install"),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 使用浏览器打开
     *
     * @param context
     * @param url
     * @param method 为1或0时打开悬浮窗，否则调用系统浏览器
     * @param extParams
     */
    public static void startWidgetWithBrowser(Context context, String url,
                                              int method, String extParams) {
        // 拼装参数代码

        if(!TextUtils.isEmpty(extParams)){
            // Extra parameters are merged into the URL before either branch uses it.
            url = AppStoreUtils.setWebUrlParams(url, extParams);
        }

        // Methods 0 and 1 show the page in an overlay view sized from the user's frame config; any
        // other value sends the URL to the system browser.
        if(method == 1 || method == 0){
                EUExAppStoreMgr en = EUExAppStoreMgr.getInstance();
                ShowWapView showWapView = new ShowWapView(context, en,
                        method, url);
                ViewFrameConfig mFrameConfig = en.getUserViewFrameConfig();

                int left = (int) mFrameConfig.x;
                int width = (int) mFrameConfig.width;
                int top = 0;
                // For method 1 the view starts at the top, and its height reaches the frame's
                // bottom edge: with y 100 and height 500 it is 600 high with a top margin of 0.
                int height = (int) mFrameConfig.height
                        + (int) mFrameConfig.y;

                if (0 == method) {
                    top = (int) mFrameConfig.y;
                    // For method 0 the height is taken from the frame height, and the view is
                    // placed at the frame's y.
                    height = (int) mFrameConfig.height;
                }

                // On API 18 and below, width and height are divided by the web scale, so with
                // scale 2 a height of 600 becomes 300; the margins are not scaled.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    float scale = en.getWebScale();
                    width = (int) (width / scale);
                    height = (int) (height / scale);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        width, height);
                params.leftMargin = left;
                params.topMargin = top;
                en.addViewToWebView("ShowWapActivity", showWapView,
                        params);

        }else{
            // If no activity can handle the URL, a short toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, EUExUtil.getString("plugin_appstore_operation_not_perform"),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * 判断app是否已安装
     *
     * @param context
     * @param appInfo
     * @return
     */
    public static boolean isAppInstalled(Context context, AppBean appInfo) {
        // Each type uses its own test: web apps by a stored record, widgets by their config file,
        // and both native kinds by the package manager. An unknown type is logged and returns
        // false.
        boolean isAppInstall = false;
        switch (appInfo.getType()) {
            case TYPE_WEB:
                isAppInstall = isWebAppInstall(context, appInfo.getAppId());
                break;
            case TYPE_APPCAN_WIDGET:
                isAppInstall = isWidgetInstalled(appInfo.getAppId());
                break;
            case TYPE_NATIVE:
            case TYPE_APPCAN_NATIVE:
                isAppInstall = isNativeAppInstalled(context, appInfo.getPackageName());
                break;
            default:
                LogUtils.logErrorO("isAppInstalled, app type error! appId:" + appInfo.getAppId());
                break;
        }
        return isAppInstall;
    }

    /**
     * 根据包名判断 是否已安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isNativeAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        // Null or empty names return false without a lookup; an unknown package is logged and also
        // returns false.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
             packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logDebug("packageNameNotFound==" + packageName + " " + e.getMessage());
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断widget是否以安装
     * @param appId
     * @return
     */
    public static boolean isWidgetInstalled(String appId) {
        File wgtFile = null;
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        // A widget counts as installed when the config file at its app-id path exists.
        String configPath = AppStoreUtils
                .getConfigPathByAppId(appId);
        wgtFile = new File(configPath);
        if (wgtFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询webApp是否安装
     * @param context
     * @param appId
     * @return
     */
    public static boolean isWebAppInstall(Context context, String appId) {
        // Installed here means a stored bean exists for this id, whatever its state.
        AppBeanDao dao = new AppBeanDao(context);
        AppBean appBean = dao.getAppBean(appId);
        if(appBean == null){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 获取已安装版本号，为空时取当前版本号
     * @param appBean
     * @return
     */
    public static String getAppInstallVersion(AppBean appBean) {
        String installVersion = appBean.getInstallVersion();
        // The text "null" is treated like an empty value, so the current version is returned.
        if (TextUtils.isEmpty(installVersion) || "null".equals(installVersion)) {
            return appBean.getCurVersion();
        }
        return installVersion;
    }


    /**
     * 这个方法用于取得应用的"本地版"版本号：只适用于已经安装过的应用；
     * 如果本地没有安装，则跟下载地址一样是最新版本
     *
     * 对于Widget的版本号取值：本地没有安装，显示新版本号；本地安装，取config.xml里面的值
     * 对于 原生和原生挂载的版本号取值：本地没有安装，显示新版本号；本地安装后，按理说应该比较一下，跟服务端的是否相同
     *                               显示新版本号；
     *                               单用服务端的值有些不妥，比如原生版本已经分发给别人安装了
     *
     * @param context
     * @param appInfo
     * @return
     */
    public static String getAppLocalVersion(Context context, AppBean appInfo) {
        // Web and native apps use the stored installVersion; widgets read the version from their
        // config file, and native-mounted apps ask the package manager. An unknown type returns an
        // empty string.
        String rtnVersion = "";
        switch (appInfo.getType()) {
            case TYPE_WEB:
            case TYPE_NATIVE:
                rtnVersion = appInfo.getInstallVersion();
                break;
            case TYPE_APPCAN_WIDGET:
                String configPath = AppStoreUtils
                        .getConfigPathByAppId(appInfo.getAppId());
                rtnVersion = getWidgetLocalVersion(configPath);
                break;
            case TYPE_APPCAN_NATIVE:
                rtnVersion = gatNativeAppLocalVersionName(context, appInfo.getPackageName());
                break;
            default:
                LogUtils.logErrorO("getAppLocalVersion, app type error!");
                break;
        }

        return rtnVersion;
    }

    public static String gatNativeAppLocalVersionName(Context context, String packageName){
        String versionName = "";
        try {
            // A package that is not installed is logged and leaves the result as an empty string.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
    public static String getWidgetLocalVersion(String configPath) {
        String version = "";
        LogUtils.logDebug("path:" + configPath);
        // Parses the config XML through WidgetDataMgr and returns its m_ver. An empty path, a null
        // stream or any exception leaves the result empty.
        try {
            if (!TextUtils.isEmpty(configPath)) {
                FileInputStream inS = FileUtils.getFileInputStream(configPath);
                if (inS != null) {
                    version = WidgetDataMgr
                            .getWidgetDataOfXML(inS).m_ver;
                }
            }
        } catch (Exception e) {
            LogUtils.logDebug("getWidgetLocalVersion: "
                    + e.getMessage());
        }
        LogUtils.logDebug("getAppLocalVersion:" + version);
        return version;
    }

    /**
     *  应用页面显示的版本，根据以下规则获取：
     *      升级检测的版本，取自AppBean的#maxVersion，如果没有这个，就取#installVersion
     *      #installVersion 也没有时取#curVersion
     *

     * 需要处理的场景：
     *  1. 分发前从来没有分发过 maxVersion为null或者空字符串
     *  2. 分发前分发过，但是从来没有检测到更新，maxVersion仍然为null或者空字符串
     *
     * @param appBean
     * @return
     */
    public static String getAppUpgradeVersion(AppBean appBean){
        // Falls back from maxVersion to installVersion to curVersion, stepping past each null or
        // empty value: maxVersion "" with installVersion "1.2" gives "1.2". Unlike
        // getAppInstallVersion, the text "null" is not treated as empty here.
        if(appBean == null){
            return null;
        }

        String version = appBean.getMaxVersion();

        if(TextUtils.isEmpty(version)){
          version = appBean.getInstallVersion();
          if(TextUtils.isEmpty(version)){
              version = appBean.getCurVersion();
          }
        }

        return version;
    }

    /**
     * 应用中心检测安装应用状态
     * @param context
     * @param appInfo app bean
     */
    public static void checkAppStatus(Context context, AppBean appInfo, EMMStartUpVO emmStartUpVO) {
        // Only the status "000", compared ignoring case, opens a dialog. It shows the server's
        // close hint unless that is empty or "error", in which case a stock suspended-service
        // message is used.
        String status = emmStartUpVO.getWidgetStatus();
        if ("000".equalsIgnoreCase(status)) {

            if(!TextUtils.isEmpty(emmStartUpVO.getCloseHints())
                    && !emmStartUpVO.getCloseHints().equalsIgnoreCase("error")){
                DialogView.showDialog(context, emmStartUpVO.getCloseHints(), appInfo.getAppId());
            }else{
                DialogView.showDialog(context,
                        EUExUtil.getString("plugin_appstore_sub_app_suspend_service"),appInfo.getAppId());
            }
        }
    }

    public static void deleteApp(Context context, final WWidgetData wData,
                                 AppBean appBean) {
        if(appBean == null){
            return;
        }

        // Native kinds that are still installed go to the system uninstall screen; otherwise only
        // their local record is removed through ViewDataManager, and no cache cleanup runs.
        // Widgets have their install folder deleted, then fall through to the cache cleanup, as do
        // web and unknown types.
        switch (appBean.getType()) {
            case TYPE_NATIVE:
            case TYPE_APPCAN_NATIVE:
                boolean isInstalled = isNativeAppInstalled(context, appBean.getPackageName());
                if (isInstalled) {
                    unInstallApp(context, appBean.getPackageName());
                } else {
                    ViewDataManager.removeNativeApp(context, appBean);
                }
                break;
            case TYPE_APPCAN_WIDGET:
                String widgetPath = AppStoreUtils.getWidgetInstallPath(appBean.getAppId());
                if(!TextUtils.isEmpty(widgetPath)) {
                    File file = new File(widgetPath);
                    if (file.exists()) {
                        FileUtils.DeleteFile(file);
                    }
                }
                // 继续清除缓存数据
            default:
                delAppCacheData(context, wData, appBean);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void delAppCacheData(Context context, final WWidgetData data, final AppBean appBean) {

        // Removes the app from the in-memory download and paused lists, marks it unloaded, then
        // deletes its database rows, download task and saved progress. All of these run on the
        // calling thread, before the uninstall report starts.
        final String appId = appBean.getAppId();
        // 下载列表中移除
        ViewDataManager2.removeTask(appBean);
        AppStoreMainView.APP_PAUSE_LIST.remove(appBean);

        new AppBeanDao(context).updateAppState(appId, STATE_UNLOAD, "");
        new AppBeanDao(context).deleteDownFileWithDB(appBean);
        new AppBeanDao(context).deleteDefaultApp(appId);
        new AppBeanDao(context).deleteDownloadApp(appId);
        new AppBeanDao(context).deleteApp("app_list", appId);
        AppDownLoadDb.deleteTaskFromDB(context, appBean.getDownloadUrl());
        AppLocalDataManager.removeProgress(context, appId);
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                return AppHttpDataManager.appUninstallReport(context, data, appId);
            }
        };

        // Each call creates a new cached thread pool for the report. The report's result is
        // ignored, and deleteAppData runs at once without waiting for it.
        task.executeOnExecutor(Executors.newCachedThreadPool());
        deleteAppData(appId);
    }


    public static void deleteAppData(String appId){
        // Removes the widget's saved-data folder only when the path is non-empty and the folder
        // exists.
        String widgetPath = AppStoreUtils.getWidgetDataSavePath(appId);
        if(!TextUtils.isEmpty(widgetPath)) {
            File file = new File(widgetPath);
            if (file.exists()) {
                FileUtils.DeleteFile(file);
            }
        }
    }


    /**
     * 卸载应用
     * @param context
     * @param packageName
     */
    public static void unInstallApp(Context context, String packageName) {
        // Starts the system uninstall prompt and returns at once; the package is removed only if
        // the user confirms.
        Uri uri = Uri.parse("package:" + packageName);
        context.startActivity(new Intent(Intent.ACTION_DELETE, uri));
    }

    /**
     * 判断是否有新的应用
     *
     * @param context
     * @return
     */
    public static boolean checkNewApp(Context context) {
        // Returns true as soon as any stored bean carries the home-new flag; a null or empty list
        // gives false.
        boolean hasNewApp = false;
        AppBeanDao dao = new AppBeanDao(context);
        List<AppBean> array = dao.getAppBeanList();
        if (array == null) {
            hasNewApp = false;
        } else {
            int size = array.size();
            for (int i = 0; i < size; i++) {
                if (array.get(i).getNewApp() == NEW_APP_STATUS_ON_HOME_NEW) {
                    hasNewApp = true;
                    break;
                }
            }
        }
        return hasNewApp;
    }


    public static String installSubWidget(Context context,
                                          ViewDataManager dataMgr, String appId, String zipPath,
                                          String cacheFlodName, String binFlodName) {
        String rtnUpdate = "";
        boolean isSupported = false;
        try {
            // Looks up the engine's installSubWidget by reflection and calls it with the four
            // strings. isSupported turns true only after that call returns, so a missing class or
            // method, or a throwing call, makes the finally block unzip zipPath into the given
            // folders through FileUtils instead. The result is an empty string when the zip file
            // is missing.
            Class<?> utilityClass = Class
                    .forName("org.sytavik.wbpalmstar.base.BUtility");
            Class<?>[] args = new Class<?>[4];
            args[0] = String.class;
            args[1] = String.class;
            args[2] = String.class;
            args[3] = String.class;
            Method method = utilityClass.getMethod("installSubWidget", args);
            try {
                rtnUpdate = (String) method.invoke(dataMgr, appId,
                        zipPath, cacheFlodName, binFlodName);
                isSupported = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e){
            e.printStackTrace();
        } catch (ClassNotFoundException e){
            e.printStackTrace();
        } finally {
            // 引擎不支持动态加载时直接解压
            if (!isSupported) {
                LogUtils.logErrorO("App can not support dynamic loading plugins！");
                try {
                    rtnUpdate = FileUtils.unzip(new FileInputStream(zipPath),
                            cacheFlodName, binFlodName);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return rtnUpdate;
    }

    public static void changeAppStateToInstall(final Context context, final WWidgetData wdata, final AppBean appBean){

        // The bean is marked installed in the local database first; the install report follows on
        // a new thread, and its result is not awaited.
        new AppBeanDao(context).updateAppState(appBean.getAppId(),
                STATE_INSTALLED, null);

        // the report goes over the network, off the UI thread that calls this
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppHttpDataManager.appInstallReport(context, appBean, wdata);
            }
        }).start();
    }

    /**
     * True for both native kinds, the same grouping used by isAppInstalled and deleteApp.
     */
    public static boolean isNativeApp(int appType){
        boolean rtn = false;

        if(TYPE_NATIVE == appType || TYPE_APPCAN_NATIVE == appType){
            rtn = true;
        }

        return rtn;
    }
}
