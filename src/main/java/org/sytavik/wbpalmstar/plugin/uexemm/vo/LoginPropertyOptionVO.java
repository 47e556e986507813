package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** Options of getLoginProperty: the cached result only, and the grid's JWT key. */
public class LoginPropertyOptionVO {
    public boolean isGetOfflineData = false;
    public String jwtKey;
}
