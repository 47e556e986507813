/*
 * Gson fills friendInfoList from the reply's "data" array of friends and version from its
 * "version"; an absent key leaves the list null or the version 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.FriendInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalFriendsInfo {
    @SerializedName("data")
    private List<FriendInfo> friendInfoList;
    @SerializedName("version")
    private long version;

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }

    public long getVersion() {
        return version;
    }
}
