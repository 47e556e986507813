/*
 * Plain holder for a JWT key, a JWT token and a user id.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.vo;

public class ValitionJwtTokenVO {
    public String jwtkey;
    public String jwtToken;
    public String userId;
}
