package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** The page's getAppVersionInfo request: the app, or this widget when empty. */
public class GetAppVersionVO {

    public String appId;
}
