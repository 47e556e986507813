package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * Envelope of the AcIm server's replies: {code, message}; code 400000 is success. Also the shape
 * of the answers the plugin hands to JavaScript.
 */
public class AcImGsonBaseVO {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
