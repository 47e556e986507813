/*
 * Plain holder for a comment to send: every field is a string set by its setter, the star level
 * included, and each reads null until set.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** A comment to post on an app, with its star level. */
public class SubmitAppEvaluteVO {

    /**
     * No check ties the fields together; an empty text or star level passes through as given.
     */
    private String appId, evaluteInfo, starLevel, userName;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getEvaluteInfo() { return evaluteInfo; }
    public void setEvaluteInfo(String evaluteInfo) { this.evaluteInfo = evaluteInfo; }
    public String getStarLevel() { return starLevel; }
    public void setStarLevel(String starLevel) { this.starLevel = starLevel; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
