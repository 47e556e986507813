/*
 * Holds the plugin's shared constants as fields of one interface, so each field is implicitly
 * public, static and final and is read without an instance. The values fall into groups:
 * preference file and key names, JSON keys, database and column names, HTTP header and
 * content-type text, broadcast actions and extras, and small integer codes for states, message
 * kinds and types. Every field here is a compile-time constant, so Java copies its value into each
 * class that reads it, and after changing one, those classes must be recompiled. Several names
 * share one value, so code that compares by value cannot tell those uses apart.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

/**
 * 说明:常量
 */
public interface AppStoreConstant {
    /**
     * 应用商店的服务类型：0-单点，1-总部，2-集团，3-总部和集团
     */
    String STORE_HOST_TYPE_SINGLE = "0";
    /**
     * These host types are Strings, so they are compared with equals and not ==.
     */
    String STORE_HOST_TYPE_HEADQUARTERS = "1";
    String STORE_HOST_TYPE_GRID = "2";
    String STORE_HOST_TYPE_HEADQUARTERS_GRID = "3";
    /**
     * These service codes are ints numbered from 0, while the host types above put headquarters at
     * "1" and grid at "2", so parsing a host type does not give a service index.
     */
    int HEADQUARTERS_SERVICE = 0;
    int GRID_SERVICE = 1;
    /**
     * 灰度版本标记
     */
    String SP_FILE_IS_INSTALL_GRAY_RELEASE_APP = "isInstallGrayReleaseApp";
    String SP_FILE_UPGRADE_STRATEGY_ID = "upgradeStrategyId";
    String URL_EMM_APPIN = "appIn";
    String URL_EMM_STOREIN = "storeIn";
    /**
     * The braces are part of the value, so String.replace of this token in a/{strategyId}/b with
     * 42 gives a/42/b.
     */
    String URL_STRATEGY_ID_REPLESE = "{strategyId}";
    String CAN_DEL_TILE = "CAN_DEL_TILE";
    String CAN_DEL_SUB_WIDGET = "CAN_DEL_SUB_WIDGET";
    //启动activity 传递参数
    int INSTALL_APP_SRC_INSTALL = 0;
    int INSTALL_APP_SRC_ALL = 1;
    String INSTALL_APP_FROM_ALL_LIST = "installAppFromAllList";
    int GROUP_CLICK_STATUS_EXPAND = 1;
    int GROUP_CLICK_STATUS_COLLAPSE = 0;
    String VIEW_FRAME_CONFIG = "viewFrameConfig";
    String IS_SHOW_ALL_APPS_IN_MAIN = "IS_SHOW_ALL_APPS_IN_MAIN";
    String IS_SHOW_ALL_VIEWS_IN_WEB = "IS_SHOW_ALL_VIEWS_IN_WEB";
    /**
     * The value differs from the name: the stored key is SHOW_ALL_TILES_IN_HOME, and the next
     * line's value also lacks the IS_ prefix, so lookups by text must use the value.
     */
    String IS_SHOW_ALL_TILES_IN_MAIN = "SHOW_ALL_TILES_IN_HOME";
    String IS_SHOW_ALL_TILES_IN_ONE_PAGE = "SHOW_ALL_TILES_IN_ONE_PAGE";
    /**
     * Holds -1, the same number as RET_ERROR.
     */
    int TYPE_ERROR = -1;
    /**
     * 安装应用上报服务器
     */

    int WHAT_INSTALL_APP_REPORT = 2;
    //当前widget数据
    String CURRENT_WIGFET_DATA = "currentWidgetData";
    String FILED_NEW_APP = "new_app";
    String FILED_MAX_VER = "max_ver";

    /**
     * FILED_APP_VER further down holds the same text, app_ver, so both name one key, yet editing
     * one leaves the other unchanged.
     */
    String FILED_INSTALL_VER = "app_ver";
    String FILED_STATE = "state";
    String FILED_INSTALL_PATH = "install_path";
    String FILED_FILE_PATH = "file_path";
    String FILED_PACKAGENAME = "package_name";
    /**
     * 应用图标地址
     */
    String FILED_ICON_LOC = "icon_url";
    String NOTIFY_DOWNLOAD_STATUS_ACTION = "plugin_appstore_notify_download_status";
    String NOTIFY_DOWNLOAD_STATUS_APPID = "plugin_appstore_notify_download_status_appId";
    /**
     * 线程是哪个类型的消息
     */
    int WHAT_NOTIFY_DOWNLOAD_STATUS = 1;
    /**
     * 2 * 1000 is folded to the constant 2000.
     */
    int NOTIFY_DOWNLOAD_STATUS_TIME_OUT = 2 * 1000;
    /**
     * 应用卸载消息
     */
    int WHAT_PACKAGE_REMOVED = 0;
    /**
     * Holds 3000 as a long, unlike the int timeout above.
     */
    long DEALY_PACKAGE_REMOVED = 3 * 1000;
    //标识是否是租户应用（应用商城）
    String FILED_REMAIN_APP = "remain_app";
    /**
     * 应用商城和tile广场配置
     */
    String SP_FINE_NAME_TILE_VIEW_CONFIG = "pluginAppStoreTileViewConfig";
    /**
     * The new-app statuses run from 0 to 3 with no gaps.
     */
    int NEW_APP_STATUS_NOT_ON_HOME = 0;
    int NEW_APP_STATUS_ON_HOME_NEW = 1;
    int NEW_APP_STATUS_HAS_UPGRAD = 2;
    int NEW_APP_STATUS_INSATALLED = 3;
    /**
     * 未下载
     */
    int STATE_UNLOAD = 0;
    /**
     * 已下载
     */
    int STATE_DOWNLOADED = 1;
    /**
     * 下载中
     */
    int STATE_DOWNLOADING = 2;
    /**
     * 失败
     */
    int STATE_DOWNLOAD_FAIL = 3;
    /**
     * 已安装
     */
    int STATE_INSTALLED = 4;
    /**
     * Each string names a separate preferences file; the nice-app cache uses the text great_prefs,
     * which does not match its name.
     */
    String SP_APP_LIST_CACHE_PREFS = "appList_prefs";
    String SP_NEW_APP_CACHE_PREFS = "new_prefs";
    String SP_CATEGORY_APP_CACHE_PREFS = "category_prefs";
    String SP_RANK_APP_CACHE_PREFS = "rank_prefs";
    String SP_NICE_APP_CACHE_PREFS = "great_prefs";
    /**
     * 自动下载的网络
     */
    String AUTO_DOWNLOAD_NETWORK = "autoDownloadNetwork";
    /**
     * wifi 网络类型
     */
    String NETWORK_NAME_WIFI = "WIFI";
    /**
     * 2G 网络类型
     */
    String NETWORK_NAME_GPRS = "GPRS";
    /**
     * 3G 网络类型
     */
    String NETWORK_NAME_3G = "3G";
    /**
     * The network names are upper case, so a case-sensitive equals with "wifi" does not match
     * NETWORK_NAME_WIFI.
     */
    String NETWORK_NAME_4G = "4G";
    /**
     * Interface fields already carry these three modifiers implicitly, so this one behaves like
     * its neighbours.
     */
    public static final String KEY_X_MAS_APP_ID = "x-mas-app-id";

    //返回给web的状态值
    String APP_STATE_TO_WEB_INSTALL = "1";
    String APP_STATE_TO_WEB_UNINSTALL = "0";
    /**
     * 应用对象要传递的内容的值
     */
    String APP_BEAN_INTENT = "appBean";
    String APP_DOWNLOAD_SIZE = "downSize";
    String APP_DOWNLOAD_FILE_SIZE = "fileSize";
    String APP_DOWNLOAD_TIME = "time";
    String APP_DOWNLOAD_URL = "url";
    String APP_DOWNLOAD_FILE_PATH = "filePath";
    String APP_DOWNLOAD_PKG_TYPE = "pkgType";
    String APP_DOWNLOAD_DB_TABLE = "Downloader";
    String APP_DOWNLOAD_DB_NAME = "plugin_appstoremgr_downloader.db";
    /**
     * The two database versions are independent: 2 here and 4 for app data two lines below, so
     * raising one does not touch the other.
     */
    int APP_DOWNLOAD_DB_VERSION = 2;
    String APP_PLATFORM = "platform";
    String APP_PLATFORM_ANDROID = "android";
    int APP_DATA_DB_VERSION = 4;
    //启动参数的配置项
    String APP_INFOR_BUNDEL = "appInforBundel";
    /**
     * Shares the key text state with FILED_STATE.
     */
    String APP_STATE_TO_WEB = "state";
    String APP_SERVICE_INFO = "appServiceInfo";
    /**
     * 应用商城上的图片轮播的个数
     */
    int SHORT_IMG_TOTAL_COUNT = 4;
    /**
     * 点击发生回调
     */
    String ON_APP_CLICK_CB_TO_WEB = "ON_APP_CLICK_CB_TO_WEB";
    /**
     * 应用ongoging状态栏消息通知的数据通知类型
     */
    int TYPE_ACTION_APP_DOWNLOAD = 0;
    /**
     * The two notification action types are 0 for download and 1 for open.
     */
    int TYPE_ACTION_APP_OPEN = 1;

    /**
     * 返回码
     */
    int RET_OK = 0;
    int RET_ERROR = -1;

    /**
     * 平台版本
     */
    int PLATFORM_V3 = 3;
    /**
     * PLATFORM_VERSION below is set from PLATFORM_V4, so it equals 4, and because it is a
     * constant, a test of PLATFORM_VERSION == PLATFORM_V3 is false in every build until this line
     * changes.
     */
    int PLATFORM_V4 = 4;

    /**
     * 当前使用的平台版本
     */
    int PLATFORM_VERSION = PLATFORM_V4;


    /**
     * 网络类型
     */
    int NETWORK_TYPE_UNKNOWN = 0;
    /**
     * The names and numbers 0 through 15 match the network type codes of Android's
     * TelephonyManager.
     */
    int NETWORK_TYPE_GPRS = 1;
    int NETWORK_TYPE_EDGE = 2;
    int NETWORK_TYPE_UMTS = 3;
    int NETWORK_TYPE_CDMA = 4;
    int NETWORK_TYPE_EVDO_0 = 5;
    int NETWORK_TYPE_EVDO_A = 6;
    int NETWORK_TYPE_1xRTT = 7;
    int NETWORK_TYPE_HSDPA = 8;
    int NETWORK_TYPE_HSUPA = 9;
    int NETWORK_TYPE_HSPA = 10;
    int NETWORK_TYPE_IDEN = 11;
    int NETWORK_TYPE_EVDO_B = 12;
    int NETWORK_TYPE_LTE = 13;
    int NETWORK_TYPE_EHRPD = 14;
    int NETWORK_TYPE_HSPAP = 15;


    /**
     * json 格式相关
     */

    String ARRAY_STR_HEADER = "[";
    /**
     * Joined with CONNECTOR_EQUAL these build form text: a, =, 1, &, b, =, 2 gives a=1&b=2, and
     * HTTP_BODAY_FLAG, the ? character, separates such text from a URL path.
     */
    String CONNECTOR_AND = "&";
    String CONNECTOR_EQUAL = "=";

    /**
     * 网络请求超时时间
     */
    int HTTP_REQUEST_TIME_OUT = 30000;
    /**
     * 广播内容
     */

    String BROADCAST_ACTION_WIDGETUPDATE_EVENT = "org.sytavik.emm.widgetupdate.event.action";
    /**
     * 广播应答
     */

    String BROADCAST_ACTION_WIDGETUPDATE_EVENT_ACK = "org.sytavik.emm.widgetupdate.event.ack.action";
    /**
     * Extra keys for the widget update broadcast; the key text type is also held by FILED_APP_TYPE
     * and GET_APP_LIST_TYPE.
     */
    String BROADCAST_INTENT_KEY_TYPE = "type";
    String BROADCAST_INTENT_UPDATE_INFOR = "updateInfo";
    String BROADCAST_INTENT_UPDATE_APPID = "updateAppId";
    String BROADCAST_INTENT_UPDATE_IS_CHECK_APP_STATUS = "isCheckAppStatus";
    //type values
    String BROADCAST_TYPE_UPDATE_EVENT_DO_WITH_CONFIRM = "doUpdateWithConfirm";
    /**
     * 每个瓷片图标的宽度比例
     */
    float TILE_ITEM_ICON_SCALE_WIDTH = 0.7f;
    /**
     * 每个瓷片的高度基于屏幕的宽度的scale（占瓷片区域的比例）
     */
    float TILE_ITEM_ICON_SCALE_HEIGHT = 0.56f;
    /**
     * 每个瓷片的名字设置的高度基于屏幕的比例
     */
    float TILE_ITEM_NAME_SCALE = 0.2f;
    /**
     * 每个瓷片里面的顶部间距比例
     */
    float TILE_ITEM_TOP_PADDING_SCALE = 0.12f;
    /**
     * 可以滚动时每个瓷片里面的顶部间距比例
     */
    float TILE_ITEM_TOP_PADDING_SCALE_SCROLL = 0.16f;
    /**
     * 浏览发布页的瓷片的顶部间距（距离titile bar 的高度）
     */
    float TILE_ADD_TOP_PADDING_SCALE = 0.10f;
    /**
     * 可以滚动时浏览发布页的瓷片的顶部间距
     */
    float TILE_ADD_TOP_PADDING_SCALE_SCROLL = 0.06f;
    /**
     * 每个瓷片的icon的顶部与名字的间距
     */
    float TILE_ICON_NAME_TOP_PADDING_SCALE = 0.08f;
    /**
     * 每个瓷片到瓷片区域的底部的距离
     */
    float TILE_ITEM_BOTTOM_PADDING_SCALE = 0.04f;
    /**
     * 每个瓷片的列数
     */
    int TILE_COL_NUM = 3;
    /**
     * 可以滚动的瓷片占屏幕的比例
     */
    float TILE_PAGE_INDICAROR_SCALE = 0.15f;
    /**
     * 可以滚动的瓷片的行数 现在是支持4行  4*3
     */
    int TILE_LINE_NUM = 4;
    /**
     * 瓷片的高度
     */
    String SP_KEY_TILE_HEIGHT = "pluginAppStoreTileHeight";
    /**
     * 瓷片的宽度
     */
    String SP_KEY_TILE_WIDTH = "pluginAppStoreTileWidth";
    String IS_HOME_PAGE = "IS_HOME_PAGE";
    String IS_SHOW_ADD_APP_ICON = "IS_SHOW_ADD_APP_ICON";
    String IS_SHOW_ADD_TILE_ICON = "IS_SHOW_ADD_TILE_ICON";
    String IS_SHOW_CLASSIFICATION_APP_LIST = "IS_SHOW_CLASSIFICATION_APP_LIST";
    String IS_SHOW_MCM_DOCUMENT = "IS_SHOW_MCM_DOCUMENT";
    String IS_SHOW_DISCUSS = "IS_SHOW_DISCUSS";
    String IS_SHOW_AD_VIEW = "IS_SHOW_AD_VIEW";
    String IS_ADD_APP_ICON_FIRST = "IS_ADD_APP_ICON_FIRST";
    String IS_ADD_TILE_ICON_FIRST = "IS_ADD_TILE_ICON_FIRST";

    /**
     * url相关配置
     */
    String HTTP_SCHEME = "http://";
    String HTTPS_SCHEME = "https://";
    String HTTP_BODAY_FLAG = "?";
    String METHOD_GET = "GET";
    String METHOD_POST = "POST";
    String HTTP_CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    /**
     * Only the JSON content type carries a charset parameter; the form and octet-stream types are
     * bare.
     */
    String HTTP_CONTENT_TYPE_JSON = "application/json;charset=utf-8";
    String HTTP_CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
    String HTTP_CONTENT_TYPE = "Content-Type";
    String CHARSET_UTF8 = "utf-8";
    /**
     * The Cookie2 and Set-Cookie2 header names are kept alongside the plain cookie headers, as
     * separate strings.
     */
    String SET_COOKIE2 = "Set-Cookie2";
    String SET_COOKIE = "Set-Cookie";
    String COOKIE = "Cookie";
    String COOKIE2 = "Cookie2";
    /**
     * Among these start-up keys, pkgType is also APP_DOWNLOAD_PKG_TYPE and version is also
     * JK_VERSION and JK_TILE_VERSION.
     */
    String EMM_START_UP_STRATEGY_ID = "strategyId";
    String EMM_START_UP_WIDGET_STATUS = "widgetStatus";
    String EMM_START_UP_CLOSE_HINTS = "closeHints";
    String EMM_START_UP_NEW_APP_URL = "newAppUrl";
    String EMM_START_UP_UPDATE_HINTS = "updateHints";
    String EMM_START_UP_NEW_VER = "version";
    String EMM_START_UP_PKG_TYPE = "pkgType";
    String EMM_START_UP_NEED_CONFIRM = "needConfirm";
    String EMM_START_UP_FORCE_UPDATE = "forceUpdate";
    String SP_APP_KEY_SOFT_VER = "softTokenVersion";
    String INVALID_MAC = "020000000000";
    String SP_KEY_APP_ID = "appid";
    String JK_APP_ID = "appId";
    /**
     * The prefix ends in an underscore, so appending x gives accessToken_x, which differs from the
     * plain accessToken key on the next line.
     */
    String SP_ACCESS_TOKEN_KEY_HEADER = "accessToken_";
    String SP_ACCESS_TOKEN = "accessToken";
    /**
     * Result texts are fail, ok and parm_error.
     */
    String ERROR_MSG_ERROR = "fail";
    String ERROR_MSG_OK = "ok";
    String ERROR_MSG_PARM_ERROR = "parm_error";
    /**
     * request json 请求参数里面的关键字
     */
    String HTTP_REQUEST_JSON_OBJ = "jsonObj";

    String INSTALL_APP_LIST = "installAppList";

    /**
     * 瓷片相关的数据库字段
     * tile_id, tile_name, tile_icon, tile_link_url, tile_add_home_page, tile_version, isOmmApp, tile_app_name, tile_app_id, startPage, defaultTab
     */

    String FILED_ID = "_id";
    String FILED_TILE_ID = "tile_id";
    String FILED_TILE_NAME = "tile_name";
    String FILED_APP_NAME = "app_name";
    String FILED_TILE_APP_NAME = "tile_app_name";
    String FILED_TILE_APP_ID = "tile_app_id";
    /**
     * Unlike the snake_case columns around it, this one is camelCase appId, the same text as
     * JK_APP_ID.
     */
    String FILED_APP_ID = "appId";
    String FILED_APP_KEY = "app_key";
    String FILED_TILE_ICON = "tile_icon";
    String FILED_TILE_LINK_URL = "tile_link_url";
    String FILED_TILE_START_PAGE = "tile_start_page";
    String FILED_TILE_DEFAULT_TAB = "defaultTab";
    String FILED_TILE_ADD_HOME_APGE = "tile_add_home_page";
    String FILED_TILE_VERSION = "tile_version";
    String FILED_IS_OMM_APP = "isOmmApp";
    /**
     * A one-letter string, compared as text and not parsed as a boolean.
     */
    String IS_WANT_TILE_VALUE = "F";
    String IS_WANT_TILE = "isWantTile";
    String FILED_TILE_JSON_STR = "tile_json_str";
    /**
     * 数据库表
     */
    String DB_NAME = "gdydappmarket.db";
    String TABLE_APP_LIST = "app_list";
    String TABLE_MY_APPS = "t_apps";
    String TABLE_APP_TILE_LIST = "app_tile_list";
    String TABLE_UPDATE_INFO = "update_info";
    /**
     * shared_pref
     */
    String MAIN_PREFS = "main_prefs";
    String DOWNLOAD_PROCESS_FILE = "down_prefs";
    String PAUSE_PROCESS_FILE = "pause_prefs";
    String SP_APP = "app";
    String KEY_USER = "appcan_param";
    String KEY_USERNAME = "username";
    String KEY_PASSWORD = "password";
    String KEY_CHANNEL = "channel";
    String WIDGET_DATA_SAVE_PATH_DEAL = "wgt://";
    String WIDGET_SAVE_PATH_DEAL = "wgts://";
    String WIDGET_DATA_PARENT_PATH = "apps";
    String KEY_VERIFYAPP = "appverify";
    String KEY_VERIFYAPP_V3 = "varifyApp";
    String NOT_SET_STR = "not_set";
    String SP_KEY_TILE_HEIGHT_SCROLL = "pluginAppStoreTileHeightScroll";
    /**
     * These texts equal Boolean.toString of true and false and the text String.valueOf gives for a
     * null Object.
     */
    String TRUE_STR = "true";
    String FALSE_STR = "false";
    String NULL_STR = "null";

    String SP_OPEN_SUB_APP_INFO = "open_sub_app_info";

    String CERT_PATH = "file:///android_asset/widget/wgtRes/clientCertificate.p12";
    String EMAIL_APP_PACKAGE = "com.fsck.zywxMailk9";

    /***
     * MCM 服务业务
     */
    String JK_MCM_INFO = "info";
    String JK_MCM_DATA = "data";
    /**
     * Appending 1 to this head gives shortImg1, equal to JK_SHORT_IMG1, and the four shortImg keys
     * match SHORT_IMG_TOTAL_COUNT of 4.
     */
    String JK_SHORT_IMG_HEAD = "shortImg";
    String JK_MCM_TITLE = "title";
    String JK_MCM_STATUS = "status";
    String JK_MCM_PROGRAMA_NAME = "programaName";

    /***
     * 应用商店
     */
    String GRID_ID = "token";
    String SEARCH_APP_LIST = "searchAppList";
    String RANKING_APP_LIST = "rankAppList";
    String GREAT_APP_LIST = "greatAppList";
    /**
     * appList is also JK_APP_LIST, and appTypeList two lines down is also JK_CATEGORY_LIST.
     */
    String NEW_APP_LIST = "appList";

    String SERVICE_TYPE = "serviceType";
    String CATEGORY_APP_LIST = "appTypeList";
    String CATEGORY_LIST = "appType";
    /**
     * 应答时候的key
     */
    String CATEGORY_NAME = "categoryName";
    /**
     * 数据库表是对应
     */
    String FILED_APP_VER = "app_ver";
    /**
     * The column and JSON names differ for the same field, for example app_size here against
     * pkgSize in JK_APP_SIZE, so mapping between them goes through these constants.
     */
    String FILED_APP_SIZE = "app_size";
    String FILED_TENANT_ACCOUNT = "tenantAccount";
    String FILED_DEFAULT_APP = "default_app";
    String FILED_APP_TYPE = "type";
    String FILED_MAIN_APP = "mainApp";
    String FILED_STORE_ID = "store_id";
    String FILED_DOWNLOAD_URL = "download_url";
    String FILED_WGT_APPID = "wgtAppId";
    String FILED_CERTIFICATES_PATH = "certificates_path";
    String FILED_CERTIFICATES_PWD = "certificates_pwd";
    String FILED_CERTIFICATES_URL = "certificates_url";
    /**
     * DEF_TENANT_ACCOUNT, DEF_USER_NAME and DEF_DOMAIN_NAME all hold undefined_null, while
     * DEF_MAIN_APP_ID holds undefined.
     */
    String DEF_TENANT_ACCOUNT = "undefined_null";
    String DEF_MAIN_APP_ID = "undefined";

    /**
     * 获取列表的方式
     */
    int GET_APP_LIST = 0;
    int GET_CATEGORY_LIST = 1;
    String GET_APP_LIST_KEY = "key";
    String GET_APP_LIST_TYPE = "type";
    String SP_FILE_GRID_LIST = "gridlist";
    String SP_KEY_GRID_IP = "currentGridIP";
    String FILED_USER_NAME = "loginName";
    String FILED_DOMAIN_NAME = "domainName";
    String DEF_USER_NAME = "undefined_null";
    String DEF_DOMAIN_NAME = "undefined_null";
    /**
     * The page sizes are the texts "10" and "20", so they must be parsed before any arithmetic.
     */
    String PAGE_SIZE = "10";
    String RANKINGPAGE_SIZE = "20";

    /**
     * Appending this float to q= gives q=1.0, since Float.toString(1.0f) is 1.0, the top weight an
     * HTTP Accept-Language entry can carry.
     */
    float HTTP_HEARD_ACCEPT_LANGUAGE_WEIGHT_VALUE = 1.0f;
    String HTTP_HEARD_ACCEPT_LANGUAGE_WEIGHT = "q=";
    String HTTP_HEARD_ACCEPT = "Accept";
    String HTTP_HEARD_ACCEPT_LANGUAGE = "Accept-Language";
    String HTTP_HEARD_ACCEPT_VALUE = "*/*";

    String JV_TYPE_WEB = "Web";
    String JV_TYPE_NATIVE = "Native";
    String JV_TYPE_APPCAN_NATIVE = "AppCanNative";
    String JV_TYPE_APPCAN_WIDGET = "AppCanWgt";
    /**
     * The TYPE_ codes run 0 for ad, 1 for web and 2 for native, declared out of numeric order, and
     * 3 and 4 follow further down.
     */
    int TYPE_AD = 0;
    int TYPE_NATIVE = 2;
    int TYPE_WEB = 1;

    String JV_PACKAGE_NAME = "packageName";
    String JV_CUR_VERSION = "curVersion";
    String JK_DATA = "data";
    /**
     * The two upgrade package types are the texts upgrade and patch.
     */
    String UPGRADE_PKG_TYPE_FULL = "upgrade";
    String UPGRADE_PKG_TYPE_PATCH = "patch";
    String JK_INSTALL_VERSION = "installVersion";
    String SP_FIRST_GET_INSTALL_APP_LIST = "firstGetInstallAppList";


    String JK_ACCESSTOKEN = "accessToken";
    String JK_SOFT_TOKEN = "softToken";
    String JK_IS_WANT_TILE = "iswantTiles";
    String JK_JWT_TOKEN = "jwtToken";
    String JK_JWT_KEY = "jwtKey";

    String JK_ID = "id";
    String JK_NAME = "name";
    String JK_TYPE = "appCategory";
    String JK_ANDROID_PKG_NAME = "pkgName";
    String JK_DOWNLOAD_URL = "pkgUrl";
    String JK_INDEX_ID = "indexId";
    String JK_TENANT_ACCOUNT = "tenantAccount";
    String JK_MAIN_APP = "mainApp";
    String JK_USER_ID = "userId";
    String JK_USER_NAME = "userName";
    String JK_STATUS = "status";
    String JK_INFO = "info";
    String JK_APP_LIST = "appList";
    String JK_LOGIN_NAME = "loginName";
    String JK_DOMAIN_NAME = "domainName";
    /**
     * The tile keys use the short JSON names tilesname, icon and tabUrl, and version is shared
     * with JK_VERSION.
     */
    String JK_TILE_NAME = "tilesname";
    String JK_TILE_VERSION = "version";
    String JK_TILE_ICON = "icon";
    String JK_TILE_LINK_URL = "tabUrl";
    String JK_TILE_START_PAGE = "startPage";
    String JK_TILE_DEFAULT_TAB = "defaultTab";
    String JK_TILE_APP_ID = "appId";
    String JK_TILE_LIST = "tileList";
    String JK_UPDATETIME = "updateTime";
    String JK_DOWNLOADNUM = "downloadCnt";
    String JK_OPID = "opId";
    String JK_APP_LIST_VIEW_FRAME = "appListViewFrame";
    /**
     * The view frame keys x, y, width, height and scale are plain words that any JSON object using
     * them shares.
     */
    String JK_APP_LIST_VIEW_X = "x";
    String JK_APP_LIST_VIEW_Y = "y";
    String JK_APP_LIST_VIEW_WIDTH = "width";
    String JK_APP_LIST_VIEW_HEGHT = "height";
    String JK_APP_LIST_VIEW_SCALE = "scale";
    String JK_ACTION = "action";
    String JK_ACTION_DOWN = "down";
    String JK_ACTION_UP = "up";
    /**
     * There are three advertising image keys, against four screenshot keys.
     */
    String JK_ADV_IMG1 = "image1Url";
    String JK_ADV_IMG2 = "image2Url";
    String JK_ADV_IMG3 = "image3Url";
    String JK_ADV_IMG_LINK = "imageAdsLink";
    String JK_ADV_IMG_URL = "imageUrl";
    String JK_AD_LIST = "advList";
    String JK_APP_CATEGORY = "appType";
    String JK_APP_DETAIL = "appDetail";
    String JK_APP_EVALUTE_CREATED_TIME = "createdTime";
    String JK_APP_EVALUTE_CREATOR = "username";
    String JK_APP_EVALUTE_INFO = "evaluteInfo";
    String JK_APP_KEY = "appKey";
    String JK_APP_SIZE = "pkgSize";
    String JK_APP_TYPE_NAME = "appCategoryName";
    String JK_CATEGORY_LIST = "appTypeList";
    String JK_COME_FROM = "comeFrom";
    String JK_COME_FROM_CLIENT = "client";
    String JK_CREATOR = "creator";
    String JK_DEFAULT_LIST = "defaultList";
    String JK_DISCRIPTION = "description";
    String JK_ERROE_MSG = "msg";
    String JK_EVALUTA_LIST = "evaluteList";
    String JK_ICON_LOC = "iconLoc";
    String JK_IS_OMM_APP = "isOmmApp";
    String JK_KEY_WORDS = "keyWords";
    String JK_MAX_VERSION = "maxVersion";
    String JK_OK_DATA = "data";
    String JK_PAGE_SIZE = "pageSize";
    String JK_REMAIN_LIST = "remainList";
    String JK_SHORT_IMG1 = "shortImg1";
    String JK_SHORT_IMG2 = "shortImg2";
    String JK_SHORT_IMG3 = "shortImg3";
    String JK_SHORT_IMG4 = "shortImg4";
    String JK_STAR_LEVEL = "starLevel";
    String JK_SUB_APP_ID = "subAppId";
    String JK_SUB_APP_IDS = "subAppIds";
    String JK_VERSION = "version";
    /**
     * Held as the int 2, while the preference key that stores a soft-token version is
     * SP_APP_KEY_SOFT_VER.
     */
    int CURRENT_SOFTTOKEN_VERSION = 2;
    String IS_AUTO_DOWNLOAD_APP = "isAutoDownloadApp";
    String JK_RET = "ret";

    /**
     * These continue the TYPE_ codes with 3 for widget and 4 for native.
     */
    int TYPE_APPCAN_NATIVE = 4;
    int TYPE_APPCAN_WIDGET = 3;
    String CONFIG = "config.xml";


    /**
     * Status texts with leading zeros; compared as strings, 000 and 001 stay distinct, while
     * Integer.parseInt would turn them into 0 and 1.
     */
    String WIDGET_CLOSE_STATUS = "000";
    String WIDGET_OPEN_STATUS = "001";
    /**
     * The load callback codes run from 0 to 6 across this block with no repeats.
     */
    int CB_LOAD_WIDGET_DOWN_FAIL = 0;
    int CB_LOAD_WIDGET_DOWN_SUCCESS = 1;
    int CB_LOAD_WIDGET_UPGRADE_SUCCESS = 2;
    /**
     * 曾经使用过的
     */
    int CB_LOAD_WIDGET_USE_FREQUENTLY = 3;
    /**
     * 未安装应用
     */
    int CB_LOAD_WIDGET_NOT_INSTALL_APP = 4;
    int CB_LOAD_WIDGET_UNZIP_BEGIN = 5;
    int CB_LOAD_WIDGET_UNZIP_SUCCESS = 6;

    /**
     * The two intervals are 800 and 300; their units are not stated here.
     */
    int CB_LOAD_PROGRESS_INTERVAL = 800;

    int LOAD_WIDGET_INTERVAL = 300;

    /**
     * 状态码
     */
    int CHECK_UPDATE_UNINSTALL = 0;// 未安装
    int CHECK_UPDATE_NO_NEW_VER = 1;// 安装并不需要更新
    int CHECK_UPDATE_NEW_VER = 2;// 安装并需要更新
}
