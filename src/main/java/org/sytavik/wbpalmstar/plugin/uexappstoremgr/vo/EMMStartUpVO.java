/*
 * Holds one start-up answer as plain fields with getters and setters, plus hasNewAppUrl to test
 * whether an update link is present. The raw answer text can be kept in jsonStr beside the parsed
 * fields. The two flags start false and every string starts null until set.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

import android.text.TextUtils;

/** The EMM server's start-up answer for an app: its status and the update it offers. */
public class EMMStartUpVO {

    private String jsonStr, widgetStatus, newAppUrl, updateHints, closeHints, strategyId, pkgType, newVersion;
    private boolean needConfirm, forceUpdate;

    /**
     * True only for a non-empty URL: null and "" both give false, while " " counts as present,
     * since isEmpty does not trim.
     */
    public boolean hasNewAppUrl() { return !TextUtils.isEmpty(newAppUrl); }

    public void setJsonStr(String jsonStr) { this.jsonStr = jsonStr; }
    public String getWidgetStatus() { return widgetStatus; }
    public void setWidgetStatus(String widgetStatus) { this.widgetStatus = widgetStatus; }
    public String getNewAppUrl() { return newAppUrl; }
    public void setNewAppUrl(String newAppUrl) { this.newAppUrl = newAppUrl; }
    public String getUpdateHints() { return updateHints; }
    public void setUpdateHints(String updateHints) { this.updateHints = updateHints; }
    public String getCloseHints() { return closeHints; }
    public void setCloseHints(String closeHints) { this.closeHints = closeHints; }
    public String getStrategyId() { return strategyId; }
    public void setStrategyId(String strategyId) { this.strategyId = strategyId; }
    public String getPkgType() { return pkgType; }
    public void setPkgType(String pkgType) { this.pkgType = pkgType; }
    public String getNewVersion() { return newVersion; }
    public void setNewVersion(String newVersion) { this.newVersion = newVersion; }
    public boolean getNeedConfirm() { return needConfirm; }
    public void setNeedConfirm(boolean needConfirm) { this.needConfirm = needConfirm; }
    public boolean getForceUpdate() { return forceUpdate; }
    public void setForceUpdate(boolean forceUpdate) { this.forceUpdate = forceUpdate; }
}
