/*
 * A group value object extended with the list of its member records.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

import java.util.List;

public class AcImGroupDetailVO extends AcImGroupVO {
    private List<AcImGroupMemberVO> members;

    public List<AcImGroupMemberVO> getMembers() {
        return members;
    }

    public void setMembers(List<AcImGroupMemberVO> members) {
        this.members = members;
    }
}
