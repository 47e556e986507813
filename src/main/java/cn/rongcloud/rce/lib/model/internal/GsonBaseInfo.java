/*
 * Holds the status code and message that Gson reads from a reply's "code" and "msg" keys; a
 * subclass adds the payload.
 */
package cn.rongcloud.rce.lib.model.internal;

import com.google.gson.annotations.SerializedName;

/** Reply of the app server (Gson). */
public class GsonBaseInfo {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
