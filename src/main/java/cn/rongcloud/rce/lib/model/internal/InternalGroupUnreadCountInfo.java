package cn.rongcloud.rce.lib.model.internal;

import com.google.gson.annotations.SerializedName;

/** Reply of the app server (Gson). */
public class InternalGroupUnreadCountInfo {
    @SerializedName("unreadCount")
    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }
}
