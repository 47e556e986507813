/*
 * Gson fills this from a reply's "deptMemberList" array of organisation nodes and its "timestamp";
 * an absent key leaves the list null or the timestamp 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalDiffOrganizationList {
    @SerializedName("deptMemberList")
    private List<InternalOrganizationNodeInfo> deptMemberList;
    @SerializedName("timestamp")
    private long timestamp;

    public List<InternalOrganizationNodeInfo> getDeptMemberList() {
        return deptMemberList;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
