/*
 * Gson fills this from a reply's "data" array of staff aliases and its "version" number; an absent
 * key leaves the list null or the version 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.StaffAliasInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalAliasInfo {
    @SerializedName("data")
    private List<StaffAliasInfo> staffAliasInfoList;
    @SerializedName("version")
    private long version;

    public List<StaffAliasInfo> getStaffAliasInfoList() {
        return staffAliasInfoList;
    }

    public long getVersion() {
        return version;
    }
}
