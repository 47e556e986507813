package cn.rongcloud.rce.lib.model.internal;

import com.google.gson.annotations.SerializedName;

/** Reply of the app server (Gson). */
public class InternalUpdateResultInfo {
    @SerializedName("version")
    private int version;

    public int getVersion() {
        return version;
    }
}
