/*
 * Holds the library's keys, server addresses, per-vendor push settings and an optional image
 * downloader, exposed through getters only. Values are gathered in the nested Builder, and its
 * build() copies each field into a new instance. EABConfig has no setters, so its fields are not
 * reassigned after build(). A later change to the Builder only reaches configs built after that
 * change. Any field never set stays null for strings and references and false for the three flags.
 */
package cn.rongcloud.rce.lib.config;

import io.rong.imageloader.core.download.ImageDownloader;

public class EABConfig {
    private String acEmmAppId;
    private String acEmmAppkey;
    private String appKey;
    private String appServer;
    private String acImServer;
    private String mediaServer;
    private String naviServer;
    private String acEmmServer;
    private String miAppkey;
    private String miAppId;
    /**
     * These push and badge flags default to false, so each feature stays off unless the Builder
     * turns it on.
     */
    private boolean hmsPush;
    private boolean enableBadgeNum;
    private boolean vivoPush;
    /**
     * The OPPO and Meizu id/key pairs are each filled by one Builder call, so both halves of a
     * pair are assigned together.
     */
    private String oppoAppkey;
    private String oppoAppId;
    private String meizuAppkey;
    private String meizuAppId;
    private String blinkCmp;
    private String blinkSniffer;
    /**
     * Stays null when the Builder never received a downloader through imageDownloader().
     */
    private ImageDownloader imageDownloader;

    public String getAcImServer() {
        return acImServer;
    }

    public String getAcEmmServer() {
        return acEmmServer;
    }

    public String getNaviServer() {
        return naviServer;
    }

    public String getMediaServer() {
        return mediaServer;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppServer() {
        return appServer;
    }

    public String getAcEmmAppkey() {
        return acEmmAppkey;
    }


    public String getAcEmmAppId() {
        return acEmmAppId;
    }

    public String getMiAppkey() {
        return miAppkey;
    }

    public String getMiAppId() {
        return miAppId;
    }

    public boolean isHmsPush() {
        return hmsPush;
    }

    public boolean isEnableBadgeNum() {
        return enableBadgeNum;
    }

    public String getMeizuAppkey() {
        return meizuAppkey;
    }

    public String getMeizuAppId() {
        return meizuAppId;
    }

    public String getOppoAppkey() {
        return oppoAppkey;
    }

    public String getOppoAppId() {
        return oppoAppId;
    }

    public boolean isVivoPush() {
        return vivoPush;
    }

    public String getBlinkCmp() {
        return blinkCmp;
    }

    public String getBlinkSniffer() {
        return blinkSniffer;
    }
    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    /**
     * Collects settings in fields that mirror EABConfig. Most setters return this for chaining,
     * but enableVivoPush, enableMeizuPush and enableOppoPush return void, so they must be called
     * as separate statements.
     */
    public static class Builder {
        private String acEmmAppId;
        private String acEmmAppkey;
        private String appKey;
        private String appServer;
        private String naviServer;
        private String mediaServer;
        private String acImServer;
        private String acEmmServer;
        private String miAppkey;
        private String miAppId;
        private boolean hmsPush;
        private boolean enableBadgeNum;
        private boolean vivoPush;
        private String oppoAppkey;
        private String oppoAppId;
        private String meizuAppkey;
        private String meizuAppId;
        private String blinkCmp;
        private String blinkSniffer;
        private ImageDownloader imageDownloader;

        public Builder setEnableBadgeNum(boolean enableBadgeNum) {
            this.enableBadgeNum = enableBadgeNum;
            return this;
        }
        public Builder setAcEmmAppId(String acEmmAppId) {
            this.acEmmAppId = acEmmAppId;
            return this;
        }

        public Builder setAcEmmAppkey(String acEmmAppkey) {
            this.acEmmAppkey = acEmmAppkey;
            return this;
        }

        public Builder setAppServer(String appServer) {
            this.appServer = appServer;
            return this;
        }

        public Builder setNaviServer(String naviServer) {
            this.naviServer = naviServer;
            return this;
        }

        public Builder setMediaServer(String mediaServer) {
            this.mediaServer = mediaServer;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public void enableVivoPush(boolean vivoPush) {
            this.vivoPush = vivoPush;
        }

        /**
         * Assigns both Meizu fields at once, and a later call overwrites both.
         */
        public void enableMeizuPush(String appId, String appKey) {
            meizuAppId = appId;
            meizuAppkey = appKey;
        }

        public void enableOppoPush(String appId, String appKey) {
            oppoAppId = appId;
            oppoAppkey = appKey;
        }

        /**
         * The app id comes first and the key second, the same order as enableMeizuPush and
         * enableOppoPush, even though the fields are assigned key first.
         */
        public Builder setMiPush(String appId,String appKey) {
            miAppkey = appKey;
            miAppId = appId;
            return this;
        }

        public Builder enableHMS(boolean enable) {
            hmsPush = enable;
            return this;
        }

        /**
         * The value passed as blinkAppId is stored in blinkCmp and read back through getBlinkCmp.
         */
        public Builder setBlinkCmp(String blinkAppId) {
            this.blinkCmp = blinkAppId;
            return this;
        }

        /**
         * The value passed as blinkAppKey is stored in blinkSniffer and read back through
         * getBlinkSniffer.
         */
        public Builder setBlinkSniffer(String blinkAppKey) {
            this.blinkSniffer = blinkAppKey;
            return this;
        }

        //用来自定义Image加载
        public Builder imageDownloader(ImageDownloader imageDownloader) {
            this.imageDownloader = imageDownloader;
            return this;
        }

        public Builder setAcImServer(String acImServer) {
            this.acImServer = acImServer;
            return this;
        }

        public Builder setAcEmmServer(String acEmmServer) {
            this.acEmmServer = acEmmServer;
            return this;
        }

        /**
         * Creates a fresh EABConfig on each call and copies every Builder field into it, so one
         * Builder can produce several configs. A field added to both classes also needs a copy
         * line here, or it stays at its default in every built config.
         */
        public EABConfig build() {
            EABConfig config = new EABConfig();
            config.enableBadgeNum = this.enableBadgeNum;

            config.acEmmAppId = this.acEmmAppId;
            config.acEmmAppkey = this.acEmmAppkey;
            config.appKey = this.appKey;
            config.appServer = this.appServer;
            config.acImServer = this.acImServer;
            config.mediaServer = this.mediaServer;
            config.naviServer = this.naviServer;
            config.acEmmServer = this.acEmmServer;
            config.miAppId = this.miAppId;
            config.miAppkey = this.miAppkey;
            config.hmsPush = this.hmsPush;
            config.vivoPush = this.vivoPush;
            config.oppoAppId = this.oppoAppId;
            config.oppoAppkey = this.oppoAppkey;
            config.meizuAppId = this.meizuAppId;
            config.meizuAppkey = this.meizuAppkey;
            config.blinkCmp = this.blinkCmp;
            config.blinkSniffer = this.blinkSniffer;
            config.imageDownloader = this.imageDownloader;
            return config;
        }
    }
}
