/*
 * Holds the RongCloud settings that travel inside IMServerConfigVO as its IThirdPartyConfig:
 * server addresses, the app key, per-vendor push ids and keys, and a few on/off switches. It is a
 * plain mutable bean. Every String field except providerType and enableBadgeNum starts null, and
 * both boolean switches start false until set.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.rce;

import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.IThirdPartyConfig;

public class RCEServerConfigVO implements IThirdPartyConfig {
    private String appServer;
    private String naviServer;
    private String mediaServer;
    private String appkey;
    private String pushMiAppId;
    private String pushMiAppKey;
    /**
     * Fixed to TYPE_PROVIDER_RONG_CLOUD with no setter, so getProviderType always returns
     * "RongCloud" for this class.
     */
    private String providerType = TYPE_PROVIDER_RONG_CLOUD;
    /**
     * Kept as a string flag rather than a boolean; the default "0" matches
     * IThirdPartyConfig.DISABLE, whose counterpart ENABLE is "1".
     */
    private String enableBadgeNum = "0";
    /**
     * Unlike the badge flag, the Huawei and Vivo switches are real booleans and default to false.
     */
    private boolean isHuaWeiPushEnable;
    private boolean isVivoPushEnable;
    /**
     * Meizu and Oppo, like Mi above, each take an id and key pair; a pair left unset stays null.
     */
    private String pushMeizuAppId;
    private String pushMeizuAppKey;
    private String pushOppoAppId;
    private String pushOppoAppKey;
    private String staticFileServer;
    @Override
    public String getProviderType() {
        return providerType;
    }

    public String getEnableBadgeNum() {
        return enableBadgeNum;
    }

    public void setEnableBadgeNum(String enableBadgeNum) {
        this.enableBadgeNum = enableBadgeNum;
    }

    public String getAppServer() {
        return appServer;
    }

    public void setAppServer(String appServer) {
        this.appServer = appServer;
    }

    public String getNaviServer() {
        return naviServer;
    }

    public void setNaviServer(String naviServer) {
        this.naviServer = naviServer;
    }

    public String getMediaServer() {
        return mediaServer;
    }

    public void setMediaServer(String mediaServer) {
        this.mediaServer = mediaServer;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getPushMiAppId() {
        return pushMiAppId;
    }

    public void setPushMiAppId(String pushMiAppId) {
        this.pushMiAppId = pushMiAppId;
    }

    public String getPushMiAppKey() {
        return pushMiAppKey;
    }

    public void setPushMiAppKey(String pushMiAppKey) {
        this.pushMiAppKey = pushMiAppKey;
    }

    public boolean isHuaWeiPushEnable() {
        return isHuaWeiPushEnable;
    }

    public void setHuaWeiPushEnable(boolean huaWeiPushEnable) {
        isHuaWeiPushEnable = huaWeiPushEnable;
    }

    public boolean isVivoPushEnable() {
        return isVivoPushEnable;
    }

    public void setVivoPushEnable(boolean vivoPushEnable) {
        isVivoPushEnable = vivoPushEnable;
    }

    public String getPushMeizuAppId() {
        return pushMeizuAppId;
    }

    public void setPushMeizuAppId(String pushMeizuAppId) {
        this.pushMeizuAppId = pushMeizuAppId;
    }

    public String getPushMeizuAppKey() {
        return pushMeizuAppKey;
    }

    public void setPushMeizuAppKey(String pushMeizuAppKey) {
        this.pushMeizuAppKey = pushMeizuAppKey;
    }

    public String getPushOppoAppId() {
        return pushOppoAppId;
    }

    public void setPushOppoAppId(String pushOppoAppId) {
        this.pushOppoAppId = pushOppoAppId;
    }

    public String getPushOppoAppKey() {
        return pushOppoAppKey;
    }

    public void setPushOppoAppKey(String pushOppoAppKey) {
        this.pushOppoAppKey = pushOppoAppKey;
    }

    public String getStaticFileServer() {
        return staticFileServer;
    }

    public void setStaticFileServer(String staticFileServer) {
        this.staticFileServer = staticFileServer;
    }
}
