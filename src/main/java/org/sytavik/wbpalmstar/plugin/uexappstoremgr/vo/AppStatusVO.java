/*
 * Holds the app's module switches as static fields, so every caller in the process shares one set
 * and reads whatever was set last. Each switch takes its default from its initializer and keeps it
 * until a setter is called; nothing here resets them. The setters store the value as given, with
 * no check against the other switches.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** The switches of the app's modules (from the app's status resource; the defaults hold when it is absent). */
public class AppStatusVO {

    /**
     * On by default: start reporting, widget status, update, parameters, push and analytics.
     */
    private static boolean startReport = true;
    private static boolean widgetStatus = true;
    private static boolean appUpdate = true;
    private static boolean widgetParam = true;
    private static boolean widgetPush = true;
    private static boolean widgetAnalytics = true;
    /**
     * Off by default, from authMam down to saveDataToBox, except forceConnected, which starts on.
     */
    private static boolean authMam = false;
    private static boolean checkRoot = false;
    private static boolean certificate = false;
    private static boolean increUpdate = false;
    private static boolean mdmStatus = false;
    private static boolean mcmStatus = false;
    private static boolean forceConnected = true;
    private static boolean checkAppSign = false;
    private static boolean checkService = false;
    private static boolean offlineLogin = false;
    private static boolean saveDataToBox = false;

    public static void setStartReport(boolean value) { startReport = value; }
    public static void setWidgetStatus(boolean value) { widgetStatus = value; }
    public static void setAppUpdate(boolean value) { appUpdate = value; }
    public static void setWidgetParam(boolean value) { widgetParam = value; }
    public static void setWidgetPush(boolean value) { widgetPush = value; }
    public static void setWidgetAnalytics(boolean value) { widgetAnalytics = value; }
    public static void setAuthMam(boolean value) { authMam = value; }
    public static void setCheckRoot(boolean value) { checkRoot = value; }
    /**
     * Read through isCertificate and isIncreUpdate; both give false until their setters run.
     */
    public static boolean isCertificate() { return certificate; }
    public static void setCertificate(boolean value) { certificate = value; }
    public static boolean isIncreUpdate() { return increUpdate; }
    public static void setIncreUpdate(boolean value) { increUpdate = value; }
    public static void setMdmStatus(boolean value) { mdmStatus = value; }
    public static void setMcmStatus(boolean value) { mcmStatus = value; }
    /**
     * Gives true until setForceConnected(false) has run, since the default is on.
     */
    public static boolean isForceConnected() { return forceConnected; }
    public static void setForceConnected(boolean value) { forceConnected = value; }
    public static void setCheckAppSign(boolean value) { checkAppSign = value; }
    public static void setCheckService(boolean value) { checkService = value; }
    public static void setOfflineLogin(boolean value) { offlineLogin = value; }
    public static void setSaveDataToBox(boolean value) { saveDataToBox = value; }
}
