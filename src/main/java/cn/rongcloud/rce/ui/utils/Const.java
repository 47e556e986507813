/*
 * Holds the shared string keys and one integer request code that other classes of the app refer to
 * by name. Only the fields marked final are compile-time constants; the others are plain static
 * fields read at run time, so they cannot serve as switch case labels and any code that assigns
 * them changes the value for every later reader. A key only matches when the writer and the reader
 * use the same string, so always pass the field rather than a copy of its text.
 */
package cn.rongcloud.rce.ui.utils;

public class Const {
    public static String SCHEME = "rce";
    public static String AUTHORITY = "chat";
    /**
     * The values differ in case and style (for example "USER_ID" against "userInfo"), so two keys
     * that look alike in code are still distinct strings.
     */
    public static String ID = "id";
    /**
     * Not interchangeable with the lower-case field conversationType further down, which holds
     * "conversation_type" instead of "conversationType".
     */
    public static String CONVERSATION_TYPE = "conversationType";
    public static String TARGET_ID = "targetId";

    public static String USER_ID = "USER_ID";
    public static String USER_NAME = "USER_NAME";
    public static String TITLE = "title";
    public static String URL = "URL";
    public static String NAME = "name";
    public static String CONTACT = "contact";
    public static String MESSAGE = "Message";
    public static String GROUP_ID = "groupId";
    public static String GROUP_NAME = "groupName";
    public static String HOST_ID = "hostId";
    public static String CALL_ACTION = "callAction";
    public static String RE_LOGIN = "reLogin";
    public static String LOGOUT = "logout";
    public static String SPEAKER_ON = "speakerOn";
    public static String SHOW_CHECKBOX = "showCheckBox";
    public static String CONFERENCE_ACTION = "conferenceAction";
    public static String FROM_CALL_LOG = "fromConferenceCallLog";
    public static String INVITED_MEMBERS = "invitedMembers";
    public static String INVITED_NUMBERS = "invitedNumbers";
    public static String ALL_SELECTED_INTERNAL = "allSelectedInternal";
    public static String CONFERENCE_INTERNAL_MEMBERS_STATUS = "conferenceInternalMembersStatus";
    public static String CONFERENCE_EXTERNAL_MEMBERS_STATUS = "conferenceExternalMembersStatus";
    public static String MEMBER_COUNT = "memberCount";
    public static String PASSWORD_CHANGED = "passwordChanged";
    public static String SELECTED_INTERNAL_COUNT = "selectedInternalCount";
    public static String FILE_MESSAGE = "FileMessage";
    public static String PROGRESS = "Progress";
    public static String TIME = "time";
    public static String REQUEST_ID = "requestId";
    public static String OTHER_COMPANY_GROUP_TYPE = "otherCompanyGroupType";
    /**
     * PORTRAIT_URL ("portrait_url") and PORTRAIT ("PORTRAIT") are separate keys; data stored under
     * one is not found under the other.
     */
    public static String PORTRAIT_URL = "portrait_url";
    public static String PORTRAIT = "PORTRAIT";
    public static String CALL_MEDIA_TYPE = "CallMediaType";
    public static String ALL_MEMBER = "allMember";
    public static String FAV_CONTACT_CHANGED = "favContactChanged";
    public static String QR_CODE_TYPE = "QR_CODE_TYPE";
    public static String FROM_CONVERSATION = "fromConversation";
    public static String GROUP_ALIAS = "groupAlias";
    /**
     * USER_ALIAS, GROUP_ALIAS and ALIAS are three different strings, so each pairing of writer and
     * reader must agree on which one it uses.
     */
    public static String USER_ALIAS = "USER_ALIAS";
    public static String USER_INFO = "userInfo";
    public static String ALIAS = "ALIAS";
    /**
     * The only int member here; 100 does not collide with the request codes 2, 3 and 4 used by
     * PhotoUtils.
     */
    public static final int REQUEST_CODE_CONFERENCE_ADD_MEMBER = 100;
    public static String DELETE_MEMBERS = "deleteMembers";
    public static String ADD_MEMBERS = "addMembers";
    public static String REMOVE = "isRemove";
    public static String POSITION = "POSITION";
    public static String HIDE_FULL_NAME = "user_detail_hide_full_name";
    /**
     * Final, unlike most neighbours, so it can be used where a constant expression is required.
     */
    public static final String SELECTED_CONTACTS = "selectedContacts";
    public static String ADD_PHONE_CONTACTS = "addPhoneContacts";
    public static final String SELECTED_PHONE_CONTACTS = "selectedPhoneContacts";
    public static String ADD_NUMBERS = "addNumbers";
    public static String IS_FROM_CARD = "isFromCard";
    public static String FROM_CONFERENCE_CALL = "fromConferenceCall";
    public static String FROM_MY_ORGANIZE = "isFromMyOrganize";
    public static String ABOUT = "isAbout";
    public static final String BACK_FINLISTH = "back_finish";
    public static final String APP_DOWNLOAD_VERSION = "app_download_version_info";
    public static final String APP_DOWNLOAD_URL = "app_download_url";
    public static final String GROUP_DISMISS_SUCCESS = "group_dismiss_success";
    public static final String GROUP_OWNER_TRANSFER_SUCCESS = "group_owner_transfer_success";
    public static final String IS_MOMENT_OPEN_WATER_MARK = "is_moment_open_water_mark";

    public static final String MAX_SELECT_COUNT = "maxSelectCount";
    public static String FROM_WHERE = "fromWhere";
    public static final String APPROVAL_LOGIN_CODE = "approval_login_code";
    public static final String USER_MOBILE_PHONE_NUM = "user_mobile_phone_num";
    public static final String LOGIN_ACCOUNT = "login_account";
    public static final String LOGIN_OLD_PWD = "login_oldPwd";
    public static final String IS_FROM_SEARCH_SELECT = "from_search_select";
    public static final String SELECT_CONFIG = "selectConfig";
    public static String CONTACT_SELECTABLE = "contactSelectable";
    public static final String DEPARTMENT_ID = "depart_id";
    /**
     * Lower-case name but a static field like the rest; its value uses an underscore, unlike
     * CONVERSATION_TYPE.
     */
    public static String conversationType = "conversation_type";
    public static String GROUP_MUTE_TYPE = "group_mute_type";
    public static String GROUP_NOTICE = "groupNotice";
    public static String PUBLIC_SERVICE_NAME = "publicServiceName";
    public static String FROM_FRIEND = "fromFriendRequestList";
    public static String FROM_PLUGIN = "fromPlugin";
    public static String UPDATE_STAR_CONTACT = "update_start_contact";
    public static String CRUMB_DATA = "CRUMB_DATA";
    public static final String STAFF_POSITION = "staff_position";
    public static final String ORGANIZATION_PATH = "path_list";

}
