/*
 * Adds a group id and member id to GroupMemberInfo; setMid also passes the member id to the
 * inherited setId, and getMemberId returns it.
 */
package cn.rongcloud.rce.lib.model;

public class GroupSingleMemberInfo extends GroupMemberInfo {

  private String gid;
  private String mid;

  public void setGroupId(String gid) {
    this.gid = gid;
  }

  public String getGroupId() {
    return gid;
  }

  public void setMid(String mid) {
    this.mid = mid;
    setId(this.mid);
  }

  @Override
  public String getMemberId() {
    return mid;
  }

  public String getMid() {
    return mid;
  }
}
