/*
 * Bridges JavaScript calls from a web page to an instant-messaging action object and sends the
 * results back as JavaScript callbacks. Each public method reads a JSON string from params[0] and
 * checks the required fields. Bad input is reported through errorCallback, and valid input is
 * handed to mACIMAction, with some methods also returning a JSON result at once. Results that
 * arrive later come through the two observers built in the constructor, or through a
 * MyACIMGeneralCallback made for each call. These wrap them in guarded "if(fn){fn(json);}" scripts
 * run in the root window or the current view. When login is given an emmAccessToken,
 * setServerConfig must have run first, because login reads the EMM app id from the config that
 * setServerConfig stores.
 */
package org.sytavik.wbpalmstar.plugin.ueximex;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.NotificationConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.ueximex.Constant.JSConstants;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.CustomActionHandler;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.IMActionACImpl;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMConversationObserver;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMLoginStatusObserver;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.MyACIMGeneralCallback;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.ConversationVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.IMLoginInfoVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.IMServerConfigVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.rce.RCEServerConfigVO;
import org.sytavik.wbpalmstar.plugin.ueximex.util.ACEngineUtils;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;
import org.sytavik.wbpalmstar.plugin.ueximex.util.SharedPrefUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * Plugin object whose public methods take a String[] of arguments from the page and answer through
 * named uexIMEx JavaScript functions.
 */
public class EUExIMEx extends EUExBase {

    private static final String TAG = "EUExIMEx";

    /**
     * Receives conversation, user, group and moment events, including results of list, search,
     * remove and set-to-top calls, and forwards each to its uexIMEx JavaScript function.
     */
    private ACIMConversationObserver mIMConversationObserver;
    /**
     * Receives login, logout and connection-state events; it is passed to both login and logout.
     */
    private ACIMLoginStatusObserver mIMLoginObserver;
    /**
     * Widget data for the hosting view; supplies the default EMM app id and key and the index URL
     * checked in handleAbsPathAtLast.
     */
    private WWidgetData mWidgetData;
    /**
     * Action object from IMActionACImpl.getInstance() that every plugin method delegates to.
     */
    private IMActionACImpl mACIMAction;

    /**
     * Set only by setServerConfig and read by loginMsg for the EMM app id, so it stays null until
     * setServerConfig has parsed its arguments.
     */
    private IMServerConfigVO mImServerConfigVO;//EMM相关参数

    /**
     * Builds both observers during construction, so they exist before any plugin method can pass
     * them on.
     */
    public EUExIMEx(Context context, EBrowserView inParent) {
        super(context, inParent);
        mWidgetData = IMUtility.getWidgetData(inParent);
        mACIMAction = IMActionACImpl.getInstance();
        initIMListener();
    }

    /**
     * The four activity lifecycle hooks only write a log line and keep no state.
     */
    public static void onActivityCreate(Context context){
        LogUtils.i(TAG, "onActivityCreate");
    }

    public static void onActivityResume(Context context){
        LogUtils.i(TAG, "onActivityResume");
    }

    public static void onActivityStop(Context context){
        LogUtils.i(TAG, "onActivityStop");
    }

    public static void onActivityDestroy(Context context){
        LogUtils.i(TAG, "onActivityDestroy");
    }

    /**
     * Returning false reports that nothing was cleaned up; the observers and config stay in place.
     */
    @Override
    protected boolean clean() {
        return false;
    }

    /**
     * Maps success to {"result":0,"status":0} and failure to {"result":1,"status":1}; "{}" is only
     * a fallback if building the JSON throws.
     */
    private String generateJsonResult(boolean success){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", success?0:1);
            jsonObject.put("status", success?0:1);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * Sends the 0/1 result object from generateJsonResult to the named function in the root
     * window.
     */
    private void jsCallbackJsonResult(String jsonCallback, boolean success){
        jsRootCallbackJsonObject(jsonCallback,generateJsonResult(success));
    }

    /**
     * Sends the raw JSON text unchanged, so the caller must pass a valid JavaScript object
     * literal.
     */
    private void jsCallbackJson(String jsonCallback, String json){
        // callback use root method
        jsRootCallbackJsonObject(jsonCallback,json);
    }

    /**
     * Unlike the JSON variants, wraps the value in single quotes so the function receives a string
     * argument, for example fn('') for an empty value.
     */
    private void jsCallbackString(String jsonCallback, String str){
        String js = "javascript:" + "if("+jsonCallback+"){" + jsonCallback + "('" + str + "');}";
        evaluateRootWindowScript(js);
    }

    /**
     * The if(fn) guard keeps the script from throwing when the page has not defined the callback
     * function.
     */
    private void jsRootCallbackJsonObject(String jsonCallback, String json){
        //多个webview，root回调方法只在index页面的webview调起
        String js = "javascript:" + "if("+jsonCallback+"){" + jsonCallback + "("
                + json + ");}";
        evaluateRootWindowScript(js);
    }

    /**
     * Targets mBrwView, the view this plugin is bound to, rather than the root window; the moment
     * notification results use this path.
     */
    private void jsCurrentCallbackJsonObject(String jsonCallback, String json){
        //当前类型回调结果根据webview动态变化
        String js = "javascript:" + "if("+jsonCallback+"){" + jsonCallback + "("
                + json + ");}";
        callbackToJs(mBrwView, js);
    }

    /**
     * Runs the script in the window named "root" at index 0, so root callbacks reach the index
     * page whatever view made the call.
     */
    private void evaluateRootWindowScript(String js) {
        evaluateScript("root", 0, js);
    }



    /**
     * Each callback below logs and forwards its string to a fixed uexIMEx function; most go to the
     * root window.
     */
    private void initIMListener() {
        mIMLoginObserver = new ACIMLoginStatusObserver() {

            @Override
            public void onLoginCallback(String str) {
                LogUtils.o("  onLoginCallback : " + str);
                // The login result string from the action layer is passed to cbLogin unchanged as
                // a JSON object.
                jsCallbackJson("uexIMEx.cbLogin", str);
            }

            @Override
            public void onLogoutCallback() {
                LogUtils.i(TAG, "callback->onLogoutCallback->js = uexIMEx.cbLogout");
                // Logout always reports success with result 0 and status 0.
                jsCallbackJsonResult("uexIMEx.cbLogout", true);
            }

            @Override
            public void onDisconnected() {
                LogUtils.i(TAG, "callback->onServiceConnected->onDisconnected");
                // Calls offLine with an empty string argument.
                jsCallbackString("uexIMEx.offLine", "");
            }

            @Override
            public void onConflictOffline() {
                LogUtils.i(TAG, "callback->onServiceConnected->onConflictOffline ");
                // A conflict sends two callbacks in order: a text notice, then
                // onConnectStatusChanged with status 1.
                jsCallbackString("uexIMEx.cbloginConflictOfflineNotify", "用户在其他地方登录，你已下线！！！");
                JSONObject jsonObject = new JSONObject();
                try {
                    //此处status表示异常登出状态的code
                    jsonObject.put("status", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsCallbackJson("uexIMEx.onConnectStatusChanged", jsonObject.toString());
            }

            @Override
            public void onForceOffline(String str) {
                LogUtils.i(TAG, "callback->onServiceConnected->onForceOffline ");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", JSConstants.CONNECTION_STATUS_FORCE_OFFLINE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The string received from the action layer is what reaches
                // onConnectStatusChanged.
                jsCallbackJson("uexIMEx.onConnectStatusChanged", str);
            }
        };

        // The same observer is passed to setServerConfig and to the list, search, remove,
        // set-to-top and moment calls, so all their results arrive here.
        mIMConversationObserver = new ACIMConversationObserver() {
            @Override
            public void callbackGetRecentConversationList(String str) {
                LogUtils.i(TAG, "callback->getRecentConversationList->cbGetRecentConversationList " + str);
                jsCallbackJson("uexIMEx.cbGetRecentConversationList", str);
            }

            @Override
            public void onUnReadMessageCountChanged(String str) {
                LogUtils.i(TAG, "callback->onUnReadMessageCountChanged " + str);
                jsCallbackJson("uexIMEx.onUnReadMessageCountChanged", str);
            }

            @Override
            public void callbackRemoveConversation(String str) {
                LogUtils.i(TAG, "callback->cbRemoveConversation " + str);
                jsCallbackJson("uexIMEx.cbRemoveConversation", str);
            }

            @Override
            public void callbackSetConversationToTop(String str) {
                LogUtils.i(TAG, "callback->cbSetConversationToTop " + str);
                jsCallbackJson("uexIMEx.cbSetConversationToTop", str);
            }

            @Override
            public void onConversationInfoChanged(String str) {
                LogUtils.i(TAG, "callback->onConversationInfoChanged " + str);
                jsCallbackJson("uexIMEx.onConversationInfoChanged", str);
            }

            @Override
            public void onEnterUserMoment(String str) {
                LogUtils.i(TAG, "callback->onEnterUserMoment " + str);
                jsCallbackJson("uexIMEx.onEnterUserMoment", str);
            }

            @Override
            public void onUserInfoChanged(String str) {
                LogUtils.i(TAG, "callback->onUserInfoChanged " + str);
                jsCallbackJson("uexIMEx.onUserInfoChanged", str);
            }

            @Override
            public void onGroupInfoChanged(String str) {
                LogUtils.i(TAG, "callback->onGroupInfoChanged " + str);
                jsCallbackJson("uexIMEx.onGroupInfoChanged", str);
            }

            @Override
            public void callbackSearchConversationList(String result) {
                LogUtils.i(TAG, "callback->cbSearchConversations " + result);
                jsCallbackJson("uexIMEx.cbSearchConversationList", result);

            }

            @Override
            public void onReceiveMomentNtfMsg(String momentNtfMsg) {
                LogUtils.i(TAG, "callback->onReceiveMomentNtfMsg " + momentNtfMsg);
                jsCallbackJson("uexIMEx.onReceiveMomentNtfMsg", momentNtfMsg);
            }

            @Override
            public void cbGetMomentNtfMessageList(String result) {
                LogUtils.i(TAG, "callback->cbGetMomentNtfMessageList " + result);
                // Moment list and unread-count results go to the current view, not the root
                // window.
                jsCurrentCallbackJsonObject("uexIMEx.cbGetMomentNtfMessageList", result);
            }

            @Override
            public void cbGetMomentNtfUnreadCount(String result) {
                LogUtils.i(TAG, "callback->cbGetMomentNtfUnreadCount " + result);
                jsCurrentCallbackJsonObject("uexIMEx.cbGetMomentNtfUnreadCount", result);
            }

            @Override
            public void onClickLinkMessage(String result) {
                LogUtils.i(TAG, "callback->onClickLinkMessage " + result);
                jsCallbackJson("uexIMEx.onClickLinkMessage", result);
            }
        };
    }

    /**
     * Rejects a null or empty argument array before any parsing; loginMsg does the field checks.
     */
    public void login(String[] params) {
        if (params == null || params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        loginMsg(params);
    }

    /**
     * Login needs imId and either imToken or both imPassword and imDomainName; a token, when
     * present, means password and domain are not read at all.
     */
    private void loginMsg(String[] params) {
        if (params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }

        String json = params[0];
        String imId = "";
        String imPassword = "";
        String domainName = "";
        String imToken = "";
        String emmAccessToken = "";
        boolean isCacheLogin = false;

        // getString throws on a missing key, which ends parsing early and leaves the later fields
        // at "", so the emptiness check below catches them.
        try {
            JSONObject jsonObject = new JSONObject(json);
            imId = jsonObject.getString("imId");

            if (jsonObject.has("imToken")) {
                imToken = jsonObject.getString("imToken");
            } else {
                imPassword = jsonObject.getString("imPassword");
                domainName = jsonObject.getString("imDomainName");
            }

            if (jsonObject.has("isCacheLogin")) {
                // Only the exact string "1" turns on cache login; "true" or "0" leaves it false.
                isCacheLogin = "1".equals(jsonObject.getString("isCacheLogin"));
            }

            if (jsonObject.has("emmAccessToken")) {
                emmAccessToken = jsonObject.getString("emmAccessToken");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example {"imId":"u1","imToken":"t1"} passes, with empty password and domain, while
        // {"imId":"u1"} fails because both password and token are empty.
        if (TextUtils.isEmpty(imId)
                || (TextUtils.isEmpty(imPassword) && TextUtils.isEmpty(imToken))) {
            errorCallback(0, 0, "error params!");
            return;
        }

        IMLoginInfoVO imLoginInfoVO = new IMLoginInfoVO(imId, imPassword, domainName, imToken, isCacheLogin);
        imLoginInfoVO.setEmmAccessToken(emmAccessToken);
        // Stores a non-empty EMM token under the key "accessToken_" plus the EMM app id, so the id
        // set by setServerConfig must already be in mImServerConfigVO.
        if (!TextUtils.isEmpty(emmAccessToken)) {
            SharedPrefUtils.putString(mContext, "accessToken",
                    "accessToken_" + mImServerConfigVO.getEmmAppId(), emmAccessToken);
        }
        // The result arrives later through mIMLoginObserver as cbLogin.
        mACIMAction.login(imLoginInfoVO, mIMLoginObserver);
    }

    /**
     * The arguments are ignored; the result arrives through onLogoutCallback.
     */
    public void logout(String[] params) {
        logoutMsg();
    }

    private void logoutMsg() {
        mACIMAction.logout(mIMLoginObserver);
    }

    //打开会话页面
    public String startUIConversation(String[] params){
        // Returns the 0/1 JSON at once and also calls errorCallback on bad input, so the page gets
        // both signals.
        if (params.length < 1) {
            errorCallback(0, 0, "error params!");
            return generateJsonResult(false);
        }
        boolean result;
        try {
            String json = params[0];
            String conversationTitle = "";
            String conversationType = "";
            String targetId = "";
            try {
                JSONObject jsonObject = new JSONObject(json);
                // conversationTitle is read first, so when it is missing the throw leaves type and
                // targetId empty and the check below fails the call.
                conversationTitle = jsonObject.getString("conversationTitle");
                conversationType = jsonObject.getString("conversationType");
                targetId = jsonObject.getString("targetId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(conversationType) || TextUtils.isEmpty(targetId)) {
                errorCallback(0, 0, "error params!");
                return generateJsonResult(false);
            }
            ConversationVO conversationVO =
                    new ConversationVO(
                            conversationType,
                            targetId,
                            conversationTitle);
            // Any exception from the action layer is caught below and turned into a failure
            // result.
            result = mACIMAction.startUIConversation(mContext, conversationVO);

        } catch (Exception e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            result = false;
        }
        return generateJsonResult(result);
    }

    //打开联系人详情页面
    public String startUIUserDetail(String[] params){
        if (params.length < 1) {
            errorCallback(0, 0, "error params!");
            return generateJsonResult(false);
        }
        boolean result;
        try {
            String json = params[0];
            String userId = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                userId = jsonObject.getString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // userId starts as null, and TextUtils.isEmpty treats null the same as an empty
            // string.
            if (TextUtils.isEmpty(userId)) {
                errorCallback(0, 0, "error params!");
                return generateJsonResult(false);
            }
            result = mACIMAction.startUIUserDetail(mContext, userId);
        } catch (Exception e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            result = false;
        }

        return generateJsonResult(result);
    }

    /**
     * The arguments are ignored.
     */
    public void closeUI(String[] params){
        mACIMAction.closeUI();
    }


    //获取常用联系人列表
    public void getFavoriteContactList(String[] params){
        if (params == null || params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        String json = params[0];
        String pageNum;
        String pageSize;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(json);
            pageNum = jsonObject.getString("pageNum");
            pageSize = jsonObject.getString("pageSize");
        } catch (JSONException e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            return;
        }
        mACIMAction.getFavoriteContactList(pageNum, pageSize, new MyACIMGeneralCallback() {
            @Override
            public void callbackGetFavoriteContactList(String result) {
                LogUtils.i(TAG, "uexIMEx.cbGetFavoriteContactList  " + result);
                jsCallbackJson("uexIMEx.cbGetFavoriteContactList", result);
            }
        });
    }

    public void createChatGroup(String[] params) {
        if (params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        createChatGroupMsg(params);
    }

    /**
     * groupName is required, while groupDesc defaults to "" and memberIds to an empty list when
     * absent.
     */
    private void createChatGroupMsg(String[] params) {
        if (params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        String groupName;
        String groupDesc = "";
        List<String> memberIds = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(params[0]);
            groupName = jsonObject.getString("groupName");
            if (jsonObject.has("groupDesc")) {
                groupDesc = jsonObject.getString("groupDesc");
            }
            if (jsonObject.has("memberIds")) {
                JSONArray jsonArray = jsonObject.getJSONArray("memberIds");
                // One unreadable member id aborts the whole call through the catch below, so no
                // group is created with only part of the list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    memberIds.add(jsonArray.getString(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            return;
        }

        mACIMAction.createChatGroup(groupName,
                groupDesc,
                memberIds, new MyACIMGeneralCallback() {
                    @Override
                    public void callbackCreateGroupResult(String result) {
                        LogUtils.i(TAG, "uexIMEx.cbCreateChatGroup  " + result);
                        jsCallbackJson("uexIMEx.cbCreateChatGroup", result);
                    }
                });

    }

    /**
     * keyword, pageNum and pageSize are all required; a missing one reports an error and sends no
     * request.
     */
    public void searchGroupList(String[] params){
        if (params == null || params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        String json = params[0];
        String keyword;
        String pageNum;
        String pageSize;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(json);
            keyword = jsonObject.getString("keyword");
            pageNum = jsonObject.getString("pageNum");
            pageSize = jsonObject.getString("pageSize");
        } catch (JSONException e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            return;
        }
        mACIMAction.searchGroupList(keyword, pageNum, pageSize, new MyACIMGeneralCallback() {
            @Override
            public void callbackSearchGroupList(String result) {
                LogUtils.i(TAG, "uexIMEx.cbSearchGroupList  " + result);
                jsCallbackJson("uexIMEx.cbSearchGroupList", result);
            }
        });
    }

    /**
     * Same paging contract as getFavoriteContactList; the result goes to cbGetFavoriteGroupList.
     */
    public void getFavoriteGroupList(String[] params){
        if (params == null || params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        String json = params[0];
        String pageNum;
        String pageSize;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(json);
            pageNum = jsonObject.getString("pageNum");
            pageSize = jsonObject.getString("pageSize");
        } catch (JSONException e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            return;
        }
        mACIMAction.getFavoriteGroupList(pageNum, pageSize, new MyACIMGeneralCallback() {
            @Override
            public void callbackGetFavoriteGroupList(String result) {
                LogUtils.i(TAG, "uexIMEx.cbGetFavoriteGroupList  " + result);
                jsCallbackJson("uexIMEx.cbGetFavoriteGroupList", result);
            }
        });
    }


    /**
     * Logs the argument and hands over to inviteToChatGroupMsg, which only logs an error line, so
     * no JavaScript callback ever fires for this call.
     */
    public void inviteToChatGroup(String[] params) {
        if (params == null || params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        LogUtils.i(TAG, "inviteToChatGroup-param = " + params[0]);
        inviteToChatGroupMsg(params);
    }

    private void inviteToChatGroupMsg(String[] params) {
        LogUtils.e(TAG, "inviteToChatGroup 接口已经移除");
    }


    /**
     * Returns the 0/1 JSON at once; on failure errorCallback also fires and mImServerConfigVO
     * keeps its old value.
     */
    public String setServerConfig(String[] params){
        if (params.length < 1) {
            errorCallback(0, 0, "error params!");
            return generateJsonResult(false);
        }
        LogUtils.i(TAG, "setServerConfig-param = " + params[0]);

        // The handler is installed before the arguments are parsed, so it stays in place even when
        // the config below fails to parse.
        mACIMAction.setCustomActionHandler(new CustomActionHandler() {
            @Override
            public boolean handleIsPortraitUrlExistAtLast(String imagePathOrUrl) {

                // A null, empty or whitespace-only path counts as missing.
                if(TextUtils.isEmpty(imagePathOrUrl) || TextUtils.isEmpty(imagePathOrUrl.trim())){
                    return false;
                }

                if(imagePathOrUrl.toLowerCase().startsWith("file://")){
                    return new File(imagePathOrUrl.substring(7)).exists();
                }else if(imagePathOrUrl.toLowerCase().startsWith("http") || imagePathOrUrl.toLowerCase().startsWith("https")){
                    return true;
                } else if (imagePathOrUrl.toLowerCase().startsWith("content://")) {
                    // The content URI is first turned into a file URI, and the same
                    // seven-character prefix is stripped before checking the file on disk.
                    String fileUri = ACEngineUtils.convertACEContentSchemeToFileScheme(mContext, imagePathOrUrl);
                    return new File(fileUri.substring(7)).exists();
                }else {
                    return false;
                }
            }

            @Override
            public String handleAbsPathAtLast(String originFilePath) {
                if (mWidgetData.m_indexUrl.startsWith("content://")) {
                    LogUtils.i(TAG, "handleAbsPathAtLast: originFilePath = " + originFilePath);
                    LogUtils.i(TAG, "handleAbsPathAtLast: mWidgetData.m_indexUrl = " + mWidgetData.m_indexUrl);
                    return  ACEngineUtils.convertToACEContentScheme(mContext, originFilePath);
                }
                return originFilePath;
            }
        });

        IMServerConfigVO imServerConfigVO;
        try {
            JSONObject jsonObject = new JSONObject(params[0]);
            // imHttpServerBaseUrl is required; without it the whole config is rejected.
            String imHttpServerBaseUrl = jsonObject.getString("imHttpServerBaseUrl");
            //是否配置了自定义机器人的 ID 列表
            try {
                // The robot id list is optional, and a bad entry is caught here without aborting
                // the rest of the config.
                JSONArray jsonArray = jsonObject.optJSONArray("imCustomRobotIds");
                if (jsonArray != null) {
                    List<String> robotIds = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        robotIds.add(jsonArray.getString(i));
                    }
                    FeatureConfigManager.setCustomRobotIds(robotIds);
                }
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }


            // thirdPartyConfig and its providerType are required; if either is missing the call
            // fails.
            JSONObject providerConfig = jsonObject.getJSONObject("thirdPartyConfig");
            String providerType = providerConfig.getString("providerType");
            RCEServerConfigVO rceServerConfigVO = null;
            // Only the provider "RongCloud" builds a provider config, and any other type leaves it
            // null.
            if ("RongCloud".equals(providerType)) {
                rceServerConfigVO = new RCEServerConfigVO();
                // naviServer is required for this provider, while the optional fields default to
                // "" or false when absent.
                rceServerConfigVO.setNaviServer(providerConfig.getString("naviServer"));
                rceServerConfigVO.setMediaServer(providerConfig.optString("mediaServer"));
                rceServerConfigVO.setStaticFileServer(providerConfig.optString("staticFileServer"));
                rceServerConfigVO.setAppServer(providerConfig.optString("appServer"));
                rceServerConfigVO.setAppkey(providerConfig.optString("appkey"));
                rceServerConfigVO.setPushMiAppId(providerConfig.optString("pushMiAppId"));
                rceServerConfigVO.setPushMiAppKey(providerConfig.optString("pushMiAppKey"));
                rceServerConfigVO.setPushMeizuAppId(providerConfig.optString("pushMeizuAppId"));
                rceServerConfigVO.setPushMeizuAppKey(providerConfig.optString("pushMeizuAppKey"));
                rceServerConfigVO.setPushOppoAppId(providerConfig.optString("pushOppoAppId"));
                rceServerConfigVO.setPushOppoAppKey(providerConfig.optString("pushOppoAppKey"));
                rceServerConfigVO.setHuaWeiPushEnable(providerConfig.optBoolean("isHuaWeiPushEnable"));
                rceServerConfigVO.setVivoPushEnable(providerConfig.optBoolean("isVivoPushEnable"));
            }

            imServerConfigVO = new IMServerConfigVO();
            imServerConfigVO.setImHttpServerBaseUrl(imHttpServerBaseUrl);
            imServerConfigVO.setConfig(rceServerConfigVO);

            // The EMM app id, key and host default to the widget's values and the EMM host from
            // EMMUtils.
            imServerConfigVO.setEmmAppId(mWidgetData.m_appId);
            imServerConfigVO.setEmmAppKey(mWidgetData.m_appkey);
            imServerConfigVO.setEmmHttpServerBaseUrl(EMMUtils.getEMMHost(mContext));
            //如果定制了emm的参数则对参数进行覆盖配置
            if(jsonObject.has("emmAppId") && jsonObject.has("emmAppKey") && jsonObject.has("emmServer")){
                imServerConfigVO.setEmmAppId(jsonObject.getString("emmAppId"));
                imServerConfigVO.setEmmAppKey(jsonObject.getString("emmAppKey"));
                imServerConfigVO.setEmmHttpServerBaseUrl(jsonObject.getString("emmServer"));
            }

            // Stored before the action layer is configured, so login can read the EMM app id even
            // if the call below throws.
            mImServerConfigVO = imServerConfigVO;

            mACIMAction.setServerConfig(mContext, imServerConfigVO, mIMConversationObserver);
        } catch (Exception e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            return generateJsonResult(false);
        }
        return generateJsonResult(true);
    }

    /**
     * The arguments are ignored; the list arrives through cbGetRecentConversationList.
     */
    public void getRecentConversationList(String[] params){
        mACIMAction.getRecentConversationList(mContext, mIMConversationObserver);
    }


    //通过关键字获取会话列表
    public void searchConversationList(String[] params){
        // Short arguments return silently, with no error callback.
        if (params.length < 1) {
            return;
        }
        String keyword = null;
        try {
            JSONObject jsonObject = new JSONObject(params[0]);
            keyword = jsonObject.getString("keyword");
            mACIMAction.searchConversationList(mContext, keyword, mIMConversationObserver);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one thrown by the action layer, is reported on the same
            // cbSearchConversationList path with a failure status, so the page waits on one
            // callback.
            JSONObject resultJsonObject = new JSONObject();
            try {
                resultJsonObject.put("status", JSConstants.STATUS_NORMAL_FAIL);
            } catch (JSONException ex) {
                e.printStackTrace();
            }
            mIMConversationObserver.callbackSearchConversationList(resultJsonObject.toString());
        }

    }

    //删除会话
    public void removeConversation(String[] params){
        // Short arguments return silently.
        if (params.length < 1) {
            return;
        }
        String conversationType = null;
        String targetId = null;
        try {
            JSONObject jsonObject = new JSONObject(params[0]);
            conversationType = jsonObject.getString("conversationType");
            targetId = jsonObject.getString("targetId");
            mACIMAction.removeConversation(conversationType, targetId, mIMConversationObserver);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure payload echoes whatever was parsed; fields not yet read are null, and
            // JSONObject.put with a null value leaves that key out.
            JSONObject resultJsonObject = new JSONObject();
            try {
                resultJsonObject.put("targetId", targetId);
                resultJsonObject.put("conversationType", conversationType);
                resultJsonObject.put("status", JSConstants.STATUS_NORMAL_FAIL);
            } catch (JSONException ex) {
                e.printStackTrace();
            }
            mIMConversationObserver.callbackRemoveConversation(resultJsonObject.toString());
        }
    }

    //设置对话置顶
    public void setConversationToTop(String[] params){
        if (params.length < 1) {
            return;
        }
        String targetId = null;
        String conversationType = null;
        // isTop is true only for the string "1", so "0" or "true" unpins the conversation.
        String isTop = null;
        try {
            JSONObject jsonObject = new JSONObject(params[0]);
            conversationType = jsonObject.getString("conversationType");
            targetId = jsonObject.getString("targetId");
            isTop = jsonObject.getString("isTop");
            mACIMAction.setConversationToTop(
                    conversationType,
                    targetId,
                    "1".equals(isTop), mIMConversationObserver);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure follows the same pattern as removeConversation and is sent through
            // cbSetConversationToTop.
            JSONObject resultJsonObject = new JSONObject();
            try {
                resultJsonObject.put("targetId", targetId);
                resultJsonObject.put("conversationType", conversationType);
                resultJsonObject.put("status", JSConstants.STATUS_NORMAL_FAIL);
            } catch (JSONException ex) {
                e.printStackTrace();
            }
            mIMConversationObserver.callbackSetConversationToTop(resultJsonObject.toString());
        }

    }

    //清除会话未读消息数
    public String clearConversationUnreadCount(String[] params){
        // Same type and targetId checks as startUIConversation, with an empty title because only
        // the unread count is cleared.
        if (params.length < 1) {
            errorCallback(0, 0, "error params!");
            return generateJsonResult(false);
        }
        boolean result;
        try {
            String json = params[0];
            String conversationType = "";
            String targetId = "";
            try {
                JSONObject jsonObject = new JSONObject(json);
                // conversationType is read first, so if it is missing targetId is never read and
                // stays "".
                conversationType = jsonObject.getString("conversationType");
                targetId = jsonObject.getString("targetId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(conversationType) || TextUtils.isEmpty(targetId)) {
                errorCallback(0, 0, "error params!");
                return generateJsonResult(false);
            }
            ConversationVO conversationVO =
                    new ConversationVO(
                            conversationType,
                            targetId,
                            "");
            result = mACIMAction.clearConversationUnreadCount(conversationVO);

        } catch (Exception e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            result = false;
        }
        return generateJsonResult(result);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String[] params) {
        // userId is required, and the result arrives at cbGetUserInfo through the per-call
        // callback.
        if (params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        String userId = "";
        try {
            JSONObject jsonObject = new JSONObject(params[0]);
            userId = jsonObject.getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            return;
        }

        mACIMAction.getUserInfo(userId, new MyACIMGeneralCallback() {
            @Override
            public void callbackGetUserInfo(String result) {
                LogUtils.i(TAG, "callback->cbGetUserInfo " + result);
                jsCallbackJson("uexIMEx.cbGetUserInfo", result);
            }
        });
    }

    /**
     * groupId is required, and the result arrives at cbGetGroupInfo.
     */
    public void getGroupInfo(String[] params) {
        if (params.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        String groupId = "";
        try {
            JSONObject jsonObject = new JSONObject(params[0]);
            groupId = jsonObject.getString("groupId");
        } catch (JSONException e) {
            e.printStackTrace();
            errorCallback(0, 0, "error params!");
            return;
        }

        mACIMAction.getGroupInfo(groupId, new MyACIMGeneralCallback() {
            @Override
            public void callbackGetGroupInfo(String result) {
                LogUtils.i(TAG, "callback->cbGetGroupInfo " + result);
                jsCallbackJson("uexIMEx.cbGetGroupInfo", result);
            }
        });
    }

    /**
     * Moment 通知相关接口
     */
    public void getMomentNtfMessageList(String[] params){
        // The list comes back through the conversation observer to the current view.
        mACIMAction.getMomentNtfMessageList(mIMConversationObserver);
    }

    public void getMomentNtfUnreadCount(String[] params){
        mACIMAction.getMomentNtfUnreadCount(mIMConversationObserver);
    }

    /**
     * Clears the unread state without any JavaScript callback.
     */
    public void clearMomentNtfUnreadStatus(String[] params){
        mACIMAction.clearMomentNtfUnreadStatus();
    }

    /**
     * set pop notification type and content
     */
    public boolean setNotificationType(final String[] params){
        // Returns the action layer's boolean; with no arguments it returns false without changing
        // anything.
        if (params.length < 1) {
            return false;
        }

        String type;
        Boolean isContentHidden = null;
        String notificationPlaceholder;
        NotificationConfig config = new NotificationConfig();
        try {
            JSONObject jsonObject = new JSONObject(params[0]);
            // optString returns "" for a missing key, so a missing isContentHidden gives false and
            // a missing type is passed to getNotifyType as "".
            type = jsonObject.optString("type");
            String isHidden = jsonObject.optString("isContentHidden");
            if(null != isHidden){
                isContentHidden = isHidden.equals("1");
            }
            notificationPlaceholder = jsonObject.optString("notificationPlaceholder");
            config.setType(null == type ? NotificationConfig.NotifyType.CURRENT
                    : NotificationConfig.NotifyType.getNotifyType(type));
            config.setIsContentHidden(isContentHidden);
            config.setNotificationPlaceholder(notificationPlaceholder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action layer receives the config even when parsing failed part way.
        return mACIMAction.setNotificationType(config);
    }


    /**
     * get latest pop notification type and content
     */
    public String getNotificationType(final String[] params){
        // Builds a reply from the current notification config without calling back into
        // JavaScript.
        NotificationConfig notifyConfig = mACIMAction.getNotificationType();
        JSONObject resultJsonObject = new JSONObject();
        try {
            // A null type and the CURRENT type are both reported as ALL.
            if(null != notifyConfig.getType() && !notifyConfig.getType().equals(NotificationConfig.NotifyType.CURRENT)){
                resultJsonObject.put("type", notifyConfig.getType().getValueStr());
            }else{
                resultJsonObject.put("type", NotificationConfig.NotifyType.ALL.getValueStr());
            }
            if(null != notifyConfig.getIsContentHidden()){
                // The hidden flag is reported as "1" or "0", and an unset flag reads as "0".
                resultJsonObject.put("isContentHidden", notifyConfig.getIsContentHidden() ? "1" : "0");
            }else {
                resultJsonObject.put("isContentHidden", "0");
            }
            // The placeholder key is left out of the reply when no placeholder is set.
            if (null != notifyConfig.getNotificationPlaceholder()) {
                resultJsonObject.put("notificationPlaceholder", notifyConfig.getNotificationPlaceholder());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJsonObject.toString();
    }
}
