/*
 * Holds one friend request as read from JSON: the other user's uid, name and portrait, the request
 * id and message, a read flag and two times. Status and user type are kept as raw ints and
 * converted to FriendStatus and UserType only when read. setState stores the enum's int back, so
 * the field always holds the wire value.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A friend request (GET /friends/request_list, t_friend_request); state and user_type are the raw values of FriendStatus and UserType.
 */
public class FriendRequestInfo {
    private String uid;
    private String name;
    @SerializedName("portrait_url")
    private String portraitUrl;
    private String requestId;
    private String content;
    private int read_state;
    /**
     * The times are boxed Long, so they stay null when the JSON lacks them. Callers that unbox
     * them must check for null first.
     */
    private Long create_dt;
    private Long update_dt;
    /**
     * getState converts through FriendStatus.getFriendStatus, so an unknown number such as 9 reads
     * as INVITED rather than failing.
     */
    private int state;
    /**
     * The raw number is turned into a UserType only in getUserType, through UserType.valueOf.
     */
    private int user_type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRead_state() {
        return read_state;
    }

    public void setRead_state(int read_state) {
        this.read_state = read_state;
    }

    public Long getCreate_dt() {
        return create_dt;
    }

    public Long getUpdate_dt() {
        return update_dt;
    }

    public FriendStatus getState() {
        return FriendStatus.getFriendStatus(state);
    }

    /**
     * state must not be null, because its int value is taken at once.
     */
    public void setState(FriendStatus state) {
        this.state = state.getValue();
    }

    public UserType getUserType() {
        return UserType.valueOf(user_type);
    }
}
