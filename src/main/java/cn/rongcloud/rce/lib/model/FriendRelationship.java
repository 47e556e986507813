package cn.rongcloud.rce.lib.model;

/**
 * What the current user is to another one: a friend, or the state of a pending request between
 * them (status, its message and id), with the other user's staff record.
 */
public class FriendRelationship {
    private boolean friend;
    private StaffInfo staffInfo;
    private FriendStatus status;
    private String content;
    private String requestId;

    public FriendRelationship(boolean friend) {
        this.friend = friend;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setStaffInfo(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
    }

    public FriendStatus getStatus() {
        return status;
    }

    public void setStatus(FriendStatus status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
