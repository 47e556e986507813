/*
 * Holds a variant of the root organisation data in which the current organisation and a second
 * organisation are single objects rather than lists. convertToRootOrgDataVO adapts it to
 * RootOrgDataVO by copying the two counters and wrapping each object that is present in a
 * one-element list.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.ArrayList;

public class RootYiTaiOrgDataVO {
    private int orgNum;
    private int doubleNum;
    private CurrentOrgVO currentOrg;
    private DeptListVO gzwOrg;

    public CurrentOrgVO getCurrentOrg() {
        return currentOrg;
    }

    public void setCurrentOrg(CurrentOrgVO currentOrg) {
        this.currentOrg = currentOrg;
    }

    public DeptListVO getGzwOrg() {
        return gzwOrg;
    }

    public void setGzwOrg(DeptListVO gzwOrg) {
        this.gzwOrg = gzwOrg;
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

    /**
     * Returns null for a null source; otherwise the counters are copied as they are.
     */
    public static RootOrgDataVO convertToRootOrgDataVO(RootYiTaiOrgDataVO source){
        if (source == null){
            return null;
        }

        RootOrgDataVO orgDataVO = new RootOrgDataVO();

        orgDataVO.setOrgNum(source.getOrgNum());
        orgDataVO.setDoubleNum(source.getDoubleNum());

        // A null gzwOrg leaves otherOrg unset, so getOtherOrgIndex0 on the result returns null; a
        // present one becomes element 0.
        if (source.getGzwOrg() != null){
            ArrayList<DeptListVO> otherOrgList = new ArrayList<>();
            otherOrgList.add(source.getGzwOrg());
            orgDataVO.setOtherOrg(otherOrgList);
        }

        // The current organisation becomes the single element of currentOrg, so
        // getCurrentOrgIndex0 returns the same object.
        if (source.getCurrentOrg() != null){
            ArrayList<CurrentOrgVO> currentOrgList = new ArrayList<>();
            currentOrgList.add(source.getCurrentOrg());
            orgDataVO.setCurrentOrg(currentOrgList);
        }

        return orgDataVO;
    }
}
