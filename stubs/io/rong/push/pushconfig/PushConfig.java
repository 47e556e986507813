/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.push.pushconfig;

/** Which vendor push services to use, with their app ids and keys. */
public class PushConfig {
    private final Builder builder;

    private PushConfig(Builder builder) {
        this.builder = builder;
    }

    public boolean isHWPushEnabled() {
        return builder.hwPush;
    }

    public String getMiAppId() {
        return builder.miAppId;
    }

    public static class Builder {
        private boolean fcm;
        private boolean gcm;
        private boolean hwPush;
        private boolean vivoPush;
        private String miAppId;
        private String miAppKey;
        private String meizuAppId;
        private String meizuAppKey;
        private String oppoAppKey;
        private String oppoAppSecret;

        public Builder enableFCM(boolean enable) {
            fcm = enable;
            return this;
        }

        public Builder enableGCM(boolean enable) {
            gcm = enable;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            hwPush = enable;
            return this;
        }

        public Builder enableVivoPush(boolean enable) {
            vivoPush = enable;
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            miAppId = appId;
            miAppKey = appKey;
            return this;
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            meizuAppId = appId;
            meizuAppKey = appKey;
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            oppoAppKey = appKey;
            oppoAppSecret = appSecret;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
