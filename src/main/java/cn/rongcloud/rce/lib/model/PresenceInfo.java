package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * Reply of POST /presence/subscribe: the current login states of the subscribed users (one entry
 * per user and platform title) and how many seconds the subscription lasts.
 */
public class PresenceInfo {
    private List<DatasEntity> datas;
    private long duration;

    public List<DatasEntity> getDatas() {
        return datas;
    }

    public long getDuration() {
        return duration;
    }

    /** One login state: title is the platform (Login_Status_Mobile/Web/PC), value the state. */
    public static class DatasEntity {
        private String title;
        private String value;
        private long updateDt;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public long getUpdateDt() {
            return updateDt;
        }
    }
}
