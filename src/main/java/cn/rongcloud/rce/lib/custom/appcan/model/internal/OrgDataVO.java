/*
 * Groups the results of one organisation view: the users, the departments and the companies in it,
 * along with the current organisation's name, through plain getters and setters. It has no logic,
 * so every field stays null until its setter is called.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;

public class OrgDataVO {
    private List<UserListVO> userList;

    private String currentOrgName;

    private List<DeptListVO> deptList;
    /**
     * Companies use the same DeptListVO type as departments.
     */
    private List<DeptListVO> companyList;

    public String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    public List<UserListVO> getUserList() {
        return userList;
    }

    public void setUserList(List<UserListVO> userList) {
        this.userList = userList;
    }

    public List<DeptListVO> getDeptList() {
        return deptList;
    }

    public void setDeptList(List<DeptListVO> deptList) {
        this.deptList = deptList;
    }

    public List<DeptListVO> getCompanyList() {
        return companyList;
    }

    public void setCompanyList(List<DeptListVO> companyList) {
        this.companyList = companyList;
    }
}
