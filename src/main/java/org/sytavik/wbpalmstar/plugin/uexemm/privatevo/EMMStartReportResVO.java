/*
 * Carries a start report's reply as public, mutable fields that callers read directly. The full
 * constructor fills every field, while the gray-release one sets only two. Flags such as
 * forceUpdate, needConfirm and eraseData are held as strings, so code reading them compares text
 * rather than testing a boolean.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** The EMM server's answer to a start report (data of /widgetStartup/postData/). */
public class EMMStartReportResVO {
    public String status;
    public String info;
    public String pushMes;
    public String widgetStatus;
    public String reportMethod;
    public String mySpaceStatus;
    public String mySpaceMoreApp;
    public String widgetAdStatus;
    public String appParam;
    public String eraseData;
    public String newAppUrl;
    public String pkgType;
    public String authType;
    public String widgetPlugins;
    public String widgetWnds;
    public String needConfirm;
    public String forceUpdate;
    public String auditType;
    public String updateHints;
    public String closeHints;
    public String strategyId;
    public String newVersion;
    /**
     * The only non-String field; when the two-argument constructor is used, it keeps Java's
     * default of false.
     */
    public boolean enableScreenShot;

    /**
     * Each argument goes to the field of the same name, in declaration order. Twenty-two of them
     * are Strings, so a caller that swaps two positional arguments still compiles, and the order
     * must be kept.
     */
    public EMMStartReportResVO(String status, String info, String pushMes, String widgetStatus, String reportMethod,
                               String mySpaceStatus, String mySpaceMoreApp, String widgetAdStatus, String appParam,
                               String eraseData, String newAppUrl, String pkgType, String authType,
                               String widgetPlugins, String widgetWnds, String needConfirm, String forceUpdate,
                               String auditType, String updateHints, String closeHints, String strategyId,
                               String newVersion, boolean enableScreenShot) {
        this.status = status;
        this.info = info;
        this.pushMes = pushMes;
        this.widgetStatus = widgetStatus;
        this.reportMethod = reportMethod;
        this.mySpaceStatus = mySpaceStatus;
        this.mySpaceMoreApp = mySpaceMoreApp;
        this.widgetAdStatus = widgetAdStatus;
        this.appParam = appParam;
        this.eraseData = eraseData;
        this.newAppUrl = newAppUrl;
        this.pkgType = pkgType;
        this.authType = authType;
        this.widgetPlugins = widgetPlugins;
        this.widgetWnds = widgetWnds;
        this.needConfirm = needConfirm;
        this.forceUpdate = forceUpdate;
        this.auditType = auditType;
        this.updateHints = updateHints;
        this.closeHints = closeHints;
        this.strategyId = strategyId;
        this.newVersion = newVersion;
        this.enableScreenShot = enableScreenShot;
    }

    /** A gray release's strategy and the version it offered. */
    public EMMStartReportResVO(String strategyId, String newVersion) {
        this.strategyId = strategyId;
        this.newVersion = newVersion;
    }
}
