/*
 * Holds one starred contact as parsed from the AcIm server reply.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * A starred contact in the AcIm server's list.
 */
public class AcImFavContactVO {
    private String userId;
    private String userName;
    private String portraitUri;

    public String getUserId() {
        return userId;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    /**
     * The portrait is the only field with a setter, so it can be replaced after the reply is
     * parsed.
     */
    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }
}
