/*
 * Gson fills this from a reply's "data" array of departments and its "timestamp"; an absent key
 * leaves the list null or the timestamp 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.DepartmentInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalDepartmentList {
    @SerializedName("data")
    private List<DepartmentInfo> data;
    @SerializedName("timestamp")
    private long timestamp;

    public List<DepartmentInfo> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
