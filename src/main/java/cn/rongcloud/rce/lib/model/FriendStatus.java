package cn.rongcloud.rce.lib.model;

/**
 * State of a friend request (state in the server's request list and in t_friend_request), seen
 * from the current user: INVITE I sent it, INVITED it was sent to me, ACCEPTED the other side
 * accepted mine, ACCEPT I accepted it, TIME_OUT it expired.
 */
public enum FriendStatus {
    INVITE(0),
    INVITED(1),
    ACCEPTED(2),
    ACCEPT(3),
    TIME_OUT(4);

    private int value;

    FriendStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Unknown values read as INVITED. */
    public static FriendStatus getFriendStatus(int value) {
        for (FriendStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return INVITED;
    }
}
