package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** A request for an app's comments: "up" refreshes, "down" loads those after startIndex. */
public class GetAppEvaluteVO {

    private String appId, action, startIndex;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getStartIndex() { return startIndex; }
    public void setStartIndex(String startIndex) { this.startIndex = startIndex; }
}
