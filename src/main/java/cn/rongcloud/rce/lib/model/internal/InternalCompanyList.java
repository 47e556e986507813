/*
 * Gson fills this from a reply's "data" array of companies and its "timestamp"; an absent key
 * leaves the list null or the timestamp 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.CompanyInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalCompanyList {
    @SerializedName("data")
    private List<CompanyInfo> data;
    @SerializedName("timestamp")
    private long timestamp;

    public List<CompanyInfo> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
