package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * Reply of GET /usetting/multiclient/: the user's multi-client settings of one scope
 * ("multiclient"), each a name and a value (e.g. mobile_notify = "true").
 */
public class DevicesManagerStatusInfo {
    private String scope;
    private List<DataBean> data;

    public String getScope() {
        return scope;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
