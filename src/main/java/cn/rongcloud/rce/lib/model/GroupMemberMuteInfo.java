/*
 * Pairs one member id with the mute status to apply to that member. Both fields are plain state
 * set and read through accessors with no checks.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.GroupTask;

/**
 * One member's mute status to set (POST /groups/{id}/gag/set_member_mute).
 */
public class GroupMemberMuteInfo {
    private String memberId;
    /**
     * Unlike GroupMemberInfo, this class holds the status as the enum itself rather than its int.
     */
    private GroupTask.GroupMemberMuteStatus memberMuteStatus;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public GroupTask.GroupMemberMuteStatus getMemberMuteStatus() {
        return memberMuteStatus;
    }

    public void setMemberMuteStatus(GroupTask.GroupMemberMuteStatus memberMuteStatus) {
        this.memberMuteStatus = memberMuteStatus;
    }
}
