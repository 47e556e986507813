package cn.rongcloud.rce.lib.model.internal;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every app-server reply: {code, msg, result}; code 10000 is success.
 */
public class GsonResultInfo<T> extends GsonBaseInfo {
    @SerializedName("result")
    private T result;

    public T getResult() {
        return result;
    }
}
