/*
 * Groups the app's event payload classes as static nested classes of Event, so each can be built
 * without an Event instance. Classes with no fields carry meaning through their type alone. The
 * others carry the ids, counts or model objects that describe the change and expose them through
 * getters. Constructors store the references they are given as they are.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

public class Event {

  public static class BackToAppCanActivityEvent {

  }

  public static class ResolveHWPushEvent {

    /**
     * A long, defaulting to 0 until setErrorCode is called.
     */
    private long errorCode;

    public long getErrorCode() {
      return errorCode;
    }

    public void setErrorCode(long errorCode) {
      this.errorCode = errorCode;
    }
  }

  /**
   * 清除Moment更新标识的消息事件.
   */
  public static class ClearMomentUpdateEvent {

  }

  /**
   * 未读数更新事件.
   */
  public static class UnReadMsgCountChangedEvent {

    /**
     * Ties the count to a creator, so receivers can tell whose unread count changed.
     */
    private String creatorId;
    // 最新未读数
    private int count;

    public String getCreatorId() {
      return creatorId;
    }

    public void setCreatorId(String creatorId) {
      this.creatorId = creatorId;
    }

    public int getCount() {
      return count;
    }

    public void setCount(int count) {
      this.count = count;
    }

    public UnReadMsgCountChangedEvent(String creatorId, int count) {
      this.creatorId = creatorId;
      this.count = count;
    }
  }

  /**
   * Moment更新事件.
   */
  public static class MomentUpdateEvent {

    /**
     * Identifies whose moments were updated; it can be replaced through setCreatorId after
     * construction.
     */
    private String creatorId;

    public String getCreatorId() {
      return creatorId;
    }

    public void setCreatorId(String creatorId) {
      this.creatorId = creatorId;
    }

    public MomentUpdateEvent(String creatorId) {
      this.creatorId = creatorId;
    }
  }

  /**
   * 重新加载网页事件.
   */
  public static class ReloadWebPageEvent {

  }

  /**
   * 群成员信息被修改事件
   */
  public static class GroupMemberInfoUpdateEvent {

    private String groupId;
    private String userId;
    private String nickname;

    public GroupMemberInfoUpdateEvent(String groupId, String userId, String nickname) {
      this.groupId = groupId;
      this.userId = userId;
      this.nickname = nickname;
    }

    public String getGroupId() {
      return this.groupId;
    }

    public String getUserId() {
      return this.userId;
    }

    public String getNickname() {
      return this.nickname;
    }
  }

  /**
   * 清除审批未读数.
   */
  public static class ClearApprovalUnreadCount {

  }

  /**
   * StaffInfo修改事件.
   */
  public static class StaffInfoUpdateEvent {

    /**
     * Sent with the position so a list holder can update one row, such as row 3, rather than
     * reload the whole list.
     */
    private StaffInfo staffInfo;
    // 在列表中的位置
    private int position;

    public StaffInfoUpdateEvent(StaffInfo staffInfo, int position) {
      this.staffInfo = staffInfo;
      this.position = position;
    }

    public StaffInfo getStaffInfo() {
      return staffInfo;
    }

    public int getPosition() {
      return position;
    }
  }

  /**
   * 通话记录更新事件.
   */
  public static class CallLogUpdateEvent {

  }

  /**
   * 多端登录状态更新事件
   */
  public static class LoginStatusEvent {

    /**
     * Stored as the caller's list reference, so later changes to that list show through
     * getEntityList.
     */
    private List<LoginInfo.LoginStatusEntity> entityList;

    public LoginStatusEvent(List<LoginInfo.LoginStatusEntity> entityList) {
      this.entityList = entityList;
    }

    public List<LoginInfo.LoginStatusEntity> getEntityList() {
      return entityList;
    }

    @Override
    public String toString() {
      // Its output depends on the list's own toString, which prints each LoginStatusEntity through
      // that class's toString.
      return "LoginStatusEvent{"
          + "entityList=" + entityList
          + '}';
    }
  }

  /**
   * 群成员别名被修改事件.
   */
  public static class GroupMemberAliasChangedEvent {

    /**
     * Package-private fields, so code in this package can read or change them directly as well as
     * through the getters.
     */
    String groupId;
    String memberId;
    String alias;

    public GroupMemberAliasChangedEvent(String groupId, String memberId, String alias) {
      this.groupId = groupId;
      this.memberId = memberId;
      this.alias = alias;
    }

    public String getGroupId() {
      return groupId;
    }

    public String getMemberId() {
      return memberId;
    }

    public String getAlias() {
      return alias;
    }
  }

  /**
   * Alias改变事件.
   */
  public static class AliasChangedEvent {

    String userId;
    String alias;
    /**
     * The row position of the user whose alias changed, for a list update like
     * StaffInfoUpdateEvent's.
     */
    int position;

    public AliasChangedEvent(String userId, String alias, int position) {
      this.userId = userId;
      this.alias = alias;
      this.position = position;
    }

    public String getUserId() {
      return userId;
    }

    public String getAlias() {
      return alias;
    }

    public int getPosition() {
      return position;
    }
  }

  /**
   * 群信息改变事件
   */
  public static class GroupInfoUpdateEvent {

    private GroupInfo groupInfo;

    public GroupInfoUpdateEvent(GroupInfo groupInfo) {
      this.groupInfo = groupInfo;
    }

    public GroupInfo getGroupInfo() {
      return groupInfo;
    }

  }

  /**
   * 回到会话列表页面事件.
   */
  public static class BackToConversationListEvent {

  }

  /**
   * 好友信息改变事件
   */
  public static class FriendInfoEvent {

    private FriendInfo friendInfo;

    public FriendInfoEvent(FriendInfo friendInfo) {
      this.friendInfo = friendInfo;
    }

    public FriendInfo getFriendInfo() {
      return friendInfo;
    }
  }

  /**
   * 接受好友请求事件.
   */
  public static class FriendAcceptRequestEvent {

    private String userId;

    public FriendAcceptRequestEvent(String userId) {
      this.userId = userId;
    }

    public String getUserId() {
      return userId;
    }

  }

  /**
   * 好友请求更新事件.
   */
  public static class FriendRequestUpdateEvent {

  }

  /**
   * 好友请求事件.
   */
  public static class FriendRequestEvent {

    /**
     * The getter reports this value as the unread request count.
     */
    private int requestCount;

    public FriendRequestEvent(int requestCount) {
      this.requestCount = requestCount;
    }

    public int getRequestUnreadCount() {
      return requestCount;
    }
  }
}
