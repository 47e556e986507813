/*
 * Holds the server endpoint URLs for the EMM plugin as static strings and hands them out through
 * getters. Every full URL starts empty and is filled only by initUrl, which joins the
 * startup-report host (and a separate host for error and event reporting) to fixed paths. It picks
 * one of two path layouts by EMMAgent.PLATFORM_VERSION. initUrl must run before any full-URL
 * getter is used, while the suffix getters return host-less path fragments that do not depend on
 * it. The values are shared process-wide, so a later initUrl call overwrites earlier ones.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

import android.text.TextUtils;

import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

public class EMMURLMgr {
    /**
     * Full URLs declared empty stay empty until initUrl assigns them; the *_SUFFIX fields hold
     * only the path part.
     */
    private static String URL_START_REPORT = "";
    private static String URL_START_REPORT_SUFFIX = "/widgetStartup/postData/";
    /**
     * Never joined to a host in this class; callers get it only as a suffix through
     * getSubWidgetBindDeviceSuffix.
     */
    private static String URL_SUB_WIDGET_BIND_DEVICE_SUFFIX = "/widgetStartup/bindDeviceAccounts/";
    private static String URL_GET_LOGIN_PROPERTY = "";
    private static String URL_GET_LOGIN_PROPERTY_SUFFIX = "/user/form";
    private static String URL_ERROR_REPORT = "";
    private static String URL_EVENT_REPORT = "";
    private static String URL_SSLOGIN = "";
    private static String URL_BIND_USER_RELATION = "";
    private static String URL_RELEASE_USER_RELATION = "";
    private static String URL_REGIST = "";
    private static String URL_LOGIN = "";
    private static String URL_LOGIN_SUFFIX = "";
    private static String URL_CHANGE_PASSWORD = "";
    private static String URL_LOGOUT = "";
    private static String URL_LOGOUT_SUFFIX = "";
    private static String URL_QUERY_CERT = "";
    private static String URL_GET_VERIFICATION_IMAGE = "";
    private static String URL_UPDATE_STRATEGY = "";
    private static String URL_GET_GRID_LIST = "";
    private static String URL_VALIDATE_CODE = "";
    private static String URL_BOUND_OTHER_INFO = "";
    private static String URL_VALIDATE_BIND_CODE = "";
    private static String URL_VALITION_TWT = "";
    /**
     * Builds each URL by plain string concatenation, so a host ending in a slash yields a double
     * slash. For a host H, URL_START_REPORT becomes H + "/widgetStartup/postData/". A null host is
     * not checked and is concatenated as the text "null".
     */
    public static void initUrl(String widget_startup_report_host, String error_report_host) {
        LogUtils.logDebug("initUrl widget_startup_report_host:" + widget_startup_report_host);
        URL_START_REPORT = widget_startup_report_host + URL_START_REPORT_SUFFIX;
        // Version 3 uses paths without the /user prefix and a login-form path with an {appId}
        // placeholder that the caller must replace. Any other version uses the /user/... layout:
        // login becomes H + "/login/" on version 3 and H + "/user/login/" otherwise.
        if (EMMAgent.PLATFORM_VERSION == 3) {
            URL_GET_LOGIN_PROPERTY = widget_startup_report_host + "/{appId}/form";
            URL_LOGIN = widget_startup_report_host + "/login/";
            URL_LOGIN_SUFFIX = "/login/";
            URL_CHANGE_PASSWORD = widget_startup_report_host + "/changePassword/";
            URL_REGIST = widget_startup_report_host + "/registe";
            URL_SSLOGIN = widget_startup_report_host + "/ssoLogin/";
            URL_BIND_USER_RELATION = widget_startup_report_host + "/bindUserRelation/";
            URL_RELEASE_USER_RELATION = widget_startup_report_host + "/releaseUserRelation/";
            URL_LOGOUT = widget_startup_report_host + "/logout/";
            URL_LOGOUT_SUFFIX = "/logout/";
            // Ends in "?softToken=" so the caller appends the token directly; the other branch has
            // no query part.
            URL_GET_VERIFICATION_IMAGE = widget_startup_report_host + "/validateCode/getValidateCode?softToken=";
        } else {
            URL_GET_LOGIN_PROPERTY = widget_startup_report_host + URL_GET_LOGIN_PROPERTY_SUFFIX;
            URL_LOGIN = widget_startup_report_host + "/user/login/";
            URL_LOGIN_SUFFIX = "/user/login/";
            URL_CHANGE_PASSWORD = widget_startup_report_host + "/user/changePassword/";
            URL_REGIST = widget_startup_report_host + "/user/register";
            URL_SSLOGIN = widget_startup_report_host + "/user/ssoLogin/";
            URL_BIND_USER_RELATION = widget_startup_report_host + "/user/bindUserRelation/";
            URL_RELEASE_USER_RELATION = widget_startup_report_host + "/user/releaseUserRelation";
            URL_LOGOUT = widget_startup_report_host + "/user/logout/";
            URL_LOGOUT_SUFFIX = "/user/logout/";
            URL_GET_VERIFICATION_IMAGE = widget_startup_report_host + "/validateCode/getValidateCode";
        }
        // These endpoints are the same for both versions; the certificate URL ends in an open
        // checkCode parameter and the update-strategy URL keeps a {strategyId} placeholder.
        URL_QUERY_CERT = widget_startup_report_host + "/certManage/downLoadCert?checkCode=";
        URL_VALIDATE_CODE = widget_startup_report_host + "/validateCode/";
        URL_BOUND_OTHER_INFO = widget_startup_report_host + "/bound/";
        URL_VALIDATE_BIND_CODE = widget_startup_report_host + "/validateBindCode/";
        URL_UPDATE_STRATEGY = widget_startup_report_host + "/updateStrategy/{strategyId}";
        // Error and event URLs are set only for a non-empty error host; otherwise they keep their
        // previous value, which is empty if no earlier call set them.
        if (!TextUtils.isEmpty(error_report_host)) {
            URL_ERROR_REPORT = error_report_host + "/anError/byFile/";
            URL_EVENT_REPORT = error_report_host + "/anEvent/byFile/";
        }
        URL_GET_GRID_LIST = widget_startup_report_host + "/gridProvince/getGridList";
        URL_VALITION_TWT = widget_startup_report_host + "/jwt/valitionJwtToken";
    }

    public static String getUrlStartReport() {
        return URL_START_REPORT;
    }

    public static String getUrlStartReportSuffix() {
        return URL_START_REPORT_SUFFIX;
    }

    public static String getSubWidgetBindDeviceSuffix() {
        return URL_SUB_WIDGET_BIND_DEVICE_SUFFIX;
    }

    /**
     * Always returns the non-version-3 path, even when PLATFORM_VERSION is 3.
     */
    public static String getUrlGetLoginPropertySuffix() {
        return URL_GET_LOGIN_PROPERTY_SUFFIX;
    }

    public static String getUrlErrorReport() {
        return URL_ERROR_REPORT;
    }

    public static String getUrlEventReport() {
        return URL_EVENT_REPORT;
    }

    public static String getUrlGetLoginProperty() {
        return URL_GET_LOGIN_PROPERTY;
    }

    public static String getUrlRegist() {
        return URL_REGIST;
    }

    public static String getUrlLogin() {
        return URL_LOGIN;
    }

    /**
     * Reflects the branch taken by the last initUrl call and is empty before it; the logout suffix
     * getter behaves the same way.
     */
    public static String getUrlLoginSuffix() {
        return URL_LOGIN_SUFFIX;
    }

    public static String getUrlQuertyCert() {
        return URL_QUERY_CERT;
    }

    public static String getUrlSSLogin() {
        return URL_SSLOGIN;
    }

    public static String getUrlBindUserRelation() {
        return URL_BIND_USER_RELATION;
    }

    public static String getUrlReleaseUserRelation() {
        return URL_RELEASE_USER_RELATION;
    }

    public static String getUrlValidateCode() {
        return URL_VALIDATE_CODE;
    }
    public static String getUrlBoundOtherInfo() {
        return URL_BOUND_OTHER_INFO;
    }

    public static String getUrlValidateBindCode() {
        return URL_VALIDATE_BIND_CODE;
    }
    
    public static String getUrlLogout() {
        return URL_LOGOUT;
    }

    public static String getUrlLogoutSuffix() {
        return URL_LOGOUT_SUFFIX;
    }

    public static String getUrlGetVerificationImage() {
        return URL_GET_VERIFICATION_IMAGE;
    }

    public static String getUrlChangePassword() {
        return URL_CHANGE_PASSWORD;
    }

    public static String getUrlUpdateStrategy() {
        return URL_UPDATE_STRATEGY;
    }

    public static String getUrlGetGridList() {
        return URL_GET_GRID_LIST;
    }

    public static String getUrlValitionTwt(){ return URL_VALITION_TWT;}
}
