/*
 * Gson fills this from a reply's "data" array of organisation members; without that key the list
 * stays null rather than empty.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalDepartmentMemberListInfo {
    @SerializedName("data")
    private List<OrganizationMemberInfo> data;

    public List<OrganizationMemberInfo> getData() {
        return data;
    }
}
