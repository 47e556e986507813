package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** The page's getTiles request (read by Gson: the fields are the JSON keys). */
public class GetTilesVO {

    private String pageSize, indexId, appStoreHostType, jwtToken, jwtKey, userId;

    public String getPageSize() { return pageSize; }
    public String getIndexId() { return indexId; }
    public String getAppStoreHostType() { return appStoreHostType; }
    public String getJwtToken() { return jwtToken; }
    public String getJwtKey() { return jwtKey; }
    public String getUserId() { return userId; }
}
