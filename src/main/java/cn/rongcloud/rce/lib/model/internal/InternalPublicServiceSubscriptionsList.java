/*
 * Gson fills publicServiceInfoList from the reply's "data" array of subscribed public services and
 * updateDt from its "update_dt" number; an absent key leaves null or 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.PublicServiceInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalPublicServiceSubscriptionsList {
    @SerializedName("data")
    private List<PublicServiceInfo> publicServiceInfoList;
    @SerializedName("update_dt")
    private long updateDt;

    public List<PublicServiceInfo> getPublicServiceInfoList() {
        return publicServiceInfoList;
    }

    public long getUpdateDt() {
        return updateDt;
    }
}
