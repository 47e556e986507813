/*
 * Gson fills this from a reply's "data" array of favourite contacts and its "version"; an absent
 * key leaves the list null or the version 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.FavContactInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalFavContactListInfo {
    @SerializedName("data")
    private List<FavContactInfo> data;
    @SerializedName("version")
    private long version;

    public List<FavContactInfo> getData() {
        return data;
    }

    public long getVersion() {
        return version;
    }
}
