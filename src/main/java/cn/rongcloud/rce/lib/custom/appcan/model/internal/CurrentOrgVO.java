package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;

/**
 * The user's own organisation in the EMM root list, with the departments the user belongs to.
 */
public class CurrentOrgVO {
    private String orgId;
    private String companyName;
    private List<DeptListVO> deptList;

    public String getOrgId() {
        return orgId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public List<DeptListVO> getDeptList() {
        return deptList;
    }
}
