package org.sytavik.wbpalmstar.plugin.uexemm.vo;

public class EMMAppVO {
    public int serviceType = 0; // 平台类型
    public String tenantAccount; // 租户账号
    public String jwtKey; // jwtKey 用作JWT的加签解签
}
