/*
 * Carries the details for an IM login. The id, password, domain, token and cache-login flag are
 * fixed at construction. The EMM access token is the one value set afterwards and stays null until
 * setEmmAccessToken is called.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo;

public class IMLoginInfoVO {
    private String imId;
    private String password;
    private String domainName;
    private String imToken;
    private boolean isCacheLogin;
    private String emmAccessToken;

    public IMLoginInfoVO(String imId, String password, String domainName, String imToken, boolean isCacheLogin) {
        this.imId = imId;
        this.password = password;
        this.domainName = domainName;
        this.imToken = imToken;
        this.isCacheLogin = isCacheLogin;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getImId() {
        return imId;
    }

    public String getPassword() {
        return password;
    }

    public String getImToken() {
        return imToken;
    }

    public boolean getIsCacheLogin() {
        return isCacheLogin;
    }

    public String getEmmAccessToken() {
        return emmAccessToken;
    }

    public void setEmmAccessToken(String emmAccessToken) {
        this.emmAccessToken = emmAccessToken;
    }
}
