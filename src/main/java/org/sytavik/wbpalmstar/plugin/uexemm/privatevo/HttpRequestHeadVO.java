package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** Extra request headers userId and jwtKey (empty ones are not sent). */
public class HttpRequestHeadVO {
    public String userId;
    public String jwtkey;

    public HttpRequestHeadVO(String userId, String jwtkey) {
        this.userId = userId;
        this.jwtkey = jwtkey;
    }
}
