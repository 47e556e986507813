/*
 * Adapts the RCE and RongIM chat SDKs to the IMAction interface, turning each SDK result into a
 * JSON string handed to the caller's observer or callback. setServerConfig has to run first: it
 * builds the SDK configuration, initializes the SDK once, keeps the conversation observer and
 * connects SDK change events to it. login then connects either with an IM token or through the RCE
 * account flow. The mIsOnline flag set by the login callbacks gates most later calls, which answer
 * with a failure JSON while offline. Conversation lists, searches and change events are built on
 * one background thread, and portraits are resolved through generateAbsPortraitUrl and
 * isPortraitFileExist.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.rce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.RceGlobal;
import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.ConversationTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SettingTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEConversationObserver;
import cn.rongcloud.rce.lib.custom.appcan.ACRCECustomRobotMsgObserver;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEObserverObject;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEUserActionObserver;
import cn.rongcloud.rce.lib.custom.appcan.message.ACPushNtfMessage;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImContentCreateGroupResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImContentListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImFavContactVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGroupDetailVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGroupVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGsonContentVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.NotificationConfig;
import cn.rongcloud.rce.lib.custom.appcan.task.ACMomentsTask;
import cn.rongcloud.rce.lib.custom.appcan.task.ACServiceTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.ACLinkMessage;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.lib.utils.RCEImageDownloader;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.ueximex.Constant.JSConstants;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.IMAction;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.CustomActionHandler;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMConversationObserver;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMGeneralCallback;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer.ACIMLoginStatusObserver;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.utils.PushUtils;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.ConversationVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.IMLoginInfoVO;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo.IMServerConfigVO;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;

/**
 * The single instance is reached through getInstance. Every field except isRceInit is per
 * instance, so SDK observers, the online flag and the last unread count all live on that one
 * object.
 */
public class IMActionRCEImpl implements IMAction {
    
    private static final String TAG = "IMActionRCEImpl";
    
    /**
     * Set true by onConnectSuccess or the RongIM connect onSuccess. Set false by login errors,
     * onForceOffline and the logout callback. createChatGroup, the list, search and info calls,
     * the UI starters and setNotificationType check it first.
     */
    private boolean mIsOnline = false;
    
    private static IMActionRCEImpl sInstance;
    
    private CustomActionHandler mCustomActionHandler;
    
    /**
     * Static, and flipped by the first setServerConfig call. Every later call only re-initializes
     * the SDK with the new config.
     */
    private static boolean isRceInit = false;
    
    /**
     * Holds the observer from the latest loginByRCE so the next loginByRCE can remove it from
     * AuthTask before adding a new one.
     */
    private AuthTask.LoginStateObserver mLoginStateObserver;
    
    /**
     * Assigned only on the first setServerConfig call and stays null before it. The unread-count
     * observer and the StaffInfoUpdateEvent handler write to it, so setServerConfig must precede
     * login.
     */
    private ACIMConversationObserver mImConversationObserver;
    
    /**
     * Replaced on every setServerConfig call. Its media server is the prefix for relative portrait
     * paths, and while it is null generateAbsPortraitUrl adds no prefix.
     */
    private RCEServerConfigVO mRceServerConfigVO;
    
    /**
     * True only when the config value is exactly "1", so "true", "0" or null all give false. While
     * false, the launcher badge is always set to 0.
     */
    private boolean enableBadgeNum;
    
    /**
     * Creates the instance lazily on the first call and returns the same object afterwards. The
     * check and assignment are plain field accesses with no locking.
     */
    public static IMActionRCEImpl getInstance() {
        if (sInstance == null) {
            sInstance = new IMActionRCEImpl();
        }
        return sInstance;
    }

    @Override
    public void setCustomActionHandler(CustomActionHandler customActionHandler) {
        // Takes effect for every portrait resolved after this call, including lists built later on
        // the callback thread.
        this.mCustomActionHandler = customActionHandler;
    }

    @Override
    public String getCurrentUserInfo() {
        try {
            return CacheTask.getInstance().getUserId();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void setServerConfig(Context context, IMServerConfigVO serverConfigVO,
            ACIMConversationObserver imConversationObserver) {
        mRceServerConfigVO = (RCEServerConfigVO) serverConfigVO.getConfig();

        enableBadgeNum = "1".equals(mRceServerConfigVO.getEnableBadgeNum());

        // Built before the isRceInit check, so a repeated call still passes fresh server
        // addresses, push ids and EMM values to reInitWithConfig.
        EABConfig config = new EABConfig.Builder()
                .setEnableBadgeNum(enableBadgeNum)
                .setAppServer(mRceServerConfigVO.getAppServer())
                .setAppKey(mRceServerConfigVO.getAppkey())
                .setMiPush(mRceServerConfigVO.getPushMiAppId(), mRceServerConfigVO.getPushMiAppKey()) 
                .enableHMS(mRceServerConfigVO.isHuaWeiPushEnable())                
                .imageDownloader(new RCEImageDownloader(context.getApplicationContext()))
                .setNaviServer(mRceServerConfigVO.getNaviServer())
                .setMediaServer(mRceServerConfigVO.getMediaServer())                 
                .setAcImServer(serverConfigVO.getImHttpServerBaseUrl())
                .setAcEmmAppId(serverConfigVO.getEmmAppId())
                .setAcEmmAppkey(serverConfigVO.getEmmAppKey())
                .setAcEmmServer(serverConfigVO.getEmmHttpServerBaseUrl())
                .build();
        
        // On a repeated call the SDK is only re-initialized and the method returns. The EventBus
        // registration and the SDK observers stay bound to the observer given on the first call.
        // mRceServerConfigVO and enableBadgeNum have already been replaced by then.
        if (isRceInit) {
            RceLog.i(TAG, "setServerConfig 调用了超过1次，故本次不做处理。");
            RceGlobal.reInitWithConfig(context, config);
            return;
        }
        
        isRceInit = true;
        
        mImConversationObserver = imConversationObserver;
        
        // Registers this object for EventBus delivery, which is how onEventMainThread receives
        // StaffInfoUpdateEvent. Because of the isRceInit guard this happens once.
        EventBus.getDefault().register(this);
        
        // Bundles the three SDK observers passed to RceGlobal.init. The portrait regeneration
        // callbacks reuse it later to push MODIFIED group events through the same path.
        acObserver = new ACRCEObserverObject();
        acObserver.setAcRceConversationObserver(new ACRCEConversationObserver() {
            
            @Override
            public void onConversationInfoChanged(final UserInfo userInfo, final int changedType) {
                // Queued on the single-thread executor, so change events reach the observer in
                // arrival order and off the SDK's calling thread.
                getCallbackQueueExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // A null portrait URI becomes null here, and isPortraitFileExist(null)
                            // is false. In that case the event carries "" as
                            // conversationPortraitUrl.
                            String portraitUrl = generateAbsPortraitUrl(
                                    userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri()
                                            .toString());
                            jsonObject.put("conversationPortraitUrl",
                                    isPortraitFileExist(portraitUrl) ? portraitUrl : "");
                            jsonObject.put("targetId", userInfo.getUserId());
                            jsonObject.put("conversationType",
                                    io.rong.imlib.model.Conversation.ConversationType.PRIVATE);
                            jsonObject.put("conversationTitle", userInfo.getName());
                            jsonObject.put("changeType", changedType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String toJson = jsonObject.toString();
                        imConversationObserver.onConversationInfoChanged(toJson);
                        RceLog.i(TAG, "onConversationInfoChanged: " + toJson);
                    }
                });
            }
            
            @Override
            public void onConversationInfoChanged(final Group groupInfo, final int changedType) {
                // Runs on the same single-thread executor as user changes and as the list
                // builders, so a removal is handled before a list that is queued after it.
                getCallbackQueueExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        // 2: group removed, 1: group added
                        if (changedType == ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_REMOVE) {
                            
                            // Besides removing the conversation and its messages, the group is
                            // cached as invalid. parseImLibConversation then drops it on later
                            // list loads even if the SDK still returns it.
                            RceLog.i(TAG, "onConversationInfoChanged-REMOVE: " + groupInfo.getId());
                            
                            IMTask.IMKitApi.removeConversation(Conversation.ConversationType.GROUP, groupInfo.getId(), null);
                            
                            IMTask.IMKitApi.clearMessages(Conversation.ConversationType.GROUP, 
                                    groupInfo.getId(), null);
                            
                            CacheTask.getInstance().cacheInvalidGroup(groupInfo);
                            
                        } else if (changedType == ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_ADD) {
                            
                            RceLog.i(TAG,
                                    "onConversationInfoChanged-ADD: " + groupInfo.getId());                            
                            
                            // A group that was marked invalid and is added again loses that mark,
                            // so it shows up in conversation lists once more.
                            if (CacheTask.getInstance().isInvalidGroup(groupInfo.getId())) {
                                
                                CacheTask.getInstance().cacheRemoveInvalidGroup(groupInfo);
                                
                            }
                            
                        }
                        
                        // Emitted for every change type, including MODIFIED, which the portrait
                        // regeneration callbacks send after refreshing a group's image.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            String groupPortraitUri = generateAbsPortraitUrl(groupInfo.getPortraitUri() == null ? null
                                    : groupInfo.getPortraitUri().toString());
                            jsonObject.put("conversationPortraitUrl",
                                    isPortraitFileExist(groupPortraitUri) ? groupPortraitUri : "");
                            jsonObject.put("targetId", groupInfo.getId());
                            jsonObject.put("conversationType", io.rong.imlib.model.Conversation.ConversationType.GROUP);
                            jsonObject.put("conversationTitle", groupInfo.getName());
                            jsonObject.put("changeType", changedType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String toJson = jsonObject.toString();
                        imConversationObserver.onConversationInfoChanged(toJson);
                        RceLog.i(TAG, "onConversationInfoChanged: " + toJson);
                    }
                });
            }
        });
        acObserver.setAcRceUserActionObserver(new ACRCEUserActionObserver() {
            
            @Override
            public void onEnterUserMoment(StaffInfo info) {
                // Runs on the caller's thread, unlike the conversation events. The portrait
                // prefers the RongIM cached user portrait and falls back to the StaffInfo URL, and
                // neither is passed through generateAbsPortraitUrl.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("userId", info.getUserId());
                    jsonObj.put("userName", info.getName());
                    jsonObj.put("userAlias", info.getAlias());
                    UserInfo cachedUserInfo = RongUserInfoManager.getInstance().getUserInfo(info.getUserId());
                    String portraitUri = cachedUserInfo == null || cachedUserInfo.getPortraitUri() == null ? null
                            : cachedUserInfo.getPortraitUri().toString();
                    if (TextUtils.isEmpty(portraitUri)) {
                        jsonObj.put("userPortraitUrl", info.getPortraitUrl());
                    } else {
                        jsonObj.put("userPortraitUrl", portraitUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String toJson = jsonObj.toString();
                imConversationObserver.onEnterUserMoment(toJson);
                RceLog.i(TAG, "onEnterUserMoment: " + toJson);
            }

            @Override
            public void onMarkContact(String uid, boolean favored) {
                // Example: favored true gives {"userId":uid,"isFavorite":1}, reported to JS as a
                // user-info change.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("userId", uid);
                    jsonObj.put("isFavorite", favored ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String toJson = jsonObj.toString();
                imConversationObserver.onUserInfoChanged(toJson);
                RceLog.i(TAG, "onMarkContact: " + toJson);
            }

            @Override
            public void onMarkGroup(String gid, boolean favored) {
                // Same 1/0 encoding as contacts, but reported as a group-info change keyed by
                // groupId.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("groupId", gid);
                    jsonObject.put("isFavorite", favored ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String toJson = jsonObject.toString();
                imConversationObserver.onGroupInfoChanged(toJson);
                RceLog.i(TAG, "onMarkGroup: " + toJson);
            }
        });
        acObserver.setAcrceCustomRobotMsgObserver(new ACRCECustomRobotMsgObserver.SimpleACRCECustomRobotMsgObserver() {

            @Override
            public boolean onReceivePushNtfMsg(Context context, Message message) {
                // Casts the message content to ACPushNtfMessage and returns PushUtils' boolean to
                // the SDK as this observer's answer.
                ACPushNtfMessage msg = (ACPushNtfMessage) message.getContent();
                return PushUtils.sendPushDataToEngine(context, msg);
            }

            @Override
            public void onReceiveMomentNtfMsg(Message message) {
                // Each moment notification is converted by RongMessageParser and forwarded as a
                // string.
                imConversationObserver.onReceiveMomentNtfMsg(RongMessageParser.getJsonObjectFromRongMessage(message).toString());
            }

            @Override
            public void cbGetMomentNtfMessageList(List<Message> messages) {
                // Shares the helper used by getMomentNtfMessageList, so SDK-initiated and
                // requested lists have the same JSON shape.
                callbackGetMomentNtfMessageList(messages,imConversationObserver);
            }

            @Override
            public void cbGetMomentNtfUnreadCount(int count) {
                callbackGetMomentNtfUnreadCount(count,imConversationObserver);
            }
            
            @Override
            public void onClickAcLinkMessage(View view, ACLinkMessage message) {
                // The link message's own string is forwarded unchanged.
                final String toJson = message.getMessageStr();
                imConversationObserver.onClickLinkMessage(toJson);
                RceLog.i(TAG, "onClickAcLinkMessage: " + toJson);
            }
        });
        // Called only after all three observers are set on acObserver, so the SDK receives the
        // complete object.
        RceGlobal.init(context, config, acObserver);

        // This router only logs each received message with the remaining count and returns false.
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(Message message, int left) {
                RceLog.d("devuser", "Debugging onReceived Message: " + message
                        + " messageContent: " + message.getContent() + " left: " + left);
                return false;
            }
        });
    }

    @Override
    public void login(IMLoginInfoVO loginInfoVO, final ACIMLoginStatusObserver observer) {
        // Registered only while null. logout nulls it, so each login after a logout registers a
        // new observer, and a repeated login without logout adds no duplicate.
        if (mUnReadMessageObserver == null) {
            mUnReadMessageObserver = new IUnReadMessageObserver() {
                @Override
                public void onCountChanged(int left) {
                    RceLog.i(TAG, "onCountChanged-onUnReadMessageCountChanged: " + left);
                    mLastCountOfUnreadMessage = left;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("newMsgCount", left);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mImConversationObserver.onUnReadMessageCountChanged(jsonObject.toString());
                    if (enableBadgeNum) {
                        BadgeHandler.getInstance().updateBadgeCount(mLastCountOfUnreadMessage);
                    } else {
                        BadgeHandler.getInstance().updateBadgeCount(0);
                    }
                }
            };

            // Only private and group conversations feed this unread total.
            RongIM.getInstance().addUnReadMessageCountChangedObserver(mUnReadMessageObserver,
                    Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);

            // Created at most once per instance and never removed. It replays
            // mLastCountOfUnreadMessage whenever conversations change, and does nothing after
            // logout because mUnReadMessageObserver is null then.
            if (mConversationStateChangedObserver == null) {
                mConversationStateChangedObserver = new ConversationTask.ConversationStateChangedObserver() {
                    @Override
                    public void onChanged(List<ConversationInfo> conversationInfos) {
                        if (mUnReadMessageObserver != null) {
                            mUnReadMessageObserver.onCountChanged(mLastCountOfUnreadMessage);
                        }
                    }
                };
                ConversationTask.getInstance().addConversationStateChangedObserver(
                        mConversationStateChangedObserver);
            }
        }
        // A non-empty token connects RongIM directly and skips the RCE account flow. A null or
        // empty token goes through AuthTask with id, password and domain, or with the cache.
        String imToken = loginInfoVO.getImToken();
        if (!TextUtils.isEmpty(imToken)) {
            loginByConnectIM(loginInfoVO, observer);
        } else {
            loginByRCE(loginInfoVO, observer);
        }
    }
    
    /**
     * The connect-state observer from the latest loginByRCE. It is attached to IMTask only after
     * onConnectSuccess.
     */
    private IMTask.ConnectStateObserver mConnectStateObserver;
    
    private void loginByRCE(IMLoginInfoVO loginInfoVO, final ACIMLoginStatusObserver observer) {
        // A cache login reuses stored credentials. Every other login is treated as full and wipes
        // the cache first.
        final boolean fullLogin = !loginInfoVO.getIsCacheLogin();
        // Previous observers are detached before new ones are made, so repeated logins do not
        // stack callbacks. On the first login both fields are still null.
        IMTask.getInstance().removeConnectStateObserver(mConnectStateObserver);
        AuthTask.getInstance().removeLoginStateObserver(mLoginStateObserver);
        this.mConnectStateObserver = new IMTask.ConnectStateObserver() {

            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
                // Only these two statuses are acted on. Kicked offline by another client maps to
                // onConflictOffline, a blocked user maps to onLogoutCallback, and every other
                // status is ignored.
                if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)
                        || status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONN_USER_BLOCKED)) {
                    if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
                        observer.onConflictOffline();
                    } else {
                        observer.onLogoutCallback();
                    }
                }
            }
            
        };
        this.mLoginStateObserver = new AuthTask.LoginStateObserver() {
            
            @Override
            public void onLoginSuccess() {
                // Login success only adjusts module configuration by the user's type. The JS
                // success result waits for onConnectSuccess.
                LogUtils.i(TAG,"onLoginSuccess");
                ProviderConfig.changeModuleConfigByUserType(CacheTask.getInstance()
                        .getMyStaffInfo().getUserType());
            }
            
            @Override
            public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
                // Sends status STATUS_NORMAL_FAIL, result 1 and an errorMessage built by
                // RceToJsonUtils, and marks the session offline.
                LogUtils.i(TAG, "onLoginFailure, errorCode: " + errorCode.getValue()
                        + " errorMessage: " + errorCode.getMessage()
                        + " errorToString: " + errorCode.toString());
                mIsOnline = false;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", JSConstants.STATUS_NORMAL_FAIL);
                    jsonObject.put("result", 1);
                    jsonObject.put("errorMessage", RceToJsonUtils.parseRceErrorCode(errorCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.onLoginCallback(jsonObject.toString());
            }

            @Override
            public void onInactive() {
                LogUtils.i(TAG,"onInactive");
            }

            @Override
            public void onReLogin(ITask.ReLoginType type) {
                LogUtils.i(TAG,"onReLogin");
            }
            
            @Override
            public void onConnectSuccess() {
                // The only RCE-path callback that reports success to JS. It also starts watching
                // for kick or block events from here on.
                LogUtils.i(TAG,"onConnectSuccess");
                mIsOnline = true;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", JSConstants.STATUS_OK);
                    jsonObject.put("result", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.onLoginCallback(jsonObject.toString());
                IMTask.getInstance().addConnectStateObserver(mConnectStateObserver);
            }

            @Override
            public void onForceOffline(String detail) {
                LogUtils.i(TAG, "onForceOffline: " + detail);
                mIsOnline = false;
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject detailObject = new JSONObject(detail);
                    jsonObject.put("status", JSConstants.CONNECTION_STATUS_FORCE_OFFLINE);
                    jsonObject.put("detailData", detailObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.onForceOffline(jsonObject.toString());
            }
        };
        // A full login clears the cache and AuthTask's login observers before adding this one and
        // logging in with id, password and domain. A cache login keeps the cache and calls
        // loginWithCache.
        if (fullLogin) {
            CacheTask.getInstance().clearAllCache();
            AuthTask.getInstance().clearLoginStateObserver();
            AuthTask.getInstance().addLoginStateObserver(mLoginStateObserver);
            AuthTask.getInstance().login(loginInfoVO.getImId(), loginInfoVO.getPassword(), loginInfoVO.getDomainName(),
                    LoginStatus.LOGIN_STATUS.online);
        } else {
            AuthTask.getInstance().addLoginStateObserver(mLoginStateObserver);
            AuthTask.getInstance().loginWithCache();
        }
    }

    private void loginByConnectIM(IMLoginInfoVO loginInfoVO, final ACIMLoginStatusObserver observer) {
        // All three outcomes send a JSON to observer.onLoginCallback: result 0 on success, result
        // 1 with an error text otherwise. This path registers no connect-state observer.
        RongIM.connect(loginInfoVO.getImToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                LogUtils.i(TAG, "RongIM.connect onTokenIncorrect");
                mIsOnline = false;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", JSConstants.STATUS_NORMAL_FAIL);
                    jsonObject.put("result", 1);
                    jsonObject.put("errorMessage", "onTokenIncorrect");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.onLoginCallback(jsonObject.toString());
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.i(TAG, "RongIM.connect onSuccess: " + s);
                mIsOnline = true;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", JSConstants.STATUS_OK);
                    jsonObject.put("result", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.onLoginCallback(jsonObject.toString());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.i(TAG, "RongIM.connect onError, errorCode: " + errorCode.getValue()
                        + " errorMessage: " + errorCode.getMessage()
                        + " errorToString: " + errorCode.toString());
                mIsOnline = false;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", JSConstants.STATUS_NORMAL_FAIL);
                    jsonObject.put("result", 1);
                    jsonObject.put("errorMessage", RceToJsonUtils.parseErrorCode(errorCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.onLoginCallback(jsonObject.toString());
            }
        });
    }

    @Override
    public void logout(final ACIMLoginStatusObserver observer) {
        try {
            AuthTask.getInstance().logout(new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    mIsOnline = false;
                    observer.onLogoutCallback();
                }
            });
            // The badge reset and unread-observer removal run right after the logout request,
            // without waiting for its callback.
            BadgeHandler.getInstance().updateBadgeCount(0);
            if (mUnReadMessageObserver != null) {
                RongIM.getInstance().removeUnReadMessageCountChangedObserver(mUnReadMessageObserver);
                mUnReadMessageObserver = null;
            }
        } catch (Exception e) {
            // If any step throws, the caller is still told logout happened so it is not left
            // waiting; mIsOnline is not changed on this path.
            observer.onLogoutCallback();
            RceLog.w(TAG, "logout error: maybe haven't login");
            e.printStackTrace();
        }
    }

    @Override
    public void createChatGroup(String groupName, String remarks, List<String> idList,
            final ACIMGeneralCallback generalCallback) {
        // Offline reply is {code: UNKNOWN value, message: localized "not yet login" text} with no
        // content, serialized by Gson.
        if (!mIsOnline) {
            AcImGsonContentVO resultVO = new AcImGsonContentVO();
            resultVO.setCode(RceErrorCode.UNKNOWN.getValue());
            resultVO.setMessage(EUExUtil.getString("plugin_uex_im_string_not_yet_login"));
            String toJson = DataHelper.gson.toJson(resultVO);
            generalCallback.callbackCreateGroupResult(toJson);
            return;
        }
        // Success wraps the server result with code ACIM_SUCCESS; failure carries the SDK error's
        // code and message.
        ACServiceTask.getInstance().createGroup(groupName, remarks, idList, new Callback<AcImContentCreateGroupResultVO>() {
            @Override
            public void onSuccess(AcImContentCreateGroupResultVO content) {
                AcImGsonContentVO<AcImContentCreateGroupResultVO> contentVO = new AcImGsonContentVO<>();
                contentVO.setCode(RceErrorCode.ACIM_SUCCESS.getValue());
                contentVO.setContent(content);
                String toJson = DataHelper.gson.toJson(contentVO);
                generalCallback.callbackCreateGroupResult(toJson);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                AcImGsonContentVO contentVO = new AcImGsonContentVO();
                contentVO.setCode(rceErrorCode.getValue());
                contentVO.setMessage(rceErrorCode.getMessage());
                String toJson = DataHelper.gson.toJson(contentVO);
                generalCallback.callbackCreateGroupResult(toJson);
            }
        });
    }

    @Override
    public void inviteToChatGroup(String gid, List<String> userIds,
            final ACIMGeneralCallback generalCallback) {
    }

    @Override
    public void searchGroupList(String searchKey, String current, String size,
            final ACIMGeneralCallback generalCallback) {
        if (!mIsOnline) {
            AcImGsonContentVO resultVO = new AcImGsonContentVO();
            resultVO.setCode(RceErrorCode.UNKNOWN.getValue());
            resultVO.setMessage(EUExUtil.getString("plugin_uex_im_string_not_yet_login"));
            String toJson = DataHelper.gson.toJson(resultVO);
            generalCallback.callbackSearchGroupList(toJson);
            return;
        }
        ACServiceTask.getInstance().searchGroupList(searchKey, current, size, new Callback<AcImContentListVO<AcImGroupDetailVO>>() {
            @Override
            public void onSuccess(AcImContentListVO<AcImGroupDetailVO> contentVO) {
                // A null list from the server is replaced by an empty one so the reply always has
                // a list.
                List<AcImGroupDetailVO> group = contentVO.getList();
                if (group == null) {
                    group = new ArrayList<>();
                } else {
                    for (final AcImGroupVO groupInfo : group) {
                        // Portrait source order: the server's groupPortrait, then the RongIM
                        // cached group portrait when the first is empty.
                        String portraitUri = groupInfo.getGroupPortrait();
                        final String gid = groupInfo.getGroupId();
                        final Group cacheGroupInfo = RongUserInfoManager.getInstance()
                                .getGroupInfo(gid);
                        if (TextUtils.isEmpty(portraitUri) && cacheGroupInfo != null
                                && cacheGroupInfo.getPortraitUri() != null) {
                            portraitUri = cacheGroupInfo.getPortraitUri().toString();
                        }
                        String portraitUriPath = "";
                        // Existence is checked on the raw value before prefixing, so a relative
                        // path counts only if mCustomActionHandler accepts it; otherwise the reply
                        // gets "".
                        if (isPortraitFileExist(portraitUri)) {
                            portraitUriPath = generateAbsPortraitUrl(portraitUri);
                        } else {
                            // For an unresolvable portrait the local group image is deleted and
                            // regenerated asynchronously; this reply still carries "" for that
                            // group.
                            PortraitUtils.deleteGroupPortrait(gid);
                            GroupTask.getInstance().generateAndRefreshGroupPortrait(
                                    gid, new SimpleResultCallback<Uri>() {
                                        @Override
                                        public void onSuccessOnUiThread(Uri uri) {
                                            // When regeneration finishes, the cached Group is
                                            // updated in place or a new one is made from id, name
                                            // and new URI, the IM cache is refreshed and a
                                            // MODIFIED event goes to JS.
                                            if (acObserver != null) {
                                                Group groupToChange = cacheGroupInfo;
                                                if (groupToChange == null) {
                                                    groupToChange = new Group(gid,groupInfo.getGroupName(),uri);
                                                } else {
                                                    groupToChange.setPortraitUri(uri);
                                                }
                                                IMTask.IMKitApi.refreshGroupInfoCache(groupToChange);
                                                acObserver.getAcRceConversationObserver().onConversationInfoChanged(groupToChange,ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                                            }
                                        }
                                    }
                            );
                        }
                        // The portrait in the reply is either the absolute URL from
                        // generateAbsPortraitUrl or "".
                        groupInfo.setGroupPortrait(portraitUriPath);
                    }
                }
                contentVO.setList(group);
                AcImGsonContentVO<AcImContentListVO> contentListVO = new AcImGsonContentVO<>();
                contentListVO.setCode(RceErrorCode.ACIM_SUCCESS.getValue());
                contentListVO.setContent(contentVO);
                String toJson = DataHelper.gson.toJson(contentListVO);
                generalCallback.callbackSearchGroupList(toJson);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                AcImGsonContentVO contentVO = new AcImGsonContentVO();
                contentVO.setCode(rceErrorCode.getValue());
                contentVO.setMessage(rceErrorCode.getMessage());
                String toJson = DataHelper.gson.toJson(contentVO);
                generalCallback.callbackSearchGroupList(toJson);            }
        });
    }

    @Override
    public void getFavoriteGroupList(String current, String size, final ACIMGeneralCallback generalCallback) {
        if (!mIsOnline) {
            AcImGsonContentVO resultVO = new AcImGsonContentVO();
            resultVO.setCode(RceErrorCode.UNKNOWN.getValue());
            resultVO.setMessage(EUExUtil.getString("plugin_uex_im_string_not_yet_login"));
            String toJson = DataHelper.gson.toJson(resultVO);
            generalCallback.callbackGetFavoriteGroupList(toJson);
            return;
        }
        ACServiceTask.getInstance().getFavGroups(current, size, new Callback<AcImContentListVO<AcImGroupVO>>() {
            
            @Override
            public void onSuccess(AcImContentListVO<AcImGroupVO> contentVO) {
                // Null list becomes empty so the serialized content always contains a list.
                List<AcImGroupVO> group = contentVO.getList();
                if (group == null) {
                    group = new ArrayList<>();
                } else {
                    for (final AcImGroupVO groupInfo : group) {
                        String portraitUri = groupInfo.getGroupPortrait();
                        final String gid = groupInfo.getGroupId();
                        final Group cacheGroupInfo = RongUserInfoManager.getInstance()
                                .getGroupInfo(gid);
                        if (TextUtils.isEmpty(portraitUri) && cacheGroupInfo != null
                                && cacheGroupInfo.getPortraitUri() != null) {
                            portraitUri = cacheGroupInfo.getPortraitUri().toString();
                        }
                        String portraitUriPath = "";
                        // Only a resolvable portrait is made absolute; otherwise the image is
                        // regenerated in the background and "" is returned now.
                        if (isPortraitFileExist(portraitUri)) {
                            portraitUriPath = generateAbsPortraitUrl(portraitUri);
                        } else {
                            PortraitUtils.deleteGroupPortrait(gid);
                            GroupTask.getInstance().generateAndRefreshGroupPortrait(
                                    gid, new SimpleResultCallback<Uri>() {
                                        @Override
                                        public void onSuccessOnUiThread(Uri uri) {
                                            if (acObserver != null) {
                                                Group groupToChange = cacheGroupInfo;
                                                if (groupToChange == null) {
                                                    groupToChange = new Group(gid,groupInfo.getGroupName(),uri);
                                                } else {
                                                    groupToChange.setPortraitUri(uri);
                                                }
                                                IMTask.IMKitApi.refreshGroupInfoCache(groupToChange);
                                                acObserver.getAcRceConversationObserver().onConversationInfoChanged(groupToChange,ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                                            }
                                        }
                                    }
                            );
                        }
                        groupInfo.setGroupPortrait(portraitUriPath);
                    }
                }
                contentVO.setList(group);
                AcImGsonContentVO<AcImContentListVO> contentListVO = new AcImGsonContentVO<>();
                contentListVO.setCode(RceErrorCode.ACIM_SUCCESS.getValue());
                contentListVO.setContent(contentVO);
                String toJson = DataHelper.gson.toJson(contentListVO);
                generalCallback.callbackGetFavoriteGroupList(toJson);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                AcImGsonContentVO contentVO = new AcImGsonContentVO();
                contentVO.setCode(rceErrorCode.getValue());
                contentVO.setMessage(rceErrorCode.getMessage());
                String toJson = DataHelper.gson.toJson(contentVO);
                generalCallback.callbackGetFavoriteGroupList(toJson);            
                }
        });
    }

    @Override
    public void getFavoriteContactList(String current, String size, final ACIMGeneralCallback generalCallback) {
        if (!mIsOnline) {
            AcImGsonContentVO resultVO = new AcImGsonContentVO();
            resultVO.setCode(RceErrorCode.UNKNOWN.getValue());
            resultVO.setMessage(EUExUtil.getString("plugin_uex_im_string_not_yet_login"));
            String toJson = DataHelper.gson.toJson(resultVO);
            generalCallback.callbackGetFavoriteContactList(toJson);
            return;
        }
        ACServiceTask.getInstance().getFavContacts(current, size, new Callback<AcImContentListVO<AcImFavContactVO>>() {
            @Override
            public void onSuccess(AcImContentListVO<AcImFavContactVO> contentVO) {
                List<AcImFavContactVO> query = contentVO.getList();
                if (query == null) {
                    query = new ArrayList<>();
                } else {
                    for (AcImFavContactVO contact : query) {
                        final String uid = contact.getUserId();
                        String portraitUrl = contact.getPortraitUri();
                        // An empty server portrait falls back to the RongIM cached user portrait.
                        if (TextUtils.isEmpty(portraitUrl)) {
                            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(uid);
                            if (userInfo != null && userInfo.getPortraitUri() != null) {
                                portraitUrl = userInfo.getPortraitUri().toString();
                            }
                        }
                        String portraitPath = "";
                        if (isPortraitFileExist(portraitUrl)) {
                            portraitPath = generateAbsPortraitUrl(portraitUrl);
                        } else {
                            // An unresolvable portrait triggers a background refresh of that
                            // user's staff info with no callback; this reply still sends "" for
                            // the contact.
                            UserTask.getInstance().getBatchStaffInfoListFromServerAndRefreshUserCache(uid, null);
                        }
                        contact.setPortraitUri(portraitPath);
                    }
                }
                
                contentVO.setList(query);
                AcImGsonContentVO<AcImContentListVO> contentListVO = new AcImGsonContentVO<>();
                contentListVO.setCode(RceErrorCode.ACIM_SUCCESS.getValue());
                contentListVO.setContent(contentVO);
                String toJson = DataHelper.gson.toJson(contentListVO);
                generalCallback.callbackGetFavoriteContactList(toJson);
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                AcImGsonContentVO contentVO = new AcImGsonContentVO();
                contentVO.setCode(rceErrorCode.getValue());
                contentVO.setMessage(rceErrorCode.getMessage());
                String toJson = DataHelper.gson.toJson(contentVO);
                generalCallback.callbackGetFavoriteContactList(toJson);
            }
        });
    }

    @Override
    public void getRecentConversationList(final Context context, final ACIMConversationObserver observer) {
        // Offline reply uses an empty JSONArray for dataList and the localized not-logged-in text.
        if (!mIsOnline) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("status", JSConstants.STATUS_NORMAL_FAIL);
                jsonObj.put("dataList", new JSONArray());
                jsonObj.put("errorMessage", EUExUtil.getString("plugin_uex_im_string_not_yet_login"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            observer.callbackGetRecentConversationList(jsonObj.toString());
            return;
        }
        RongIM.getInstance().getConversationList(
                new RongIMClient.ResultCallback<List<io.rong.imlib.model.Conversation>>() {
                    @Override
                    public void onSuccess(final List<io.rong.imlib.model.Conversation> conversations) {
                        // Parsing moves to the single-thread executor because it reads the
                        // conversation database and may issue several SDK calls per conversation.
                        getCallbackQueueExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                onGetConversationList(context,conversations,observer);
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("status", JSConstants.STATUS_NORMAL_FAIL);
                            jsonObj.put("dataList", "[]");
                            jsonObj.put("errorMessage", RceToJsonUtils.parseErrorCode(errorCode));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        observer.callbackGetRecentConversationList(jsonObj.toString());
                    }
                }, Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP
        );
    }

    /**
     * Keywords of the most recent search, used to drop results of older searches that finish
     * later.
     */
    private String mCurrentSearchText;
    @Override
    public void searchConversationList(final Context context, final String keywords,
            final ACIMConversationObserver observer) {
        if (!mIsOnline) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("status", JSConstants.STATUS_NORMAL_FAIL);
                jsonObj.put("dataList", "[]");
                jsonObj.put("errorMessage", RceToJsonUtils.parseErrorCode(RongIMClient.ErrorCode.UNKNOWN));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            observer.callbackSearchConversationList(jsonObj.toString());
            return;
        }
        // Stored before the request, so a later search replaces it while this one is still
        // running.
        mCurrentSearchText = keywords;
        Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE, 
            Conversation.ConversationType.GROUP};
        // Only text, image-text and file message object names are searched.
        String[] strings = {"RC:TxtMsg","RC:ImgTextMsg","RC:FileMsg"};
        IMTask.IMLibApi.searchConversations(keywords, conversationTypes, strings,
                new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
                    @Override
                    public void onSuccess(final List<SearchConversationResult> conversations) {
                        // Example: searching "ab" then "abc" sets the field to "abc"; if "ab"
                        // answers afterwards it is discarded and only the "abc" result reaches JS.
                        if (!TextUtils.isEmpty(mCurrentSearchText) && !mCurrentSearchText.equals(keywords)) {
                            return;
                        }
                        getCallbackQueueExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                onGetSearchConversationList(context,conversations,observer);
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("status", JSConstants.STATUS_NORMAL_FAIL);
                            jsonObj.put("dataList", "[]");
                            jsonObj.put("errorMessage", RceToJsonUtils.parseErrorCode(errorCode));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        observer.callbackSearchConversationList(jsonObj.toString());                    }
                });
        return;
    }

    @Override
    public void removeConversation(final String conversationType, final String targetId,
            final ACIMConversationObserver observer) {
        if (!mIsOnline) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("targetId", targetId);
                jsonObj.put("conversationType", conversationType);
                jsonObj.put("status", JSConstants.STATUS_NORMAL_FAIL);
                jsonObj.put("errorMessage", RceToJsonUtils.parseErrorCode(RongIMClient.ErrorCode.UNKNOWN));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            observer.callbackRemoveConversation(jsonObj.toString());
            return;
        }
        // The type string is mapped by getConversationType; an unrecognized one becomes NONE.
        RongIM.getInstance().removeConversation(getConversationType(conversationType), targetId,
                new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("targetId", targetId);
                    jsonObj.put("conversationType", conversationType);
                    // SDK true maps to status 0 and false to 1.
                    jsonObj.put("status", aBoolean ? 0 : 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.callbackRemoveConversation(jsonObj.toString());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("targetId", targetId);
                    jsonObj.put("conversationType", conversationType);
                    jsonObj.put("status", JSConstants.STATUS_NORMAL_FAIL);
                    jsonObj.put("errorMessage", RceToJsonUtils.parseErrorCode(errorCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.callbackRemoveConversation(jsonObj.toString());                }
        });
    }

    @Override
    public void getUserInfo(String uid, ACIMGeneralCallback generalCallback) {
        if (!mIsOnline) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("userId", "");
                jsonObj.put("userName", "");
                jsonObj.put("portraitUrl", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            generalCallback.callbackGetUserInfo(jsonObj.toString());
            return;
        }
        String portraitUrl = "";
        String userName = "";
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(uid);
        if (userInfo != null) {
            // An unknown uid leaves userName and portraitUrl empty; a null name from the cache
            // makes org.json drop the key.
            portraitUrl = userInfo.getPortraitUri() == null ? "" : userInfo.getPortraitUri().toString();
            userName = userInfo.getName();
        }

        // A relative cached portrait such as "p/1.png" becomes the media server value +
        // "/p/1.png"; existence is not checked here, unlike the list builders.
        portraitUrl = generateAbsPortraitUrl(portraitUrl);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", uid);
            jsonObj.put("userName", userName);
            jsonObj.put("portraitUrl", portraitUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        generalCallback.callbackGetUserInfo(jsonObj.toString());
        return;
    }

    @Override
    public void getGroupInfo(String gid, ACIMGeneralCallback generalCallback) {
        if (!mIsOnline) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("groupId", "");
                jsonObj.put("groupName", "");
                jsonObj.put("portraitUrl", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            generalCallback.callbackGetGroupInfo(jsonObj.toString());        
            return;
        }
        String portraitUrl = "";
        String groupName = "";
        Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(gid);
        if (groupInfo != null) {
            portraitUrl = groupInfo.getPortraitUri() == null ? "" : groupInfo.getPortraitUri().toString();
            groupName = groupInfo.getName();
        }

        portraitUrl = generateAbsPortraitUrl(portraitUrl);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("groupId", gid);
            jsonObj.put("groupName", groupName);
            jsonObj.put("portraitUrl", portraitUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        generalCallback.callbackGetGroupInfo(jsonObj.toString());
    }

    @Override
    public void setConversationToTop(final String conversationType, final String targetId,
            boolean isTop, final ACIMConversationObserver observer) {
        ConversationTask.getInstance().setConversationTop(getConversationType(conversationType), targetId, isTop,
                new BooleanResultCallback() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("targetId", targetId);
                    jsonObj.put("conversationType", conversationType);
                    jsonObj.put("status", aBoolean ? 0 : 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.callbackSetConversationToTop(jsonObj.toString());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("targetId", targetId);
                    jsonObj.put("conversationType", conversationType);
                    jsonObj.put("status", JSConstants.STATUS_NORMAL_FAIL);
                    jsonObj.put("errorMessage", RceToJsonUtils.parseRceErrorCode(errorCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                observer.callbackSetConversationToTop(jsonObj.toString());                }
        });
    }

    @Override
    public boolean startUIConversation(Context context, ConversationVO conversationVO) {
        if (!mIsOnline) {
            return false;
        }
        try {
            io.rong.imlib.model.Conversation.ConversationType rceConversationType = getConversationType(conversationVO
                    .getConversationType());
            String targetId = conversationVO.getTargetId();
            String conversationTitle = conversationVO.getConversationTitle();
            RongIM.getInstance().startConversation(context, rceConversationType,
                    targetId, conversationTitle);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean startUIUserDetail(Context context, String uid) {
        if (!mIsOnline) {
            return false;
        }
        try {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra(Const.USER_ID, uid);
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean closeUI() {
        EventBus.getDefault().post(new Event.BackToAppCanActivityEvent());
        return true;
    }
    
    @Override
    public boolean clearConversationUnreadCount(final ConversationVO conversationVO) {
        IMTask.IMLibApi.clearMessagesUnreadStatus(getConversationType(conversationVO.getConversationType()),
                conversationVO.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        RceLog.i(TAG, "clearConversationUnreadCount-targetId: "
                                + conversationVO.getTargetId() + " onSuccess: " + aBoolean);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        RceLog.i(TAG, "clearConversationUnreadCount-targetId: "
                                + conversationVO.getTargetId() + " onError："
                                + (errorCode != null ? errorCode.getValue() : ""));
                    }
                });
        return true;
    }

    @Override
    public boolean getMomentNtfMessageList(final ACIMConversationObserver acimConversationObserver) {
        ACMomentsTask.getInstance().getMomentNtfMessageList(new ACRCECustomRobotMsgObserver.SimpleACRCECustomRobotMsgObserver() {
            @Override
            public void cbGetMomentNtfMessageList(List<Message> messages) {
                if (acimConversationObserver != null) {
                    callbackGetMomentNtfMessageList(messages,acimConversationObserver);
                }
            }
        });
        return true;
    }

    @Override
    public boolean getMomentNtfUnreadCount(final ACIMConversationObserver acimConversationObserver) {
        ACMomentsTask.getInstance().getMomentNtfUnreadCount(
                new ACRCECustomRobotMsgObserver.SimpleACRCECustomRobotMsgObserver() {
                    @Override
                    public void cbGetMomentNtfUnreadCount(int count) {
                        if (acimConversationObserver != null) {
                            callbackGetMomentNtfUnreadCount(count, acimConversationObserver);
                        }
                    }
                }
        );
        return true;
    }

    @Override
    public boolean clearMomentNtfUnreadStatus() {
        ACMomentsTask.getInstance().clearMomentNtfUnreadStatus();
        return true;
    }

    @Override
    public boolean setNotificationType(NotificationConfig config) {
        if (!mIsOnline) {
            return false;
        }
        SettingTask.getInstance().setGlobalNotifyConfig(config);
        return true;
    }

    @Override
    public NotificationConfig getNotificationType() {
        return SettingTask.getInstance().getGlobalNotifyConfig();
    }

    /**
     * Set once in setServerConfig; portrait regeneration callbacks check it for null before
     * emitting MODIFIED events.
     */
    private ACRCEObserverObject acObserver;

    /**
     * Receives staff updates posted on EventBus after the registration in setServerConfig and
     * reports them to JS as a MODIFIED private conversation.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        final StaffInfo staffInfo = event.getStaffInfo();
        // Stops when the event has no staff info, or the user is not in the RongIM cache, or
        // setServerConfig has not stored an observer.
        if (staffInfo == null) return;

        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(staffInfo.getUserId());
        if (userInfo == null) return;

        if (mImConversationObserver != null) {
            RceLog.i(TAG, "onConversationInfoChanged Event.StaffInfoUpdateEvent: ");
            JSONObject jsonObject = new JSONObject();
            try {
                // Unlike the SDK conversation callbacks, the portrait is sent without an existence
                // check.
                jsonObject.put("conversationPortraitUrl",
                        generateAbsPortraitUrl(userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString()));
                jsonObject.put("targetId", userInfo.getUserId());
                jsonObject.put("conversationType", io.rong.imlib.model.Conversation.ConversationType.PRIVATE);
                jsonObject.put("conversationTitle", userInfo.getName());
                jsonObject.put("changeType", ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String toJson = jsonObject.toString();
            mImConversationObserver.onConversationInfoChanged(toJson);
            RceLog.i(TAG, "onConversationInfoChanged Event.StaffInfoUpdateEvent: " + toJson);
        }
    }

    /**
     * Present only between login and logout; conversation-state changes use it to replay the last
     * unread count.
     */
    private IUnReadMessageObserver mUnReadMessageObserver;

    private ConversationTask.ConversationStateChangedObserver mConversationStateChangedObserver;

    /**
     * Last total seen by the unread observer; replayed on conversation-state changes so JS and the
     * badge are refreshed.
     */
    private int mLastCountOfUnreadMessage;

    /**
     * Case-insensitive mapping: "Group" gives GROUP, "app_public_service" gives
     * APP_PUBLIC_SERVICE, and null or any other value gives NONE.
     */
    private Conversation.ConversationType getConversationType(String conversationType) {
        Conversation.ConversationType convType = Conversation.ConversationType.NONE;
        if ("private".equalsIgnoreCase(conversationType)) {
            convType = Conversation.ConversationType.PRIVATE;
        } else if ("group".equalsIgnoreCase(conversationType)) {
            convType = Conversation.ConversationType.GROUP;
        } else if ("system".equalsIgnoreCase(conversationType)) {
            convType = Conversation.ConversationType.SYSTEM;
        } else if ("public_service".equalsIgnoreCase(conversationType)) {
            convType = Conversation.ConversationType.PUBLIC_SERVICE;
        } else if ("app_public_service".equalsIgnoreCase(conversationType)) {
            convType = Conversation.ConversationType.APP_PUBLIC_SERVICE;
        }
        return convType;
    }
    
    private String generateAbsPortraitUrl(String originPortraitUri) {
        // Prefixes only non-empty paths that are not absolute or file/http(s) URLs, and only when
        // a server config exists. Example: "p/1.png" becomes the media server value + "/p/1.png".
        if (mRceServerConfigVO != null && !TextUtils.isEmpty(originPortraitUri)
                && !originPortraitUri.startsWith("/") && !originPortraitUri.startsWith("file://")
                && !originPortraitUri.startsWith("https://") && !originPortraitUri.startsWith("http://")) {
            originPortraitUri = mRceServerConfigVO.getMediaServer() + "/" + originPortraitUri;
        }
        // The custom handler always gets the last word, including for null or empty input.
        if (mCustomActionHandler != null) {
            originPortraitUri = mCustomActionHandler.handleAbsPathAtLast(originPortraitUri);
        }
        return originPortraitUri;
    }
    
    /**
     * One executor shared by conversation events and list builders so their work runs in
     * submission order.
     */
    private ExecutorService mCallbackQueueExecutor;
    
    private ExecutorService getCallbackQueueExecutor() {
        // Created on first use with a single worker thread; later calls reuse it.
        if (mCallbackQueueExecutor == null) {
            mCallbackQueueExecutor = Executors.newSingleThreadExecutor();
        }
        return mCallbackQueueExecutor;
    }
    
    /**
     * 处理 searchConversations 返回的结果
     * 
     * @param conversations
     */
    private void onGetSearchConversationList(final Context context,
            final List<SearchConversationResult> conversations,
            final ACIMConversationObserver imConversationObserver) {
        // The conversation database is read once per batch and shared by every
        // parseImLibConversation call.
        List<ConversationInfo> cacheConversationInfo = ConversationTask.getInstance().getConversationInfoListFromDb();
        JSONArray jsonArray = new JSONArray();
        for (SearchConversationResult resultConv : conversations) {
            // Each search hit is parsed through its conversation; hidden or invalid ones return
            // null and are skipped.
            JSONObject jsonObject = parseImLibConversation(context,
                    resultConv.getConversation(), cacheConversationInfo);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", JSConstants.STATUS_OK);
            jsonObj.put("errorMessage", "");
            jsonObj.put("dataList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imConversationObserver.callbackSearchConversationList(jsonObj.toString());
    }
    
    /**
     * 处理 RongIM.getInstance().getConversationList() 返回的会话列表
     * 
     * @param conversations
     */
    private void onGetConversationList(final Context context,
            final List<io.rong.imlib.model.Conversation> conversations,
            final ACIMConversationObserver imConversationObserver) {
        // Same batch read as the search path; a null conversation list yields an empty dataList
        // with status OK.
        List<ConversationInfo> cacheConversationInfo = ConversationTask.getInstance().getConversationInfoListFromDb();
        JSONArray jsonArray = new JSONArray();
        if (conversations != null) {
            for (io.rong.imlib.model.Conversation conversation : conversations) {
                JSONObject jsonObject = parseImLibConversation(context, conversation, cacheConversationInfo);
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
            }
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", JSConstants.STATUS_OK);
            jsonObj.put("errorMessage", "");
            jsonObj.put("dataList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imConversationObserver.callbackGetRecentConversationList(jsonObj.toString());
    }

    /**
     * 解析 imlib 的 conversation 对象
     * 
     * @param conversation
     *            SDK 的 conversation 对象
     * @return 转换后的 JSON 对象，会话需隐藏或为无效群组时返回 null
     */
    private JSONObject parseImLibConversation(final Context context, io.rong.imlib.model.Conversation conversation,
            List<ConversationInfo> cacheConversationInfo) {

        // The moments system conversation is never listed.
        if (!shouldConversationDisplay(conversation)) {
            RceLog.i(TAG, "Find a HIDE conversation, remove it: " + conversation.getTargetId());
             return null;
        }
        
        if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
        
            // A group marked invalid by a REMOVE event is removed together with its messages
            // whenever it is met here.
            if (CacheTask.getInstance().isInvalidGroup(conversation.getTargetId())) {
                
                RceLog.i(TAG, "Find an INVALID GROUP, remove it: " + conversation.getTargetId());
                                
                RongIM.getInstance().removeConversation(conversation.getConversationType(), 
                        conversation.getTargetId(), null);
                
                RongIM.getInstance().clearMessages(conversation.getConversationType(), 
                        conversation.getTargetId(), null);
                
                return null;
                
            }
        
        }
        
        boolean userNeedSync = false;
        if (cacheConversationInfo != null) { // 按数据库中记录的会话设置同步置顶和免打扰状态
            // A match needs both the numeric type value and the target id; top and mute state are
            // copied from that record into the SDK.
            for (ConversationInfo cacheConv : cacheConversationInfo) {
                if (cacheConv.getConversationType() == conversation.getConversationType()
                        .getValue() && cacheConv.getTargetId().equals(conversation.getTargetId())) {
                    userNeedSync = true;
                    RongIM.getInstance().setConversationToTop(conversation.getConversationType(),
                            cacheConv.getTargetId(), cacheConv.isTop(), null);
                    RongIM.getInstance().setConversationNotificationStatus(conversation.getConversationType(),
                            cacheConv.getTargetId(), cacheConv.isMute() ? Conversation.ConversationNotificationStatus
                                    .DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY, null);
                    break;
                }
            }
        }
        if (!userNeedSync) { // 数据库中没有此会话记录，设置回默认值
            // The resets are sent only when the current state differs from the default.
            if (conversation.isTop()) {
                IMTask.IMKitApi.setConversationToTop(conversation.getConversationType(), 
                        conversation.getTargetId(), false, null);
            }
            if (conversation.getNotificationStatus().equals(Conversation.ConversationNotificationStatus
                    .DO_NOT_DISTURB)) {
                IMTask.IMKitApi.setConversationNotificationStatus(conversation.getConversationType(), 
                        conversation.getTargetId(), Conversation.ConversationNotificationStatus.NOTIFY, null);
            }
        }
        JSONObject msgObject = new JSONObject();
        try {
            String targetId = conversation.getTargetId();
            String conversationTitle = conversation.getConversationTitle();
            String portraitUrl = conversation.getPortraitUrl();
            io.rong.imlib.model.Conversation.ConversationType conversationType = conversation.getConversationType();

            msgObject.put("conversationType", conversationType);

            boolean portraitUrlExist = isPortraitFileExist(portraitUrl);

            RceLog.i(TAG, "parseImLibConversation: " + targetId + ", title = " + conversationTitle
                    + ", url = " + portraitUrl + ", exist = " + portraitUrlExist);
            // Title and portrait are looked up again when the title is empty or the portrait
            // cannot be resolved.
            if (TextUtils.isEmpty(conversationTitle) || !portraitUrlExist) {

                if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                    if (userInfo != null) {
                        conversationTitle = userInfo.getName();
                        portraitUrl = userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString();
                    }
                    portraitUrlExist = isPortraitFileExist(portraitUrl);
                    if (!portraitUrlExist) {
                        // For a private chat with no resolvable portrait the staff info is
                        // refreshed from the server in the background with no callback.
                        UserTask.getInstance().getBatchStaffInfoListFromServerAndRefreshUserCache(targetId, null);
                    }
                    RceLog.i(TAG, "parseImLibConversation-PRIVATE: " + targetId + ", url = " + portraitUrl + ", exist = " + portraitUrlExist);

                } else if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                    Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
                    if (groupInfo != null) {
                        conversationTitle = groupInfo.getName();
                        portraitUrl = groupInfo.getPortraitUri() == null ? null : groupInfo.getPortraitUri().toString();

                        portraitUrlExist = isPortraitFileExist(portraitUrl);
                        // A group portrait that cannot be resolved is deleted locally and
                        // regenerated; the callback updates the cached Group and emits a MODIFIED
                        // event.
                        if (!portraitUrlExist) {
                            PortraitUtils.deleteGroupPortrait(targetId);
                            GroupTask.getInstance().generateAndRefreshGroupPortrait(
                                    targetId, new SimpleResultCallback<Uri>() {
                                        @Override
                                        public void onSuccessOnUiThread(Uri uri) {
                                            if (acObserver != null) {
                                                groupInfo.setPortraitUri(uri);
                                                IMTask.IMKitApi.refreshGroupInfoCache(groupInfo);
                                                acObserver.getAcRceConversationObserver().onConversationInfoChanged(groupInfo,ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                                            }
                                        }
                                    }
                            );                        
                        }
                        RceLog.i(TAG, "parseImLibConversation-GROUP: " + targetId + ", url = " + portraitUrl + ", exist = " + portraitUrlExist);

                    }
                } else {
                    RceLog.i(TAG, "未知会话类型，无法更新会话信息：" + conversationType.getName());
                }

                // Recomputed after the lookups so the final flag matches the final URL, also for
                // types that were not looked up.
                portraitUrlExist = isPortraitFileExist(portraitUrl);

                RceLog.i(TAG, "会话信息不全，主动获取： targetId: " + targetId + " title: " + conversationTitle + " portraitUrl: " + portraitUrl);
            }
            portraitUrl = generateAbsPortraitUrl(portraitUrl);

            if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                // groupType is the ordinal of the group's type from the local database and is left
                // out when the group is not stored there.
                GroupInfo groupInfo = GroupTask.getInstance().getGroupInfoFromDb(targetId);
                if (groupInfo != null) {
                    msgObject.put("groupType", groupInfo.getType().ordinal());
                }
            }

            msgObject.put("conversationTitle", conversationTitle);
            msgObject.put("conversationDraft", conversation.getDraft());
            // The latest message is given as a description text built by RongMessageParser.
            msgObject.put("latestMessage", RongMessageParser.getDescByRongMsgType(context, conversation));
            msgObject.put("senderUserId", conversation.getSenderUserId());
            String senderUserName = conversation.getSenderUserName();
            // An empty sender name falls back to the cached user's name.
            if (TextUtils.isEmpty(senderUserName)) {
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getSenderUserId());
                if (userInfo != null) {
                    senderUserName = userInfo.getName();
                }
            }
            msgObject.put("senderUserName", senderUserName);

            msgObject.put("receivedTime", conversation.getReceivedTime());
            msgObject.put("sentTime", conversation.getSentTime());
            msgObject.put("targetId", targetId);
            msgObject.put("unreadMessageCount", conversation.getUnreadMessageCount());
            msgObject.put("mentionedCount", conversation.getMentionedCount());
            // The portrait is sent only when resolvable, otherwise "".
            msgObject.put("conversationPortraitUrl", portraitUrlExist ? portraitUrl : "");
            msgObject.put("isNeedNotify", conversation.getNotificationStatus().equals(
                    Conversation.ConversationNotificationStatus.NOTIFY) ? 1 : 0);
            msgObject.put("isTop", conversation.isTop() ? 1 : 0);
        } catch (Exception e) {
            // Any failure while filling the object is only logged; the partly filled object is
            // still returned and listed.
            LogUtils.w(TAG, "parseImLibConversation", e);
        }
        return msgObject;
    }
    
    private boolean shouldConversationDisplay(io.rong.imlib.model.Conversation conversation) {
        // A null conversation is treated as displayable; otherwise only the moments system id is
        // hidden.
        if (conversation == null) {
            return true;
        }
        return !ACMomentsTask.getInstance().getMomentSysId().equals(conversation.getTargetId());
    }
    
    private void callbackGetMomentNtfMessageList(final List<Message> messages,
            ACIMConversationObserver acimConversationObserver) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            if (messages != null) {
                for (Message message : messages) {
                    array.put(RongMessageParser.getJsonObjectFromRongMessage(message));
                }
            }
            jsonObject.put("messageList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        acimConversationObserver.cbGetMomentNtfMessageList(jsonObject.toString());
    }

    private void callbackGetMomentNtfUnreadCount(int count,
            ACIMConversationObserver acimConversationObserver) {
        JSONObject object = new JSONObject();
        try {
            object.put("unreadCount", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        acimConversationObserver.cbGetMomentNtfUnreadCount(object.toString());
    }
    
    private boolean isPortraitFileExist(String portraitUrl) {
        if (!TextUtils.isEmpty(portraitUrl) && !TextUtils.isEmpty(portraitUrl.trim())) {
            if (portraitUrl.toLowerCase().startsWith("file://")) {
                return new File(portraitUrl.substring(7)).exists();
            } else if (portraitUrl.toLowerCase().startsWith("http") || portraitUrl.toLowerCase().startsWith("https")) {
                return true;
            } else {
              // Other strings count as existing only if the custom handler accepts them, and false
              // when no handler is set.
              if (mCustomActionHandler != null) {
                  return mCustomActionHandler.handleIsPortraitUrlExistAtLast(portraitUrl);
              }  
            }
        }
        return false;
    }
}
