/*
 * Collects the JSON key strings and a few integer codes the plugin uses to read call parameters,
 * read server and push configuration, and build result objects. All members are static final and
 * independent. The only link between them is that several distinct constants carry the same
 * string, which makes them name the same JSON field.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.Constant;

public class JSConstants {

    // Connection STATUS
    public static final int CONNECTION_STATUS_FORCE_OFFLINE = 2;

    // params key
    public static final String JSON_KEY_APPKEY = "appkey";
    /**
     * The string values, with their exact case, are the field names. The trailing comments only
     * describe those fields.
     */
    public static final String JK_IMID = "imId";// IMMessage Params
    public static final String JK_IMPWD = "imPassword";// IMMessage Password
    public static final String JK_IMTOKEN = "imToken";// IMToken
    public static final String JSON_KEY_RCE_ERROR_CODE = "errorCode";// rce log error code
    public static final String JSON_KEY_RCE_ERROR_MSG = "errorMsg";// rce error log message
    public static final String JSON_KEY_IM_ROBOT_IDS = "imCustomRobotIds";//机器人id列表

    public static final String JK_GROUP_ID = "groupId";//群组Id
    public static final String JK_DESCRIPTION = "groupDesc";//群简介
    public static final String JK_GROUP_TYPE = "groupType";//群组类型
    public static final String JK_MEMBER_IDS = "memberIds";//成员列表
    /**
     * JK_USER_ID, JSON_KEY_USER_ID and JSON_KEY_INFO_USER_ID all hold userId, so they address one
     * field. Editing one of them alone makes it refer to a different field than the other two.
     */
    public static final String JK_USER_ID="userId";//用户id
    public static final String JK_IS_CACHE_LOGIN = "isCacheLogin";//是否是从缓存中登陆
    public static final String JK_DEPARTMENT_ID = "departmentId";
    public static final String JK_PAGE_SIZE = "pageSize";//页大小
    public static final String JK_PAGE_NUM = "pageNum";//第几页
    public static final String JK_GROUPNAME = "groupName";//群名
    public static final String JK_IM_DOMAIN_NAME = "imDomainName";//工厂appId
    /**
     * Same string as JSON_KEY_SEARCH_CONVERSATION_KEYWORD further down, so the group search and
     * the conversation search share the field name keyword.
     */
    public static final String JK_GROUP_KEYWORD = "keyword";//群名关键字
    public static final String JK_GROUP_ORIGIN_TYPE = "groupOriginType";

    // json value for result
    public static final String JSON_KEY_RESULT = "result";
    public static final String JSON_KEY_ERROR_MESSAGE = "errorMessage";
    public static final String JSON_KEY_STATUS = "status";
    public static final int STATUS_OK = 0;
    public static final int STATUS_NORMAL_FAIL = 1;
    public static final String JSON_KEY_DETAIL_DATA = "detailData";
    public static final String JSON_KEY_DATA_LIST = "dataList";

    //基础参数的配置key
    public static final String JSON_KEY_APP_SERVER = "appServer";//应用服务器(导航服务器)（必填）
    public static final String JSON_KEY_IM_HTTP_SERVER_BASE_URL = "imHttpServerBaseUrl";//IM Server(IM服务器)（必填）
    public static final String JSON_KEY_MEDIA_SERVER = "mediaServer";//File Server（会话）(文件服务器)（必填）
    public static final String JSON_KEY_NAVI_SERVER = "naviServer";//Nav Server(导航服务器)（必填）
    public static final String JSON_KEY_STATIC_FILE_SERVER = "staticFileServer";//File Server（用户，群组头像）（必填）

    //第三方推送配置的key
    public static final String JSON_KEY_THIRD_PARTY_CONFIG = "thirdPartyConfig";//第三方通知的配置信息
    public static final String JSON_KEY_IS_HUAWEI_PUSH_ENABLE = "isHuaWeiPushEnable";//华为是否使用
    public static final String JSON_KEY_IS_VIVO_PUSH_ENABLE = "isVivoPushEnable";//Vivo推送是否开启
    public static final String JSON_KEY_PUSH_MEIZU_APPID = "pushMeizuAppId";//魅族 推送配置的appId
    public static final String JSON_KEY_PUSH_MEIZU_APPKEY = "pushMeizuAppKey";//魅族 推送配置的appKey
    public static final String JSON_KEY_PUSH_MI_APPID = "pushMiAppId";//小米 推送配置的appId
    public static final String JSON_KEY_PUSH_MI_APPKEY = "pushMiAppKey";//小米 推送配置的appKey
    public static final String JSON_KEY_PUSH_OPPO_APPID = "pushOppoAppId";//OPPO推送配置的appId
    public static final String JSON_KEY_PUSH_OPPO_APPKEY = "pushOppoAppKey";//OPPO 推送配置的appKey

    //返回参数的key
    public static final String JSON_KEY_USER_ID = "userId";
    public static final String JSON_KEY_USER_NAME = "userName";
    public static final String JSON_KEY_USER_PORTRAIT = "userPortraitUrl";
    public static final String JSON_KEY_USER_ALIAS = "userAlias";
    public static final String JSON_KEY_USER_IS_FAVORITE = "isFavorite";
    /**
     * Same string as JSON_KEY_MESSAGE_TARGET_ID and JSON_KEY_RECENT_CONVERSATION_TARGET_ID, so
     * user, message and conversation results all use the field targetId.
     */
    public static final String JSON_KEY_TARGET_ID = "targetId";

    //消息相关参数key
    public static final String JSON_KEY_MESSAGE_UNREAD_COUNT = "unreadCount";//未读消息数量
    public static final String JSON_KEY_MESSAGE_ID = "messageId";//收到消息的id
    public static final String JSON_KEY_MESSAGE_CONVERSATION_TYPE = "conversationType";//会话类型
    public static final String JSON_KEY_MESSAGE_OBJECT_NAME = "objectName";//消息类型
    public static final String JSON_KEY_MESSAGE_TARGET_ID = "targetId";//目标id
    public static final String JSON_KEY_MESSAGE_SENDER_USER_ID = "senderUserId";//发送者的id
    public static final String JSON_KEY_MESSAGE_SENT_TIME = "sentTime";//发送消息的时间

    //消息结构体的key
    public static final String JSON_KEY_MESSAGE_CONTNET = "content";
    public static final String JSON_KEY_MESSAGE_LIST = "messageList";

    /**
     * These two duplicate the values of JSON_KEY_RECENT_CONVERSATION_TYPE and
     * JSON_KEY_RECENT_CONVERSATION_TITLE. JSON_KEY_MESSAGE_CONVERSATION_TYPE also holds
     * conversationType.
     */
    public static final String JSON_KEY_CONVERSATION_TYPE = "conversationType";
    public static final String JSON_KEY_CONVERSATION_TITLE = "conversationTitle";

    public static final String JSON_KEY_RECENT_CONVERSATION_TYPE = "conversationType";
    public static final String JSON_KEY_RECENT_CONVERSATION_TITLE = "conversationTitle";
    public static final String JSON_KEY_RECENT_CONVERSATION_TARGET_ID = "targetId";
    public static final String JSON_KEY_RECENT_CONVERSATION_SENDER_USERID = "senderUserId";
    public static final String JSON_KEY_RECENT_CONVERSATION_SENDER_USERNAME = "senderUserName";
    public static final String JSON_KEY_RECENT_CONVERSATION_SENT_TIME = "sentTime";
    public static final String JSON_KEY_RECENT_CONVERSATION_RECEIVED_TIME = "receivedTime";
    public static final String JSON_KEY_RECENT_CONVERSATION_LATEST_MESSAGE = "latestMessage";
    public static final String JSON_KEY_RECENT_CONVERSATION_UNREAD_MESSAGE_COUNT = "unreadMessageCount";// 未读消息
    public static final String JSON_KEY_RECENT_CONVERSATION_PORTRAIT_URL = "conversationPortraitUrl";
    public static final String JSON_KEY_RECENT_CONVERSATION_DRAFT = "conversationDraft";
    public static final String JSON_KEY_RECENT_CONVERSATION_IS_NEED_NOTIFY = "isNeedNotify";
    public static final String JSON_KEY_RECENT_CONVERSATION_IS_TOP = "isTop";
    public static final String JSON_KEY_RECENT_CONVERSATION_GROUP_TYPE = "groupType";
    public static final String JSON_KEY_RECENT_CONVERSATION_CHANGET_YPE = "changeType";
    /**
     * The value is mentionedCount, so the JSON field carries that name and not the longer wording
     * of the constant.
     */
    public static final String JSON_KEY_RECENT_CONVERSATION_UNREAD_MENTIONED_COUNT = "mentionedCount";

    //多语言显示相关参数的配置
    public static final String JSON_KEY_CONFIG_NOTIFICATION_PLACEHOLDER = "notificationPlaceholder";
    public static final String JSON_KEY_CONFIG_NOTIFICATION_TYPE = "type";
    public static final String JSON_KEY_CONFIG_IS_CONTENT_HIDDEN = "isContentHidden";

    // keys for provider_user_info
    public static final String JSON_KEY_INFO_GROUP_ID = "groupId";
    public static final String JSON_KEY_INFO_USER_ID = "userId";
    public static final String JSON_KEY_INFO_GROUP_NAME = "groupName";
    public static final String JSON_KEY_INFO_USER_NAME = "userName";
    public static final String JSON_KEY_INFO_PORTRAIT_URL = "portraitUrl";

    // groupInfo
    public static final String JSON_KEY_GROUP_IS_FAVORITE = "isFavorite";

    public static final String JSON_KEY_PROVIDER_TYPE = "providerType";

    //for search json key
    public static final String JSON_KEY_SEARCH_CONVERSATION_KEYWORD = "keyword";

    //朋友圈通知消息参数
    public static final String JSON_KEY_UNREAD_COUNT_NEW_MSG_COUNT = "newMsgCount";
}
