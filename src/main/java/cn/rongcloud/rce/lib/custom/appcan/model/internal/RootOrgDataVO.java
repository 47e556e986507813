/*
 * Holds the root organisation data with two counters and two lists, one for the current
 * organisations and one for the others. The two Index0 helpers return the first element of a list,
 * or null when that list is null or empty, so callers need no separate checks.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;

public class RootOrgDataVO {
    private int orgNum;
    private int doubleNum;
    private List<CurrentOrgVO> currentOrg;
    private List<DeptListVO> otherOrg;

    public List<CurrentOrgVO> getCurrentOrg() {
        return currentOrg;
    }

    public CurrentOrgVO getCurrentOrgIndex0(){
        // For example, an empty list returns null instead of throwing on get(0).
        return currentOrg != null && !currentOrg.isEmpty() ? currentOrg.get(0) : null;
    }

    public void setCurrentOrg(List<CurrentOrgVO> currentOrg) {
        this.currentOrg = currentOrg;
    }

    public List<DeptListVO> getOtherOrg() {
        return otherOrg;
    }

    public DeptListVO getOtherOrgIndex0(){
        // Same rule as getCurrentOrgIndex0, applied to the other-organisations list.
        return otherOrg != null && !otherOrg.isEmpty() ? otherOrg.get(0) : null;
    }

    public void setOtherOrg(List<DeptListVO> otherOrg) {
        this.otherOrg = otherOrg;
    }

    public int getOrgNum() {
        return orgNum;
    }

    public void setOrgNum(int orgNum) {
        this.orgNum = orgNum;
    }

    public int getDoubleNum() {
        return doubleNum;
    }

    public void setDoubleNum(int doubleNum) {
        this.doubleNum = doubleNum;
    }
}
