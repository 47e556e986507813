/*
 * Gson fills staffInfoList from the reply's "data" array of staff and timestamp from its
 * "timestamp"; an absent key leaves the list null or the timestamp 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.StaffInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalStaffList {
    @SerializedName("data")
    private List<StaffInfo> staffInfoList;
    @SerializedName("timestamp")
    private long timestamp;

    public List<StaffInfo> getStaffInfoList() {
        return staffInfoList;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
