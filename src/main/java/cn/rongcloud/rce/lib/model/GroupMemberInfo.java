/*
 * Describes one group member. Gson fills the serialized fields from the member JSON, and setters
 * fill them when a member is built some other way. Mute status and user type are kept as raw ints
 * and converted to GroupTask.GroupMemberMuteStatus and UserType when read; setGroupMemberStatus
 * stores the enum's int back. Department name, department path and the executive flag are
 * transient, so they never come from or go to JSON and are set only through their setters.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.GroupTask;

import com.google.gson.annotations.SerializedName;

/**
 * A member of a group: from the server (GroupInfo.members, GET /groups/{id}/members) or from
 * t_group_member joined with t_staff and t_depart. nickname is the member's name in the group,
 * alias the current user's name for that staff member.
 */
public class GroupMemberInfo {
    @SerializedName("id")
    private String id;
    /**
     * The text fields start as empty strings, so a member whose JSON lacks name, mobile, portrait,
     * alias or nickname returns "" rather than null. An explicit JSON null still overwrites that
     * default.
     */
    private String name = "";
    private String mobile = "";
    @SerializedName("portrait_url")
    private String portraitUrl = "";
    private String alias = "";
    @SerializedName("nickname")
    private String nickName = "";
    /**
     * order has no SerializedName, so its JSON key is the field name itself.
     */
    private int order;
    @SerializedName("create_dt")
    private long createDt;
    @SerializedName("update_dt")
    private long updateDt;
    @SerializedName("mute_status")
    private int muteStatus;
    @SerializedName("user_type")
    private int userType;
    /**
     * Gson skips transient fields in both directions, so these three keep their defaults until the
     * setters below are called.
     */
    private transient String departName;
    private transient String departPath;
    private transient boolean executive;

    /**
     * The id is read through getMemberId but written through setId; both use the same field.
     */
    public String getMemberId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getCreateDt() {
        return createDt;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public GroupTask.GroupMemberMuteStatus getMemberMuteStatus() {
        return GroupTask.GroupMemberMuteStatus.valueOf(muteStatus);
    }

    /**
     * status must not be null, since its int value is taken at once. The getter turns the stored
     * int back through GroupMemberMuteStatus.valueOf.
     */
    public void setGroupMemberStatus(GroupTask.GroupMemberMuteStatus status) {
        this.muteStatus = status.getValue();
    }

    public UserType getUserType() {
        return UserType.valueOf(userType);
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }
}
