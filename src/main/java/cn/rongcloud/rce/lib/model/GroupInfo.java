/*
 * Models a group as delivered in JSON, with each field tied to its key by @SerializedName. Several
 * int fields are stored raw and turned into enums by their getters: the group type through
 * GroupType, and mute, join verify and group status through enums in GroupTask. String fields
 * start empty rather than null, so they read as "" until set. The two counts are boxed Integers
 * and can be null.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.GroupTask;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupInfo {

  @SerializedName("id")
  private String id;

  @SerializedName("name")
  private String name = "";

  @SerializedName("notice")
  private String notice = "";

  /**
   * A primitive long, so it reads 0 when the key is absent.
   */
  @SerializedName("notice_update_dt")
  private long noticeUpdateDt;

  @SerializedName("organization_id")
  private String organizationId = "";

  @SerializedName("portrait_url")
  private String portraitUrl = "";

  /**
   * Stores the GroupType ordinal: getType decodes it and setType encodes it.
   */
  @SerializedName("type")
  private int type;

  @SerializedName("depart_id")
  private String departId = "";

  /**
   * Boxed, so an absent member_count leaves this null rather than 0; unboxing it without a check
   * would throw.
   */
  @SerializedName("member_count")
  private Integer memberCnt;

  @SerializedName("max_count")
  private Integer maxCnt;

  @SerializedName("manager_id")
  private String managerId = "";

  @SerializedName("creator_id")
  private String creatorId = "";

  /**
   * Converted through GroupTask.GroupMuteStatus's value, not its ordinal.
   */
  @SerializedName("is_all_mute")
  private int mute;

  /**
   * Filled only from JSON, since there is no setter.
   */
  @SerializedName("version")
  private int version;

  @SerializedName("need_join_permit")
  private int joinVerify;

  @SerializedName("group_status")
  private int groupStatus;

  @SerializedName("need_invitee_confirm")
  private int inviteeConfirm;

  private List<GroupMemberInfo> members;

  public List<GroupMemberInfo> getMembers() {
    return members;
  }

  public void setMembers(List<GroupMemberInfo> members) {
    this.members = members;
  }

  public String getOrganizationId() {
    return organizationId;
  }

  public void setOrganizationId(String organizationId) {
    this.organizationId = organizationId;
  }

  public String getNotice() {
    return notice;
  }

  public void setNotice(String notice) {
    this.notice = notice;
  }

  public long getNoticeUpdateDt() {
    return noticeUpdateDt;
  }

  public void setNoticeUpdateDt(long noticeUpdateDt) {
    this.noticeUpdateDt = noticeUpdateDt;
  }

  public String getId() {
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

  public String getPortraitUrl() {
    return portraitUrl;
  }

  public void setPortraitUrl(String portraitUrl) {
    this.portraitUrl = portraitUrl;
  }

  public GroupType getType() {
    return GroupType.valueOf(type);
  }

  public void setType(GroupType type) {
    // Stores the ordinal, so reordering the GroupType constants would change what both existing
    // data and new writes mean.
    this.type = type.ordinal();
  }

  public String getDepartId() {
    return departId;
  }

  public void setDepartId(String departId) {
    this.departId = departId;
  }

  public Integer getMemberCnt() {
    return memberCnt;
  }

  public void setMemberCnt(Integer memberCnt) {
    this.memberCnt = memberCnt;
  }

  public Integer getMaxCnt() {
    return maxCnt;
  }

  public void setMaxCnt(Integer maxCnt) {
    this.maxCnt = maxCnt;
  }

  public String getManagerId() {
    return managerId;
  }

  public void setManagerId(String managerId) {
    this.managerId = managerId;
  }

  public String getCreatorId() {
    return creatorId;
  }

  public void setCreatorId(String creatorId) {
    this.creatorId = creatorId;
  }

  public GroupTask.GroupMuteStatus getGroupMuteStatus() {
    return GroupTask.GroupMuteStatus.valueOf(mute);
  }

  public void setGroupMuteStatus(GroupTask.GroupMuteStatus status) {
    this.mute = status.getValue();
  }

  public int getVersion() {
    return version;
  }

  public void setJoinVerify(GroupTask.GroupJoinVerify verify) {
    this.joinVerify = verify.getValue();
  }

  public GroupTask.GroupJoinVerify getJoinVerify() {
    return GroupTask.GroupJoinVerify.valueOf(joinVerify);
  }

  public GroupTask.GroupStatus getGroupStatus() {
    return GroupTask.GroupStatus.valueOf(groupStatus);
  }

  public void setGroupStatus(GroupTask.GroupStatus status) {
    this.groupStatus = status.getValue();
  }

  public enum GroupType {
    CUSTOM,
    DEPARTMENT,
    COMPANY,
    CONFERENCE,
    ALL;

    /**
     * Matches by ordinal and falls back to CUSTOM. For example, 3 gives CONFERENCE, while 7 or -1
     * match nothing and also give CUSTOM.
     */
    public static GroupType valueOf(int value) {
      for (GroupType type : GroupType.values()) {
        if (value == type.ordinal()) {
          return type;
        }
      }

      return CUSTOM;
    }
  }
}
