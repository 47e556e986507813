/*
 * Gson fills this from a reply's "data" array of conversations and its "version"; an absent key
 * leaves the list null or the version 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.ConversationInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalConversationInfo {
    @SerializedName("data")
    private List<ConversationInfo> data;
    @SerializedName("version")
    private long version;

    public List<ConversationInfo> getData() {
        return data;
    }

    public long getVersion() {
        return version;
    }
}
