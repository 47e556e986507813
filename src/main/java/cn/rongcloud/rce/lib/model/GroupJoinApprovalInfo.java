/*
 * Describes one request to join a group: which group, who asked, who must decide, and the
 * decision's status and times. It is Serializable, and its fields are mapped to JSON keys by
 * @SerializedName. The accessors use group-prefixed names for the raw id and name fields. The
 * status is kept as an int and converted through GroupJoinApprovalStatus.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupJoinApprovalInfo implements Serializable {

  /**
   * Holds the group's id; it is read and written through getGroupId and setGroupId.
   */
  private String id;

  private String name;

  @SerializedName("requester_id")
  private String requesterId;

  @SerializedName("requester_name")
  private String requesterName;

  @SerializedName("receiver_id")
  private String receiverId;

  @SerializedName("receiver_name")
  private String receiverName;

  @SerializedName("receiver_portrait_url")
  private String receiverPortrait;

  /**
   * Holds the GroupJoinApprovalStatus value, which getJoinApprovalStatus decodes.
   */
  @SerializedName("receiver_status")
  private int approvalStatus;

  /**
   * A primitive long from "create_dt", so it reads 0 when absent.
   */
  @SerializedName("create_dt")
  private long createTime;

  @SerializedName("update_dt")
  private long updateTime;

  public void setGroupId(String id) {
    this.id = id;
  }

  public String getGroupId() {
    return id;
  }

  public void setGroupName(String name) {
    this.name = name;
  }

  public String getGroupName() {
    return name;
  }

  public void setRequesterId(String requesterId) {
    this.requesterId = requesterId;
  }

  public String getRequesterId() {
    return requesterId;
  }

  public void setRequesterName(String requesterName) {
    this.requesterName = requesterName;
  }

  public String getRequesterName() {
    return requesterName;
  }

  public void setReceiverId(String receiverId) {
    this.receiverId = receiverId;
  }

  public String getReceiverId() {
    return receiverId;
  }

  public void setReceiverName(String receiverName) {
    this.receiverName = receiverName;
  }

  public String getReceiverName() {
    return receiverName;
  }

  public void setReceiverPortrait(String receiverPortrait) {
    this.receiverPortrait = receiverPortrait;
  }

  public String getReceiverPortrait() {
    return receiverPortrait;
  }

  public void setJoinApprovalStatus(GroupJoinApprovalStatus status) {
    this.approvalStatus = status.getValue();
  }

  public GroupJoinApprovalStatus getJoinApprovalStatus() {
    return GroupJoinApprovalStatus.valueOf(approvalStatus);
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  /**
   * Each constant keeps an explicit int value, which is what is stored and read back.
   */
  public enum GroupJoinApprovalStatus {
    PENDING_APPROVAL(0),
    APPROVED(1),
    EXPIRED_APPROVAL(2),
    INVALID_APPROVAL(3);

    private int value;

    GroupJoinApprovalStatus(int value) {
      this.value = value;
    }

    public int getValue() {
      return this.value;
    }

    /**
     * Matches on the explicit value, not the ordinal. For example, 2 gives EXPIRED_APPROVAL, and
     * an unknown value such as 9 falls back to PENDING_APPROVAL.
     */
    public static GroupJoinApprovalStatus valueOf(int value) {
      for (GroupJoinApprovalStatus status : GroupJoinApprovalStatus.values()) {
        if (value == status.getValue()) {
          return status;
        }
      }
      return PENDING_APPROVAL;
    }
  }
}
