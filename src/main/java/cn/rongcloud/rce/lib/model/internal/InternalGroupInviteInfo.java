package cn.rongcloud.rce.lib.model.internal;

import com.google.gson.annotations.SerializedName;

/** Reply of the app server (Gson). */
public class InternalGroupInviteInfo {
    @SerializedName("needJoniPermit")
    private int needJoniPermit;

    public int getNeedJoniPermit() {
        return needJoniPermit;
    }
}
