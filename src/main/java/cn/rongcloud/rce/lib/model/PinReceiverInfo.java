/*
 * Holds one receiver's confirmation of a pin, read from JSON: the pin uid, the receiver's id from
 * key user_id, a confirmed flag and the confirm time. With getters only, every value comes from
 * deserialization.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A receiver of a pin and whether it confirmed it (GET /pins/{uid}/receivers).
 */
public class PinReceiverInfo {
    @SerializedName("pin_uid")
    private String pinUid;
    @SerializedName("user_id")
    private String receiverUid;
    private boolean confirmed;
    @SerializedName("confirm_dt")
    private long confirmTime;

    public String getPinUid() {
        return pinUid;
    }

    public String getReceiverUid() {
        return receiverUid;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public long getConfirmTime() {
        return confirmTime;
    }
}
