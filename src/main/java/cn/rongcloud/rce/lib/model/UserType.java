package cn.rongcloud.rce.lib.model;

/**
 * Kind of user (user_type in the server's replies and in t_staff): staff of the organisation,
 * visitors (registered from outside; seen through friendship) and robots.
 */
public enum UserType {
    STAFF(0),
    VISITOR(1),
    ROBOT(2);

    private int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Unknown values are staff. */
    public static UserType valueOf(int value) {
        for (UserType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return STAFF;
    }
}
