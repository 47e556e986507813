package cn.rongcloud.rce.lib.model;

/**
 * Reply of POST /user/verify_code: the token that proves the code.
 */
public class VerificationCodeInfo {
    private String code;

    public String getCode() {
        return code;
    }
}
