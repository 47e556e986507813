/*
 * Maps numeric result codes to named constants with English messages, grouped by area such as
 * user, department, group, conference, friend and pin. Callers turn a raw code into a constant
 * with valueOf(int), or with valueOf(int, String) to also attach a message, and read it back
 * through getValue and getMessage. Lookup is a linear scan of values(), and a code that matches
 * nothing folds into UNKNOWN, whose code field is rewritten to that value. Because code and msg
 * live on shared enum constants, both valueOf methods change state that every later user of that
 * constant sees.
 */
package cn.rongcloud.rce.lib.custom.appcan;

public enum AcImErrorCode {
    // 特殊code
    UNKNOWN(-1, "unknown"),

    // ok
    SUCCESS(400000, "success"),

    // 公共
    NOT_PERMITTED(10001, "not permitted"),
    NOT_SUPPORT(10002, "not support"),
    MISC_FAILURE(10003, "misc failure"),
    NOT_IMPLEMENT(10004, "not implement"),
    RONG_SERVER_FAILURE(10005, "rong server failure"),
    INVALID_PARAMETER(10006, "invalid parameter"),
    NOT_MODIFIED(10007, "not modified"),

    // user
    USER_NOT_FOUND(10100, "user not found"),
    USER_USERNAME_PASSWORD_NOT_MATCH(10101, "username and password not match"),
    USER_UNAUTHORIZED(10102, "unauthorized"),
    USER_PASSWORD_FORMAT_ERROR(10103, "password format error"),
    USER_NICKNAME_EMPTY(10104, "nickname cannot be empty"),
    USER_NICKNAME_TOO_LONG(10105, "nickname too long"),
    USER_PORTRAIT_URL_EMPTY(10106, "portrait url cannot be empty"),
    USER_PORTRAIT_URL_TOO_LONG(10107, "portrait url too long"),
    USER_NO_LOGIN(10108, "no login"),
    USER_EMPTY_USERNAME(10109, "empty username"),
    USER_EMPTY_PASSWORD(10110, "empty password"),
    USER_DISABLED(10111, "user has been forbidden"),
    USER_GET_IM_TOKEN_FAILURE(10112, "get im token failure"),
    USER_ID_EMPTY(10113, "user Id cannot be empty"),
    USER_PASSWORD_EMPTY(10114, "password cannot be empty"),
    USER_INVALID_PHONE_NUMBER(10115, "invalid phone number"),
    USER_SEND_CODE_OVER_FREQUENCY(10116, "send code over frequency"),
    USER_VERIFY_CODE_OVER_TIME(10117, "verify code over time"),
    USER_NOT_SEND_CODE(10118, "not send code yet"),
    USER_NOT_VERIFY_CODE(10119, "not verify code yet"),
    USER_VERIFY_CODE_ERROR(10120, "verify code error"),
    USER_EXIST(10121, "user exist"),
    /**
     * USER_BLOCKED shares 10122 with QRCODE_LOGIN_TOKEN_TIMEOUT below, and valueOf(10122) returns
     * USER_BLOCKED because it is declared first.
     */
    USER_BLOCKED(10122, "user blocked by admin"),
    USER_OLD_PASSWORD_INVALID(10126, "old password invalid"),
    USER_NAME_INVALID_FORMAT(10127, "name invalid format"),
    USER_ACCOUNT_LOCKED(10128, "account is locked"),

    // department
    EAB_DEPART_NOT_FOUND(10200, "department not found"),
    EAB_NAME_EMPTY(10201, "department name cannot be empty"),
    EAB_INVALID_DEPART_ID(10202, "invalid department id"),
    EAB_PARENT_DEPART_NOT_FOUND(10203, "parent department not found"),
    EAB_INVALID_CREATOR_ID(10204, "invalid creator id"),
    EAB_CREATOR_NOT_FOUND(10205, "creator not found"),
    EAB_INVALID_MANAGER_ID(10206, "invalid manager id"),
    EAB_MANAGER_NOT_FOUND(10207, "manager not found"),
    EAB_INVALID_DEPART_MEMBER_ID(10208, "invalid depart member id"),
    EAB_DEPART_MEMBER_NOT_FOUND(10209, "depart member not found"),
    EAB_DEPART_EXISTED_UID(10210, "existed department uid"),

    // contact
    CONTACT_NOT_FOUND(10400, "contact not found"),
    /**
     * CONTACT_NOT_FOUND and CONTACT_INVALID_ID use the same 10400 and 10401 as the first two
     * friend constants, and lookup returns these contact constants for those codes.
     */
    CONTACT_INVALID_ID(10401, "invalid contact id"),

    // staff
    STAFF_NOT_FOUND(10500, "staff not found"),
    STAFF_USERNAME_EMPTY(10501, "username cannot be empty"),
    STAFF_USERNAME_EXISTED(10502, "username existed"),
    STAFF_EMAIL_EMPTY(10503, "email cannot be empty"),
    STAFF_EMAIL_EXISTED(10504, "email existed"),
    STAFF_INVALID_ID(10505, "invalid staff id"),
    STAFF_EXISTED_UID(10506, "existed staff uid"),
    STAFF_SUPERVISOR_NOT_FOUND(10507, "supervisor not found"),
    STAFF_MOBILE_EMPTY(10508, "mobile cannot be empty"),
    STAFF_MOBILE_EXISTED(10509, "mobile existed"),
    STAFF_NO_VALID_UID(10510, "no valid uid"),
    STAFF_IS_DELETED(10511, "staff is deleted"),

    // group
    GROUP_NOT_FOUND(10600, "group not found"),
    GROUP_NAME_EMPTY(10601, "group name cannot be empty"),
    GROUP_NAME_TOO_LONG(10602, "group name too long"),
    GROUP_MEMBER_TO_MAX(10603, "member up to maximum"),
    GROUP_NUMBER_TO_MAX(10604, "group number up to maximum"),
    GROUP_MEMBER_NOT_FOUND(10605, "group member not found"),
    GROUP_MEMBER_EXISTS(10606, "group member has existed"),
    GROUP_INVALID_ID(10607, "invalid group id"),
    GROUP_INVALID_MEMBER_ID(10608, "invalid group member id"),
    GROUP_MAPPING_DEPART_NOT_FOUND(10609, "mapping depart not found"),
    GROUP_INVALID_MAPPING_DEPART_ID(10610, "invalid mapping depart id"),
    GROUP_NO_TYPE(10611, "lack of group type"),
    GROUP_EXISTED_UID(10612, "existed group uid"),
    GROUP_OFFICIAL_GROUP_EXISTS(10613, "official group has existed"),
    GROUP_MAPPING_COMPANY_NOT_FOUND(10614, "mapping company not found"),
    GROUP_INVALID_MAPPING_COMPANY_ID(10615, "invalid mapping company id"),
    /**
     * Lookup follows declaration order, not numeric order, so these out-of-sequence codes resolve
     * correctly as long as no other constant uses them.
     */
    GROUP_NOTICE_NOT_FOUND                                      (10639, "group notice not found"),
    GROUP_NOTICE_HAS_NO_PERMISSION                              (10626, "has no permission"),
    GROUP_HAS_DELETED                                           (10641, "group has deleted"),

    // company
    COMPANY_NOT_FOUND(10700, "company not found"),
    COMPANY_INVALID_ID(10701, "invalid company id"),
    COMPANY_EXISTED_UID(10702, "existed company uid"),
    COMPANY_EMPTY_NAME(10703, "empty company name"),
    COMPANY_EMPTY_FULLNAME(10704, "empty company fullname"),
    COMPANY_EMPTY_GROUP_NAME(10705, "empty company group name"),
    COMPANY_EXISTED_OFFICIAL_GROUP(10706, "existed official group"),
    COMPANY_NO_OFFICIAL_GROUP(10707, "no official group"),

    // fav group
    FAV_GROUP_INVALID_ID(10800, "invalid favorite group id"),
    FAV_GROUP_MAPPING_GROUP_NOT_FOUND(10801, "mapping group not found"),
    FAV_GROUP_NOT_EXISTED(10802, "favorite group not existed"),

    // fav contact
    FAV_CONTACT_MAPPING_STAFF_NOT_FOUND(10900, "mapping staff not found"),
    FAV_CONTACT_NOT_EXISTED(10901, "favorite contact not existed"),

    // user setting
    USER_SETTING_NOT_FOUND_SCOPE(11000, "not found scope"),
    USER_SETTING__NOT_FOUND_NAME(11001, "not found name"),

    // user presence
    PRESENCE_INVALID_TOPIC(12000, "invalid topic"),

    // audit
    DEVICES_LOCKED                                              (12302, "The device is locked"),

    // qrcode
    QRCODE_LOGIN_TOKEN_TIMEOUT(10122, "login token timeout"),
    /**
     * valueOf(10123) and valueOf(10124) resolve to these QR code constants, since no user constant
     * uses those codes.
     */
    QRCODE_LOGIN_TOKEN_INVALID(10123, "login token invalid"),
    QRCODE_LOGIN_TOKEN_POLLING(10124, "login token polling"),

    // AV -> inviteVoip
    CONFERENCE_NO_PARTICIPANT(11500, "No participant"),
    CONFERENCE_GROUP_NOT_EXIST(11501, "group not exist"),
    CONFERENCE_MEMBER_BUSY(11502, "member busy"),
    CONFERENCE_NOT_EXIST(11503, "conference not exist"),
    CONFERENCE_OPERATION_NOT_ALLOWED(11504, "operation not allowed"),
    /**
     * Its message text is the same as CONFERENCE_OPERATION_NOT_ALLOWED, so getMessage alone cannot
     * tell the two apart; compare the constants or getValue instead.
     */
    CONFERENCE_CONFERENCE_NOT_EXIST(11505, "operation not allowed"),
    CONFERENCE_MEMBER_NOT_IN_GROUP(11506, "member not in group"),
    CONFERENCE_REMOTE_ERROR(11507, "remote error"),

    DUTY_NOT_FOUND                                                  (13000, "duty not found"),

    ARGUMENT_ERROR                                                  (30000, "argument error"),

    NETWORK_ERROR                                                   (40000, "network error"),


    // friend
    FRIEND_CAN_NOT_ADD_SELF(10400, "can not add yourself"),
    /**
     * FRIEND_CAN_NOT_ADD_SELF and FRIEND_REQUEST_NOT_EXIST reuse 10400 and 10401 from the contact
     * group, so valueOf(int) never returns them; only a direct reference to the constant yields
     * them.
     */
    FRIEND_REQUEST_NOT_EXIST(10401, "request not exist"),
    FRIEND_NOT_FOUND(10402, "friend not found"),
    FRIEND_REQUEST_TIMEOUT(10403, "request is timeout"),
    FRIEND_ALREADY_CREATED(10404, "friendship is created"),

    // pin
    PIN_GET_LIST_FROM_DB_ERROR  (12000, "read pin data from db error"),
    /**
     * The PIN_GET_LIST_FROM_DB_ERROR entry above reuses 12000 from PRESENCE_INVALID_TOPIC, so
     * valueOf(12000) returns the presence constant.
     */
    PIN_NOT_IN_RECEIVER_LIST    (11400, "not in receiver list"),
    PIN_NOT_THE_CREATOR         (11401, "not the creator of the pin"),
    PIN_NOT_CONFIRMED           (11402, "not confirmed"),
    PIN_NOT_EXIST               (11403, "pin has been deleted"),
    PIN_ALREADY_SENT            (11404, "pin has been sent"),
    PIN_NOT_SEND                (11405, "pin still not send")
    ;


    /**
     * These fields are not final, because valueOf writes code on UNKNOWN and msg on any matched
     * constant, so the values seen at run time can differ from the declared ones.
     */
    private int code;
    private String msg;

    private AcImErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getValue() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals the
     * argument. Where two constants share a code, as with 10122, 10400, 10401 or 12000, the
     * earlier one always wins.
     */
    public static AcImErrorCode valueOf(int code) {
        for (AcImErrorCode o : values()) {
            if (code == o.getValue()) {
                return o;
            }
        }
        // On no match, the single UNKNOWN constant takes this code: valueOf(99999) returns UNKNOWN
        // with getValue() 99999, and it keeps that code until the next unmatched lookup. Since
        // UNKNOWN is declared first, a later valueOf(99999) matches it inside the loop.
        UNKNOWN.code = code;
        return UNKNOWN;
    }

    // 按code查找并设置对应msg值
    public static AcImErrorCode valueOf(int code, String msg) {
        // Resolves the code exactly as valueOf(int) does, so an unknown code also rewrites
        // UNKNOWN's code.
        AcImErrorCode errorCode = valueOf(code);
        // Replaces the message on the shared constant itself. For example, valueOf(10001,
        // "denied") makes NOT_PERMITTED.getMessage() return "denied" everywhere afterwards, and a
        // null msg is stored as it is.
        errorCode.msg = msg;
        return errorCode;
    }

    @Override
    public String toString() {
        // Prints the current, possibly rewritten, code and msg rather than the declared ones; a
        // null msg prints as null.
        return "AcImErrorCode{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
