package cn.rongcloud.rce.lib.model;

/**
 * Reply of the send-code calls (reset password, register).
 */
public class VerifyCodeInfo {
    private String code;

    public String getCode() {
        return code;
    }
}
