package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * Envelope of the EMM server's replies: {ret, msg}; ret 0 is success.
 */
public class EmmResultBaseVO {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
