/*
 * Connects the app's task framework to the RongCloud IM SDK. onInit sets up the vendor push
 * channels, the server address and the SDK, then registers listeners for received messages,
 * connection changes, user-info lookups and conversation-list gestures. The login lifecycle
 * callbacks connect or log out and report results through the TaskDispatcher handed to onInit.
 * Each incoming message passes through the registered MessageRouters, then a quiet-time mention
 * check, then the global sound, vibration and notification settings. The observer and router lists
 * are created inside onInit, so the add and remove methods work only after onInit has run.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEConversationObserver;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.MediaFileVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.NotificationConfig;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.RobotUserInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.SystemUtils;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongNotificationManager;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utils.NotificationUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton; the push, server and listener setup in onInit is global SDK state, so
 * this object acts as the single owner of that setup.
 */
public class IMTask extends ITask {
    /**
     * Every router is asked about every received message, in the order they were added; one router
     * handling a message does not stop the later ones.
     */
    private ArrayList<MessageRouter> messageRouters;
    /**
     * Both static handles stay null until the end of onInit assigns them.
     */
    public static RongIM IMKitApi;
    public static RongIMClient IMLibApi;
    /**
     * Notified on the UI thread through the dispatcher's handler, not on the SDK callback thread.
     */
    private List<ConnectStateObserver> connectStateObservers;
    /**
     * Holds a single slot, so a second registration replaces the first rather than adding to it.
     */
    private ConversationClickObserver conversationClickObserver;
    /**
     * Time in milliseconds of the last alert that was not throttled; it limits alerts to one per
     * 3000 ms window.
     */
    private long lastSoundTime;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private IMTask() {
    }

    /**
     * Holder idiom: the JVM creates the instance lazily and thread-safely the first time
     * getInstance touches this class.
     */
    private static class SingleTonHolder {
        private static IMTask sIns = new IMTask();
    }

    public static IMTask getInstance() {
        return IMTask.SingleTonHolder.sIns;
    }

    /**
     * Push config and the server address are set before RongIM.init, and the listeners are
     * registered after it, so this order should be kept.
     */
    @Override
    public void onInit(final Context context, EABConfig eabConfig, final TaskDispatcher taskDispatcher) {
        super.onInit(context, eabConfig, taskDispatcher);

        //初始化推送
        PushConfig.Builder builder = new PushConfig.Builder();
        // FCM and GCM are always off; the other vendor channels follow the EABConfig flags or
        // credentials.
        builder.enableFCM(false);
        builder.enableGCM(false);
        builder.enableHWPush(eabConfig.isHmsPush());
        // The configured Mi credentials are used only when both the id and the key are non-empty;
        // otherwise the empty pair is passed.
        if (!TextUtils.isEmpty(eabConfig.getMiAppId()) && !TextUtils.isEmpty(eabConfig.getMiAppkey())) {
            builder.enableMiPush(eabConfig.getMiAppId(), eabConfig.getMiAppkey());
        } else {
            builder.enableMiPush("", "");
        }
        builder.enableVivoPush(eabConfig.isVivoPush());
        // Follows the same both-or-neither rule as the Mi credentials above.
        if (!TextUtils.isEmpty(eabConfig.getMeizuAppId()) && !TextUtils.isEmpty(eabConfig.getMeizuAppkey())) {
            builder.enableMeiZuPush(eabConfig.getMeizuAppId(), eabConfig.getMeizuAppkey());
        } else {
            builder.enableMeiZuPush("", "");
        }
        // Follows the same both-or-neither rule for Oppo.
        if (!TextUtils.isEmpty(eabConfig.getOppoAppId()) && !TextUtils.isEmpty(eabConfig.getOppoAppkey())) {
            builder.enableOppoPush(eabConfig.getOppoAppId(), eabConfig.getOppoAppkey());
        } else {
            builder.enableOppoPush("", "");
        }
        PushConfig config = builder.build();
        RongPushClient.setPushConfig(config);
        //设置服务器地址
        if (!TextUtils.isEmpty(eabConfig.getNaviServer())) {
            // Applied only when a navi server is configured; the media server value is passed
            // along even if it is empty.
            RongIM.setServerInfo(eabConfig.getNaviServer(), eabConfig.getMediaServer());
        }
        // 融云IMKit初始化
        RongIM.init(context, eabConfig.getAppKey());
        RongIMClient.getInstance().enableHttpsSelfCertificate(false);

        // Returning true from onReceived marks the message as handled for the SDK.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                boolean handled = false;

                try {

                    // handled is an OR over all routers. For example, routers returning false,
                    // true, false give true, and all three still run.
                    for (MessageRouter router : messageRouters) {
                        if (router.onReceived(message, left)) handled = true;
                    }
                } catch (Exception e) {
                    RceLog.e("IMTaskRouter", "MessageRouter Error: ", e);
                    throw e;
                }

                // The mention check runs only when no router handled the message.
                if (!handled) {
                    //处理免打扰时段内的@消息
                    handled = handleMentionedMessage(message);
                }

                if (!handled) {
                    //处理全局声音、振动、通知配置
                    try {
                        // An exception here is swallowed and handled stays false, so a broken
                        // notify setting falls back to unhandled.
                        handled = handleGlobalNotifyConfig(context, message, left);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return handled;
            }
        });

        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(final ConnectionStatus status) {
                RceLog.d(TAG, "onChanged : " + status);
                // The status is forwarded through the UI handler, so observers may update views
                // directly.
                taskDispatcher.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (final ConnectStateObserver observer : connectStateObservers) {
                            observer.onChanged(status);
                        }
                    }
                });

                // On an invalid token, a new token is fetched and cached, then used to reconnect.
                // The null callback means that reconnect's outcome reaches only the status
                // listener, not the dispatcher.
                if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT)) {
                    //token失效，需要重新获取token
                    AuthTask.getInstance().refreshToken(new SimpleResultCallback<String>() {
                        @Override
                        public void onSuccessOnUiThread(String rcToken) {
                            //更新融云token
                            CacheTask.getInstance().cacheToken(rcToken);

                            //开始连接
                            RongIM.connect(rcToken, (RongIMClient.ConnectCallback) null);
                        }
                    });
                }
            }
        });

        // The provider always returns null synchronously. The real info is fetched asynchronously
        // and pushed into the SDK with refreshUserInfoCache, and the AppCan observer is told that
        // the conversation info changed.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(final String userId) {
                RceLog.i(TAG, "setUserInfoProvider getUserInfo: ==== " + userId);
                // An empty or null id throws instead of returning null.
                if (TextUtils.isEmpty(userId)) {
                    throw new RuntimeException("userId can't be null");
                }
                // The file-transfer robot is resolved as a robot user; every other id is looked up
                // as a staff member.
                if (userId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    UserTask.getInstance().getRobotUserInfo(FeatureConfigManager.getInstance().getFileTransferRobotId(), new SimpleResultCallback<RobotUserInfo>() {
                        @Override
                        public void onSuccessOnUiThread(RobotUserInfo result) {
                            // With no portrait URL, an avatar is generated from the robot's name
                            // and id.
                            Uri portrait = TextUtils.isEmpty(result.getPortraitUrl()) ?
                                    Uri.parse(DefaultPortraitGenerate.generateDefaultAvatar(result.getName(), result.getId())) : Uri.parse(result.getPortraitUrl());
                            String name;
                            name = result.getName();
                            UserInfo userInfo = new UserInfo(userId, name, portrait);
                            RongIM.getInstance().refreshUserInfoCache(userInfo);

                            if (null != taskDispatcher.getAcRceObserver()) {
                                taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(userInfo, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                            }

                        }
                    });

                } else {
                    // Staff results go through refreshRongIMUserCache, which applies the alias and
                    // portrait rules.
                    UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo result) {
                            refreshRongIMUserCache(result, userId);
                        }
                    });
                }

                return null;
            }
        }, true);

        // Read receipts are enabled only for private and group conversations.
        Conversation.ConversationType[] types = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
        RongIM.getInstance().setReadReceiptConversationTypeList(types);

        RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
        RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目

        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
                // Delegated to the registered click observer; returns false when none is set.
                if (null != conversationClickObserver) {
                    return conversationClickObserver.onConversationPortraitClick(context, conversationType, s);
                }
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                // Portrait long-presses are never consumed.
                return false;
            }

            @Override
            public boolean onConversationLongClick(final Context context, View view, final UIConversation uiConversation) {
                // A gathered entry gets a one-item menu (remove). Any other entry gets two items:
                // set or cancel top, then remove.
                final String[] items;
                final boolean isTop = uiConversation.isTop();
                final boolean isGathered = uiConversation.getConversationGatherState();
                if (isGathered) {
                    items = new String[1];
                    items[0] = context.getResources().getString(io.rong.imkit.R.string.rc_conversation_list_dialog_remove);
                } else {
                    items = new String[2];
                    // These strings are resolved by name in the host app's package at runtime. If
                    // the name is absent, getIdentifier returns 0 and getString throws
                    // Resources.NotFoundException.
                    String cancelTop = context.getResources().getString(context.getResources().getIdentifier("rce_conversation_list_dialog_cancel_top", "string", context.getPackageName()));
                    String setTop = context.getResources().getString(context.getResources().getIdentifier("rce_conversation_list_dialog_set_top", "string", context.getPackageName()));
                    // Shows the action that toggles the current state. For example, isTop false
                    // shows the "set top" text.
                    items[0] = !isTop ? setTop : cancelTop;
                    items[1] = context.getResources().getString(context.getResources().getIdentifier("rce_conversation_list_dialog_remove", "string", context.getPackageName()));
                }

                OptionsPopupDialog.newInstance(context, items)
                        .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            public void onOptionsItemClicked(int which) {
                                // Index 0 means "remove all" for a gathered entry and "toggle top"
                                // for any other; index 1 exists only in the two-item menu.
                                switch (which) {
                                    case 0:
                                        if (isGathered) {
                                            // Removes every conversation of the gathered type one
                                            // by one; a null or empty list and errors are ignored.
                                            RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                                                @Override
                                                public void onSuccess(List<Conversation> conversations) {
                                                    if (conversations != null && conversations.size() > 0) {
                                                        for (Conversation con : conversations) {
                                                            RongIMClient.getInstance().removeConversation(con.getConversationType(), con.getTargetId(), null);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode e) {

                                                }
                                            }, uiConversation.getConversationType());
                                        }else {
                                            // The top state is set through ConversationTask first,
                                            // and the local SDK state is changed only after that
                                            // reports true.
                                            ConversationTask.getInstance().setConversationTop(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), !isTop, new BooleanResultCallback() {
                                                @Override
                                                public void onTrueOnUiThread() {
                                                    RongIM.getInstance().setConversationToTop(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), !isTop, null);
                                                }
                                            });
                                        }

                                        break;

                                    case 1:
                                        // The entry is removed locally with no result callback.
                                        RongIM.getInstance().removeConversation(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), null);
                                        break;
                                }

                            }
                        }).show();
                // The long-press is always consumed, so the SDK's own menu does not show.
                return true;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                // Same delegation rule as the portrait click.
                if (null != conversationClickObserver) {
                    return conversationClickObserver.onConversationClick(context, view, uiConversation);
                }
                return false;
            }
        });

        // These lists are created after the listeners above are registered; the listeners read
        // them only when they fire.
        connectStateObservers = new ArrayList<>();
        IMKitApi = RongIM.getInstance();
        IMLibApi = RongIMClient.getInstance();
        messageRouters = new ArrayList<>();

        // Registers the custom message type so the SDK can decode it.
        RongIM.registerMessageType(UpdateStatusMessage.class);
    }

    /**
     * Builds the SDK UserInfo from a StaffInfo. The robot check uses staffInfo's own user id,
     * while the cache entry is keyed by the userId argument.
     */
    public void refreshRongIMUserCache(StaffInfo staffInfo, String userId) {
        Uri portrait;
        // Only the approval robot uses its stored portrait URL, or an empty URI when none is
        // stored. Every other staff member gets a generated avatar, even if a portrait URL exists.
        if (staffInfo.getUserId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
            portrait = Uri.parse(TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? "" : staffInfo.getPortraitUrl());
        } else {
            portrait = Uri.parse(DefaultPortraitGenerate.generateDefaultAvatar(staffInfo));
        }
        String name;
        name = staffInfo.getName();
        // A non-empty alias replaces the name. For example, name "A" with alias "B" shows "B".
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            name = staffInfo.getAlias();
        }

        RceLog.i(TAG, "IMTask==>updateStaffInfoCache===>userId:" + userId + " name:" + name + " portrait:" + portrait);
        final UserInfo userInfo = new UserInfo(userId, name, portrait);
        RongIM.getInstance().refreshUserInfoCache(userInfo);

        // Notifies the AppCan observer only when the dispatcher has one.
        if (null != taskDispatcher.getAcRceObserver()) {
            taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(userInfo, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
        }
    }

    @Override
    public void onLoginSuccess(String rongCloudToken, StaffInfo staffInfo) {
        RceLog.i(TAG, "onLoginSuccess, do connect");
        // Every outcome is reported to the dispatcher, so it learns of success or failure for this
        // connect.
        RongIM.connect(rongCloudToken, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
                RceLog.e(TAG, "RongIM.connect onTokenIncorrect： RC_CONN_USER_OR_PASSWD_ERROR");
                // An invalid token is reported as RC_CONN_USER_OR_PASSWD_ERROR, the code that
                // onConnectFail answers with a token refresh.
                taskDispatcher.connectFail(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
            }

            public void onSuccess(String s) {
                taskDispatcher.connectSuccess(s);
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
                RceLog.e(TAG, "RongIM.connect onError：" + errorCode);
                taskDispatcher.connectFail(errorCode);
            }
        });
    }

    @Override
    public void onReLogin(ReLoginType reloginReason) {
        RceLog.d(TAG, "onReLogin");
        // Re-login, logout and going inactive all end the same way, with an SDK logout.
        RongIM.getInstance().logout();
    }

    @Override
    public void onLogout() {
        RceLog.d(TAG, "onLogout");
        RongIM.getInstance().logout();
    }

    @Override
    public void onInactive() {
        RceLog.d(TAG, "onInactive");
        RongIM.getInstance().logout();
    }

    @Override
    public void onConnectFail(RongIMClient.ErrorCode code) {
        RceLog.e(TAG, "onConnectFail: " + code);
        // A token error gets a single refresh-and-reconnect. Failures of that reconnect are
        // reported as login failures, not as new connect failures, except when the token is still
        // incorrect.
        if (code.equals(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR)) {
            //token不正确，需要重新刷新token
            AuthTask.getInstance().refreshToken(new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String rcToken) {

                    //更新融云token
                    CacheTask.getInstance().cacheToken(rcToken);

                    //开始连接
                    RongIM.connect(rcToken, new RongIMClient.ConnectCallback() {
                        public void onTokenIncorrect() {
                            taskDispatcher.connectFail(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
                        }

                        public void onSuccess(String s) {
                            taskDispatcher.connectSuccess(s);
                        }

                        public void onError(RongIMClient.ErrorCode errorCode) {
                            RceLog.e(TAG, "refreshToken connect response: " + errorCode);
                            // An over-frequency error is treated as a success, using the cached
                            // user id as the connect result.
                            if (errorCode.equals(RongIMClient.ErrorCode.RC_CONN_OVERFREQUENCY)) {
                                taskDispatcher.connectSuccess(CacheTask.getInstance().getUserId());
                            } else {
                                // Any other error on the retry becomes a username/password
                                // mismatch.
                                taskDispatcher.loginFail(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH, null);
                            }
                        }
                    });

                }

                @Override
                public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                    super.onFailOnUiThread(rceErrorCode);
                    // If the token refresh itself fails, its error code is passed on as the login
                    // failure.
                    taskDispatcher.loginFail(rceErrorCode, null);
                }
            });
        } else if (code.equals(RongIMClient.ErrorCode.RC_CONN_USER_BLOCKED)) {
            //用户被封禁
            CacheTask.getInstance().clearAllCache();

            taskDispatcher.loginFail(RceErrorCode.USER_BLOCKED, null);
        } else {
            // Every other connect error is reported as UNKNOWN.
            taskDispatcher.loginFail(RceErrorCode.UNKNOWN, null);
        }
    }

    /**
     * Reconnects with the cached token and no callback; the outcome shows up only through the
     * connection status listener.
     */
    public void resumeConnect() {
        String token = CacheTask.getInstance().getToken();
        RongIM.connect(token, (RongIMClient.ConnectCallback) null);
    }

    public interface ConnectStateObserver extends ITaskObserver {
        void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status);
    }

    public void addConnectStateObserver(@NonNull ConnectStateObserver observer) {
        // Duplicates are not filtered; an observer added twice is notified twice.
        connectStateObservers.add(observer);
    }

    public void removeConnectStateObserver(@NonNull ConnectStateObserver observer) {
        // Removes one matching registration per call.
        connectStateObservers.remove(observer);
    }


    public void addMessageRouter(MessageRouter mr) {
        // The order of adding sets the order in which routers see each message.
        messageRouters.add(mr);
    }

    public void removeMessageRouter(MessageRouter mr) {
        messageRouters.remove(mr);
    }

    public interface MessageRouter {
        // true，表示已处理, false 未处理
        boolean onReceived(Message message, int left);
    }

    public void removeConversation(final Conversation.ConversationType type, final String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        // Thin pass-through to the SDK removal, with the caller's callback.
        RongIM.getInstance().removeConversation(type, targetId, callback);
    }

    public boolean isAccountBlocked() {
        RongIMClient.ConnectionStatusListener.ConnectionStatus currentConnectStatus = RongIMClient.getInstance().getCurrentConnectionStatus();
        // True only when the SDK's current status is CONN_USER_BLOCKED.
        return currentConnectStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONN_USER_BLOCKED);
    }

    public void getImageMessageFileInfo(ImageMessage content, final SimpleResultCallback<MediaFileVO> callback) {
        // The file name is the text after the last "/" of the remote URL, and the type is the text
        // after its last ".". For example, ".../img/photo.jpg" gives "photo.jpg" and "jpg". With
        // no "/" the name is null and the type is "".
        String remoteUrl = (content.getRemoteUri() == null) ? null : content.getRemoteUri().toString();
        final String finalFileName = (TextUtils.isEmpty(remoteUrl) || !remoteUrl.contains("/")) ? null : remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
        String fileType = (TextUtils.isEmpty(finalFileName) || !finalFileName.contains(".")) ? "" : finalFileName.substring(finalFileName.lastIndexOf(".") + 1);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The disk cache must be on, because the size is later read from the disk-cached file.
        builder.cacheInMemory(true).cacheOnDisk(true);
        DisplayImageOptions options = builder.build();
        final String finalFileType = fileType;
        final String remoteImageUrl = remoteUrl;
        // Loading the image also places it in the disk cache; the result is sent through callback,
        // which may be null.
        ImageLoader.getInstance().loadImage(remoteUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Every load failure, whatever the reason, is reported as NETWORK_ERROR.
                RceLog.i(TAG, "addFileToSave-pre-loading: onLoadingFailed: " + s);
                if (null != callback) {
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                RceLog.i(TAG, "addFileToSave-pre-loading: onLoadingComplete: " + s);
                // The size falls back to 0 when the disk cache has no file for the URL.
                File file = ImageLoader.getInstance().getDiskCache().get(remoteImageUrl);
                long size = 0L;
                if (file != null && file.exists()) {
                    size = file.length();
                }

                if (null != callback) {
                    callback.onSuccess(new MediaFileVO(finalFileName, remoteImageUrl, finalFileType, size));
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // A cancelled load is reported the same way as a failure.
                RceLog.i(TAG, "addFileToSave: onLoadingCancelled: " + s);
                if (null != callback) {
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
                return;
            }
        });
    }


    //------------------------------------------会话点击事件监听----------------------------------------
    public interface ConversationClickObserver extends ITaskObserver {
        /**
         * Returning true consumes the click, and the SDK then skips its default action.
         */
        boolean onConversationPortraitClick(final Context context, final Conversation.ConversationType conversationType, final String targetId);

        boolean onConversationClick(final Context context, final View view, final UIConversation info);
    }

    public void addConversationClickObserver(ConversationClickObserver observer) {
        // Replaces any observer already registered.
        this.conversationClickObserver = observer;
    }

    public void removeConversationClickObserver(ConversationClickObserver observer) {
        // Clears the slot whatever observer is passed in.
        this.conversationClickObserver = null;
    }

    //----------------------------------------声音、振动、通知、@提醒控制-------------------------------------

    private boolean handleMentionedMessage(Message message) {
        // Returns true only for a mention of all members, or of the current user by id, that
        // arrives during quiet time. That stops the global notify stage, and the listener returns
        // true for the message.
        if (message.getContent().getMentionedInfo() != null) {
            MentionedInfo mentionedInfo = message.getContent().getMentionedInfo();
            // For example, a PART mention whose id list lacks the current user gives false, and
            // the message goes on to the notify stage.
            if (mentionedInfo.getType().equals(MentionedInfo.MentionedType.ALL) || (mentionedInfo.getType().equals((MentionedInfo.MentionedType.PART)) && mentionedInfo.getMentionedUserIdList() != null && mentionedInfo.getMentionedUserIdList().contains(RongIMClient.getInstance().getCurrentUserId()))) {
                if (MessageNotificationManager.getInstance().isInQuietTime()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理全局的声音、振动、通知设置
     *
     * @param context
     * @param message
     * @param left
     * @return true 处理成功（不要调用系统默认处理方式）; false 未处理
     */
    private boolean handleGlobalNotifyConfig(Context context, Message message, int left) {
        // First path: a background notification with hidden content. Second path: sound or
        // vibration chosen by the configured type and the ringer mode. The result is false when
        // neither applies.
        NotificationConfig notifyConfig = SettingTask.getInstance().getGlobalNotifyConfig();
        boolean isInBackground = SystemUtils.isInBackground(context);
        ConversationKey conversationKey = ConversationKey.obtain(message.getTargetId(), message.getConversationType());
        Conversation.ConversationNotificationStatus conversationNotifyStatus = RongContext.getInstance().getConversationNotifyStatusFromCache(conversationKey);
        //隐藏内容推送
        if (conversationNotifyStatus == Conversation.ConversationNotificationStatus.NOTIFY
                && isInBackground
                && !NotificationConfig.NotifyType.NONE.equals(notifyConfig.getType())
                && Boolean.TRUE.equals(notifyConfig.getIsContentHidden())) {
            // Taken only when the conversation allows notifications, the app is in the background,
            // the type is not NONE and content hiding is explicitly TRUE; a null flag counts as
            // not hidden.
            PushNotificationMessage pushMessage = new PushNotificationMessage();
            String notificationPlaceholder = notifyConfig.getNotificationPlaceholder();
            // An empty placeholder falls back to a fixed default text.
            pushMessage.setPushContent(TextUtils.isEmpty(notificationPlaceholder) ? "您有新消息" : notificationPlaceholder);
            pushMessage.setConversationType(RongPushClient.ConversationType.setValue(message.getConversationType().getValue()));
            pushMessage.setTargetId(message.getTargetId());
            pushMessage.setSenderId(message.getSenderUserId());
            // The notification title is the app's label.
            pushMessage.setTargetUserName(context.getString(context.getApplicationInfo().labelRes));
            pushMessage.setObjectName(message.getObjectName());
            pushMessage.setPushFlag("false");

            // 通过推送接口发送通知
            RongPushClient.sendNotification(context, pushMessage);
            return true;
        }
        // 声音、振动
        NotificationConfig.NotifyType notifyType = notifyConfig.getType();
        // Checks whether the message's conversation is currently open on screen.
        boolean isInConversationPager = isInConversationPager(message.getTargetId(), message.getConversationType());
        RceLog.d("handleGlobalNotifyConfig", "isInBackground:" + isInBackground + " isInConversationPager:" + isInConversationPager + " left messages:" + left + " notifyType:" + notifyType);
        // A null type leaves the message unhandled.
        if (notifyType != null) {
            switch (notifyType) {
                case SOUND:
                case VIBRATE:
                // SOUND, VIBRATE and MUTE all end as handled. Any other type, such as NONE,
                // reaches default and returns false.
                case MUTE: {

                    // Chatroom messages are consumed with no alert.
                    if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                        return true;
                    } else {
                        //后台时交给通知管理处理
                        if (isInBackground) {
                            // In the background the SDK's notification manager raises the
                            // notification.
                            RongNotificationManager.getInstance().onReceiveMessageFromApp(message);
                            return true;
                        }
                        // No alert while the conversation is open, for any message except the last
                        // of a batch (left != 0), or within 3000 ms of the last alert. For
                        // example, an alert at 10000 ms blocks a message at 12500 ms, and one at
                        // 13001 ms plays.
                        if (isInConversationPager || left != 0 || System.currentTimeMillis() - lastSoundTime <= 3000) {
                            return true;
                        }
                        // The window is reset before the ringer check, so a message in silent mode
                        // also starts a new 3000 ms window.
                        lastSoundTime = System.currentTimeMillis();
                        int ringerMode = NotificationUtil.getRingerMode(context);
                        // In silent mode there is no sound and no vibration.
                        if (ringerMode == AudioManager.RINGER_MODE_SILENT) { // 静音
                            return true;
                        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                            // 振动
                        } else { // 正常模式

                            // Sound plays only in normal ringer mode and only for the SOUND type.
                            if (notifyType.equals(NotificationConfig.NotifyType.SOUND)) {
                                sound();
                            }
                        }
                        // Vibration runs for the VIBRATE type in both vibrate and normal ringer
                        // mode. MUTE produces nothing but still counts as handled.
                        if (notifyType.equals(NotificationConfig.NotifyType.VIBRATE)) {
                            vibrate();
                        }
                        return true;
                    }

                }
                default:
                    // Also catches NONE and any other unlisted type.
                    return false;
            }
        }
        return false;
    }

    private void sound() {
        // Uses the SDK's configured sound when it is non-null with a non-empty string form, and
        // the system default notification sound otherwise.
        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri uri = RongContext.getInstance().getNotificationSound() == null || TextUtils.isEmpty(RongContext.getInstance().getNotificationSound().toString()) ?
                notificationUri : RongContext.getInstance().getNotificationSound();
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            // The player releases itself when playback ends, so each call owns a fresh player.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
            });
            // Plays on the ring stream; prepare is synchronous and runs on the calling thread.
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setDataSource(RongContext.getInstance(), uri);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the player is released, so no native player is left behind.
            if (player != null) {
                player.release();
            }
        }
    }

    private void vibrate() {
        try {
            // 获取系统震动服务
            Vibrator vib = (Vibrator) RongContext.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern: start at once, vibrate 200 ms, pause 250 ms, vibrate 200 ms; -1 means no
            // repeat.
            vib.vibrate(new long[]{0, 200, 250, 200}, -1);
        } catch (Exception e) {
            // Exceptions here, such as a missing vibrator service, are printed and ignored.
            e.printStackTrace();
        }
    }

    private boolean isInConversationPager(String targetId, Conversation.ConversationType type) {
        // Matches on both target id and type against the SDK's list of current conversations; no
        // match returns false.
        for (ConversationInfo info : RongContext.getInstance().getCurrentConversationList()) {
            if (targetId.equals(info.getTargetId()) && type == info.getConversationType()) {
                return true;
            }
        }
        return false;
    }


}
