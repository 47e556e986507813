/*
 * Holds the fixed callback names the plugin's code refers to by constant, each a string under the
 * shared uexIMEx prefix. The class has no state or methods, only static final strings grouped by
 * whether they answer a request or report an event.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.Constant;

public class IMCallback {
    //for status callback
    public static final String CALLBACK_LOGIN = "uexIMEx.cbLogin";
    public static final String CALLBACK_LOGOUT = "uexIMEx.cbLogout";
    public static final String CALLBACK_REMOVE_CONVERSATION = "uexIMEx.cbRemoveConversation";
    public static final String CALLBACK_SET_CONVERSATION_TO_TOP = "uexIMEx.cbSetConversationToTop";
    public static final String CALLBACK_GET_USER_INFO = "uexIMEx.cbGetUserInfo";
    public static final String CALLBACK_GET_GROUP_INFO = "uexIMEx.cbGetGroupInfo";
    public static final String CALLBACK_SEARCH_CONVERSATION_LIST = "uexIMEx.cbSearchConversationList";
    public static final String CALLBACK_HTTP_GET_FAVORITE_CONTACT_LIST = "uexIMEx.cbGetFavoriteContactList";
    public static final String CALLBACK_HTTP_GET_FAVORITE_GROUP_LIST = "uexIMEx.cbGetFavoriteGroupList";
    public static final String CALLBACK_HTTP_SEARCH_GROUP_LIST = "uexIMEx.cbSearchGroupList";

    public static final String CALLBACK_GET_MOMENT_NTF_MESSAGE_LIST = "uexIMEx.cbGetMomentNtfMessageList";
    public static final String CALLBACK_GET_MOMENT_NTF_UNREAD_COUNT = "uexIMEx.cbGetMomentNtfUnreadCount";

    //for listener callback
    public static final String CALLBACK_GET_RECENT_CONVERSATION_LIST = "uexIMEx.cbGetRecentConversationList";
    public static final String CALLBACK_ON_CONNECT_STATUS_CHANGED = "uexIMEx.onConnectStatusChanged";
    /**
     * These two values break the on prefix pattern: one is offLine and the other is a cb name.
     * They cannot be built from the constant name.
     */
    public static final String CALLBACK_ON_OFFLINE = "uexIMEx.offLine";
    public static final String CALLBACK_ON_OFFLINE_CONFLICT = "uexIMEx.cbloginConflictOfflineNotify";
    public static final String CALLBACK_ON_CONVERSATION_INFO_CHANGED = "uexIMEx.onConversationInfoChanged";
    public static final String CALLBACK_ON_UN_READ_MESSAGE_COUNT_CHANGED = "uexIMEx.onUnReadMessageCountChanged";
    public static final String CALLBACK_ON_USER_INFO_CHANGED = "uexIMEx.onUserInfoChanged";
    public static final String CALLBACK_ON_GROUP_INFO_CHANGED = "uexIMEx.onGroupInfoChanged";

    public static final String CALLBACK_ON_RECEIVE_MOMENT_NTF_MSG = "uexIMEx.onReceiveMomentNtfMsg";
    public static final String CALLBACK_ON_CLICK_LINK_MESSAGE = "uexIMEx.onClickLinkMessage";
    public static final String CALLBACK_ON_ENTER_USER_MOMENT = "uexIMEx.onEnterUserMoment";

    public static final String CALLBACK_HTTP_CREATE_CHAT_GROUP = "uexIMEx.cbCreateChatGroup";
    public static final String CALLBACK_HTTP_INVITE_TO_CHAT_GROUP = "uexIMEx.cbInviteToChatGroup";
}
