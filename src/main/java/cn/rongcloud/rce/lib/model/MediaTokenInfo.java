package cn.rongcloud.rce.lib.model;

/**
 * Reply of GET /user/get_image_token: where and with what token to upload.
 */
public class MediaTokenInfo {
    private String token;
    private String server;
    private String domain;

    public String getToken() {
        return token;
    }

    public String getServer() {
        return server;
    }

    public String getDomain() {
        return domain;
    }
}
