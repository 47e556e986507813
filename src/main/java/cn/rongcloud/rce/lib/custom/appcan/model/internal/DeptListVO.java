package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import cn.rongcloud.rce.lib.model.OrganizationPathInfo;

import java.util.List;

/**
 * An organisation (company or department) in the EMM server's replies; orgCode tells which
 * ("GZW", "DEPT" ...), pathInfoList is its path in the organisation tree.
 */
public class DeptListVO {
    private String orgId;
    private String name;
    private String displayName;
    private String orgCode;
    private List<OrganizationPathInfo> pathInfoList;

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

    public List<OrganizationPathInfo> getPathInfoList() {
        return pathInfoList;
    }
}
