/*
 * Holds search results split into users, departments and groups, with a plain getter and setter
 * for each list.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;

public class SearchResultVO {

    private List<UserListVO> userList;
    private List<DeptListVO> deptList;
    /**
     * Declared with a wildcard type, so callers must cast its elements themselves.
     */
    private List<?> groupList;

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

    public List<?> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<?> groupList) {
        this.groupList = groupList;
    }

}
