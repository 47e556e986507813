/*
 * Filled by Gson from the page's JSON; there are no setters, so a key missing from the JSON leaves
 * its field null.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** The page's getAppList request (read by Gson: the fields are the JSON keys). */
public class GetAppListVO {

    /**
     * Every value, page size included, stays a string here.
     */
    private String type, pageSize, indexId, key, jwtKey, appStoreHostType, jwtToken, userId, opId;

    public String getType() { return type; }
    public String getPageSize() { return pageSize; }
    public String getIndexId() { return indexId; }
    public String getKey() { return key; }
    public String getJwtKey() { return jwtKey; }
    public String getAppStoreHostType() { return appStoreHostType; }
    public String getJwtToken() { return jwtToken; }
    public String getUserId() { return userId; }
    public String getOpId() { return opId; }
}
