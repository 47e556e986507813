package cn.rongcloud.rce.lib.model;

/**
 * Result of inviting members to a group: whether the group first needs the manager's approval.
 */
public class GroupInviteInfo {
    private boolean needJoinPermit;

    public boolean getNeedJoinPermit() {
        return needJoinPermit;
    }

    public void setNeedJoinPermit(boolean needJoinPermit) {
        this.needJoinPermit = needJoinPermit;
    }
}
