/*
 * Gson fills this from one page of pinned messages: the "data" array plus the "count",
 * "totalCount" and "offset" integers sent beside it; an absent key leaves null or 0.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.PinMessageInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the app server (Gson). */
public class InternalPinMessageListInfo {
    @SerializedName("data")
    private List<PinMessageInfo> data;
    @SerializedName("count")
    private int count;
    @SerializedName("totalCount")
    private int totalCount;
    @SerializedName("offset")
    private int offset;

    public List<PinMessageInfo> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getOffset() {
        return offset;
    }
}
