package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * An organisation (company or department) in the EMM server's replies; orgCode tells which
 * ("GZW", "DEPT" ...).
 */
public class DeptListVO {
    private String orgId;
    private String name;
    private String displayName;
    private String orgCode;

    public String getOrgId() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOrgCode() {
        return orgCode;
    }
}
