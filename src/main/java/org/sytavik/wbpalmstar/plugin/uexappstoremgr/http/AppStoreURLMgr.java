/*
 * Builds each app-store endpoint as host + "/appstore/" + path from one static host, which
 * setAppStoreHost sets. Until a host is set, every endpoint getter returns "", and the request
 * code then makes no connection. The class also hands out the signed-in user's name and the
 * password kept in the "appcan_param" preferences.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.http;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.UserInfoVO;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;

/** The app-store server's addresses, under the host that the page hands to open. */
public class AppStoreURLMgr {

    private static String host = "";

    public static void setAppStoreHost(String storeHost) {
        host = storeHost.endsWith("/") ? storeHost.substring(0, storeHost.length() - 1) : storeHost;
    }

    public static String getAppStoreHost() { return host; }

    private static String url(String path) {
        return host.isEmpty() ? "" : host + "/appstore/" + path;
    }

    public static String getUrlGreatAppList() { return url("greatAppList"); }
    public static String getUrlRankingList() { return url("rankingList"); }
    public static String getUrlCategoryList() { return url("categoryList"); }
    public static String getUrlSearchList() { return url("searchList"); }
    public static String getUrlInstallAppList() { return url("installAppList"); }
    public static String getUrlGetTiles() { return url("tiles"); }
    public static String getUrlAppDetial() { return url("appDetail"); }
    public static String getUrlReportAppVersion() { return url("report/install"); }
    public static String getUrlReportAppDel() { return url("report/uninstall"); }
    public static String getUrlGetAppVersionInfo() { return url("appVersionInfo"); }
    public static String getUrlSubmitAppEvalute() { return url("evalute/submit"); }
    public static String getUrlGetAppEvalute() { return url("evalute/list"); }
    public static String getUrlCheckUpdate() { return url("checkUpdate"); }
    /** The caller appends the soft token. */
    public static String getUrlMcmAd() { return url("mcm/titles?softToken="); }
    /**
     * The returned url keeps the literal {strategyId} placeholder in its path.
     */
    public static String getUrlUpgradeStrategy() { return url("upgradeStrategy/{strategyId}"); }

    /** The signed-in user, for other apps that ask the content provider. */
    public static String getUserName() { return UserInfoVO.getUserName(); }

    public static String getPassWord() {
        return SharedPrefUtils.getString(EUExUtil.mContext, "appcan_param", "password", null);
    }
}
