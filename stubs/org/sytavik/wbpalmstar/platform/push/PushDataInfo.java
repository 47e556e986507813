package org.sytavik.wbpalmstar.platform.push;

import java.io.Serializable;

/** Stand-in for the hybrid engine's push message (the engine is not in the tree): what a push carries. */
public class PushDataInfo implements Serializable {

    private String pushDataString;
    private int contentAvailable;
    private String appId;
    private String taskId;
    private String title;
    private String alert;
    private int badge;
    private String tenantId;
    private String[] remindType;
    private String iconUrl;
    private String fontColor;
    private String behavior;

    public String getPushDataString() {
        return pushDataString;
    }

    public void setPushDataString(String pushDataString) {
        this.pushDataString = pushDataString;
    }

    public void setContentAvailable(int contentAvailable) {
        this.contentAvailable = contentAvailable;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setRemindType(String[] remindType) {
        this.remindType = remindType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }
}
