package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** A client certificate for HTTPS: the CA login's (isCaAuth, from the page) or the app's own. */
public class AppCanCertVO {
    public boolean isCaAuth = false;
    public String certPwd;
    public String caUrl;
    public String userName;
    public String certPath;
}
