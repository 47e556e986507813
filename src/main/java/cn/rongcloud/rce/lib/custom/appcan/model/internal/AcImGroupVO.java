/*
 * Holds one group as parsed from the AcIm server lists; id and name are read-only.
 */
package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * A group in the AcIm server's lists.
 */
public class AcImGroupVO {
    private String groupId;
    private String groupName;
    private String groupPortrait;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPortrait() {
        return groupPortrait;
    }

    /**
     * The portrait is the only field with a setter, so it can be replaced after the reply is
     * parsed.
     */
    public void setGroupPortrait(String groupPortrait) {
        this.groupPortrait = groupPortrait;
    }
}
