/*
 * Mutable holder for server settings: the IM and EMM base URLs, the EMM app id and key, and a
 * provider-specific IThirdPartyConfig such as RCEServerConfigVO. Every field starts null and is
 * filled only through its setter, so callers must check for null before use.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo;

public class IMServerConfigVO {
    /**
     * IMService baseURL
     */
    private String imHttpServerBaseUrl;
    private String emmHttpServerBaseUrl;
    private String emmAppId;
    private String emmAppKey;
    /**
     * Typed by the interface, so provider-specific fields need a cast to the implementing class,
     * for example RCEServerConfigVO.
     */
    private IThirdPartyConfig config;

    public String getImHttpServerBaseUrl() {
        return imHttpServerBaseUrl;
    }

    public void setImHttpServerBaseUrl(String serverBaseUrl) {
        this.imHttpServerBaseUrl = serverBaseUrl;
    }

    public String getEmmHttpServerBaseUrl() {
        return emmHttpServerBaseUrl;
    }

    public void setEmmHttpServerBaseUrl(String emmHttpServerBaseUrl) {
        this.emmHttpServerBaseUrl = emmHttpServerBaseUrl;
    }

    public String getEmmAppId() {
        return emmAppId;
    }

    public void setEmmAppId(String emmAppId) {
        this.emmAppId = emmAppId;
    }

    public String getEmmAppKey() {
        return emmAppKey;
    }

    public void setEmmAppKey(String emmAppKey) {
        this.emmAppKey = emmAppKey;
    }

    public IThirdPartyConfig getConfig() {
        return config;
    }

    public void setConfig(IThirdPartyConfig config) {
        this.config = config;
    }
}
