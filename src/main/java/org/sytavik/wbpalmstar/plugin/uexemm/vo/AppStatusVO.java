/*
 * Holds seventeen boolean switches whose initializers are the defaults. The six for start report,
 * widget status, update, params, push and analytics start on, as does isForceConnected; the other
 * ten start off.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** The app's EMM switches (resource appstatus); these defaults hold when it gives none. */
public class AppStatusVO {
    public boolean startReport = true;
    public boolean widgetStatus = true;
    public boolean appUpdate = true;
    public boolean widgetParam = true;
    public boolean widgetPush = true;
    public boolean widgetAnalytics = true;
    public boolean isAuthMam = false;
    public boolean checkRoot = false;
    public boolean isCertificate = false;
    public boolean isPatchUpdate = false;
    public boolean mdmStatus = false;
    public boolean mcmStatus = false;
    public boolean isForceConnected = true;
    public boolean isCheckAppSign = false;
    public boolean isCheckService = false;
    public boolean isOfflineLogin = false;
    public boolean isSaveDataToBox = false;
}
