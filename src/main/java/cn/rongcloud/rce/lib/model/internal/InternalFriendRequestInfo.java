/*
 * Gson fills friendRequestInfoList from the reply's "data" array of friend requests and version
 * from its "version"; an absent key leaves the list null or the version 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.FriendRequestInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalFriendRequestInfo {
    @SerializedName("data")
    private List<FriendRequestInfo> friendRequestInfoList;
    @SerializedName("version")
    private long version;

    public List<FriendRequestInfo> getFriendRequestInfoList() {
        return friendRequestInfoList;
    }

    public long getVersion() {
        return version;
    }
}
