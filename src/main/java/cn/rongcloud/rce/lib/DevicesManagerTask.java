/*
 * Handles multi-device coordination for the signed-in user. A message router registered in onInit
 * checks incoming multi-client requests, presence notifications and device-monitor messages: it
 * posts them on the EventBus, raises a system notification when the app is in the background, and
 * wipes the user's local storage and database when a matching clear command arrives. The router
 * also updates the shared static webIsOnline flag from non-mobile presence updates, and that flag
 * together with isNotification decides whether each message is reported as intercepted. REST
 * helpers read the multi-client status, set the mobile notification preference and ask the server
 * to lock or unlock the PC client, passing each HTTP result to an optional callback.
 * onConnectSuccess switches push reception on once per user, and a SharedPreferences flag records
 * that it has been done.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.SystemUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 多端管理：处理多端消息、登录状态通知与设备监控消息，提供多端状态查询、通知设置及电脑端锁屏/解锁接口。
 */
public class DevicesManagerTask extends ITask {

    public static final String SCOPE = "multiclient";
    /**
     * Base path for multi-client settings, used as is for the status GET and as the prefix of
     * PUT_MOBILE_NOTIFY.
     */
    private static final String MULTI_CLIENT = "/usetting/multiclient/";
    public static final String MOBILE_NOTIFY = "mobile_notify";
    public static final String PC_LOCK_SCREEN = "pc_lock_screen";
    /**
     * Resolves to /usetting/multiclient/mobile_notify, the endpoint that setNotificationStatus
     * writes to.
     */
    private static final String PUT_MOBILE_NOTIFY = MULTI_CLIENT + MOBILE_NOTIFY;
    /**
     * Lock and unlock endpoints, both posted with the PC platform value as their only parameter.
     */
    private static final String LOCK = "/user/multi_client/lock_screen";
    private static final String UNLOCK = "/user/multi_client/unlock_screen";
    /**
     * SharedPreferences file holding the per-user key isSettingPush_<userId>, which
     * onConnectSuccess checks so that default push settings are applied once per account.
     */
    public static final String RCE_PUSH_SETTING_SP = "RcePushSettingSp";

    /**
     * Process-wide flag read by the message router and starting at false; while it is false, the
     * router reports every message as not intercepted.
     */
    public static boolean isNotification;
    /**
     * Set only from presence notifications about the current user whose title is not the mobile
     * login status: the value offline clears it and any other value sets it.
     */
    public static boolean webIsOnline = false;

    /**
     * Holder-class singleton: the holder class is loaded on the first call, and JVM class
     * initialization creates the instance exactly once.
     */
    public static DevicesManagerTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private static class SingleTonHolder {
        private static DevicesManagerTask sIns = new DevicesManagerTask();
    }

    /**
     * Private so that only the holder can create the instance.
     */
    private DevicesManagerTask() {
    }

    @Override
    public void onInit(Context context, EABConfig eabConfig, TaskDispatcher taskDispatcher) {
        super.onInit(context, eabConfig, taskDispatcher);
        // Registers this instance so that EventBus delivers events to the onEventMainThread
        // handler below.
        EventBus.getDefault().register(this);

        // The router is given every received message. Its boolean result is computed at the end
        // from the two static flags, not from the message type.
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(Message message, int iLeft) {
                MessageContent content = message.getContent();
                boolean isIntercepted = true;
                if (content instanceof RCEMultiClientMessage) {
                    RCEMultiClientMessage multiContent = (RCEMultiClientMessage) content;
                    // Only REQUEST actions sent strictly after the cache refresh time are acted
                    // on. For example, with refresh time 1000, a message sent at 1000 is skipped
                    // and one sent at 1001 is posted.
                    if (CacheTask.getInstance().getRefreshTime() < message.getSentTime()
                            && multiContent.getActionType().getValue() == RCEMultiClientMessage
                            .ActionType.REQUEST.getValue()) {
                        //使用 EventBus 进行事件通知
                        EventBus.getDefault().post(multiContent);

                        //App 在后台时才弹系统通知栏
                        if (SystemUtils.isInBackground(context)) {
                            // Shows a local notification asking the user to unlock the desktop
                            // client. In the foreground this is skipped and the EventBus post is
                            // the only signal.
                            sendNotification(context, message);
                        }
                    }
                } else if (content instanceof PresenceNotificationMessage) {
                    PresenceNotificationMessage presenceContent =
                            (PresenceNotificationMessage) content;
                    // Mobile login-status updates are ignored. Only presence about the current
                    // user with any other title changes webIsOnline.
                    if (!"Login_Status_Mobile".equals(presenceContent.getTitle())
                            && CacheTask.getInstance().getUserId().equals(
                            presenceContent.getTargetId())) {
                        // Any value other than exactly offline, including null, marks web as
                        // online.
                        if ("offline".equals(presenceContent.getValue())) {
                            webIsOnline = false;
                        } else {
                            webIsOnline = true;
                        }
                    }
                } else if (content instanceof RCEDeviceMonitorMessage) {
                    RCEDeviceMonitorMessage monitorContent = (RCEDeviceMonitorMessage) content;
                    // Monitor commands sent at or before the last login time are dropped, so an
                    // earlier command does not act on the current session.
                    if (CacheTask.getInstance().getLoginLastTime() < message.getSentTime()) {
                        // The device ID is derived from the context and the app key. A command
                        // applies only when it names this device.
                        String deviceId = DeviceUtils
                                .getDeviceId(context, eabConfig.getAppKey());
                        if (monitorContent.getDeviceId().equals(deviceId)) {
                            // A CLEAR action first deletes the user's storage directory and
                            // database, then the account cache. cleanAppCache reads the cache app
                            // key and user ID from CacheTask to build its paths, so it has to run
                            // first. Action types other than CLEAR are still posted below.
                            if (monitorContent.getActionType().getValue()
                                    == RCEDeviceMonitorMessage.ActionType.CLEAR.getValue()) {
                                cleanAppCache();
                                CacheTask.getInstance().clearAccountCache();
                            }
                            //使用 EventBus 进行事件通知
                            EventBus.getDefault().post(monitorContent);
                        }
                    }
                }
                RceLog.e("DevicesManagerTask", " isNotification boolean is:" + isNotification);
                RceLog.e("DevicesManagerTask", " webIsOnline boolean is:" + webIsOnline);
                // Interception is true only when both flags are true. For example, webIsOnline
                // true with isNotification false returns false. The result applies to every
                // message type, including ones not handled above.
                if (!webIsOnline || !isNotification) {
                    isIntercepted = false;
                }
                return isIntercepted;
            }
        });
    }

    /**
     * 查看用户多端登录状态
     *
     * @param callback
     */
    public void getDevicesManagerStatus(
            final SimpleResultCallback<DevicesManagerStatusInfo> callback) {
        // GETs the base path and passes the parsed DevicesManagerStatusInfo through unchanged.
        // With a null callback the request still runs, but no one sees the result.
        HttpClientHelper httpClientHelper = this.taskDispatcher.getHttpClientHelper();
        httpClientHelper.get(MULTI_CLIENT, new HttpClientHelper.Callback<DevicesManagerStatusInfo>
                () {
            @Override
            public void onSuccess(DevicesManagerStatusInfo data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(RceErrorCode errCode) {
                if (callback != null) {
                    callback.onFail(errCode);
                }
            }
        });
    }

    /**
     * @param status   true 等同于 open
     * @param callback
     */
    public void setNotificationStatus(boolean status,
            final BooleanResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The body is {"value": status}. On success the callback gets true whatever the response
        // contains.
        params.put("value", status);
        HttpClientHelper httpClientHelper = this.taskDispatcher.getHttpClientHelper();
        httpClientHelper.put(PUT_MOBILE_NOTIFY, params,
                new HttpClientHelper.Callback<GsonBaseInfo>() {
                    @Override
                    public void onSuccess(GsonBaseInfo data) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errCode) {
                        if (callback != null) {
                            callback.onFail(errCode);
                        }
                    }
                });
    }

    /**
     * Asks the server to lock the PC client by posting the PC platform value. The response body is
     * ignored and success reports true.
     */
    public void setComputerLock(final BooleanResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", RCEMultiClientMessage.PlatformType.PC.getValue());
        HttpClientHelper httpClientHelper = this.taskDispatcher.getHttpClientHelper();
        httpClientHelper.post(LOCK, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errCode) {
                if (callback != null) {
                    callback.onFail(errCode);
                }
            }
        });
    }

    /**
     * Same request shape and callback handling as setComputerLock, sent to the unlock endpoint.
     */
    public void setComputerUnLock(final BooleanResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", RCEMultiClientMessage.PlatformType.PC.getValue());
        HttpClientHelper httpClientHelper = this.taskDispatcher.getHttpClientHelper();
        httpClientHelper.post(UNLOCK, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errCode) {
                if (callback != null) {
                    callback.onFail(errCode);
                }
            }
        });
    }

    /**
     * 清除用户应用缓存
     */
    private void cleanAppCache() {
        // Path is filesDir/<cache app key>/<user id>/storage. The directory and its contents are
        // removed recursively.
        String appStoragePath = context.getFilesDir().getPath()
                + "/" + CacheTask.getInstance().getCacheAppkey()
                + "/" + CacheTask.getInstance().getUserId() + "/storage";
        File filePath = new File(appStoragePath);
        // The exists check skips the walk when the user has no storage directory. The database is
        // deleted either way.
        if (filePath.exists()) {
            deleteRecursively(filePath);
        }

        //清除数据库
        context.deleteDatabase(CacheTask.getInstance().getUserId() + "_rce_db");
    }

    /**
     * Depth-first delete: children are removed before their parent because File.delete fails on a
     * non-empty directory. listFiles returns null for a plain file or an unreadable directory,
     * which ends that branch. A failed delete is logged and the walk goes on with the other
     * entries.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            RceLog.e("DevicesManagerTask", "delete failed: " + file.getPath());
        }
    }

    /**
     * Builds a push notification of the system conversation type, copying the object name, target
     * ID and received time from the incoming message, and hands it to the push client for display.
     */
    public void sendNotification(Context context, Message message) {
        PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
        pushNotificationMessage.setObjectName(message.getObjectName());
        pushNotificationMessage.setTargetId(message.getTargetId());
        pushNotificationMessage.setReceivedTime(message.getReceivedTime());
        pushNotificationMessage.setConversationType(RongPushClient.ConversationType.SYSTEM);
        pushNotificationMessage.setPushTitle("RCE");
        LangUtils.RCLocale currentLanguage = LangUtils.getCurrentLanguage(context);
        // Chinese text is used when the current app language equals the China locale value. Every
        // other locale gets the English text.
        if(currentLanguage.value().equals(LangUtils.RCLocale.LOCALE_CHINA.value())){
        pushNotificationMessage.setPushContent("解锁你的电脑端 RCE");}else{
            pushNotificationMessage.setPushContent("Unlock RCE on your PC");
        }
        RongPushClient.sendNotification(context, pushNotificationMessage);
    }

    /**
     * 设置默认开启推送接收
     */
    public void setDefaultPushSetting() {
        // Queries the current push receive status. A successful result is ignored; only an error
        // can lead to switching reception on.
        RongIMClient.getInstance().getPushReceiveStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                //未配置 Push 推送不需要重试该步骤
                if (errorCode != RongIMClient.ErrorCode.RC_PUSHSETTING_CONFIG_NOT_OPEN) {
                    // Reached for any error except push not being configured. Both callbacks of
                    // this call are empty, so the outcome is not reported anywhere.
                    RongIMClient.getInstance().setPushReceiveStatus(true,
                            new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                }
            }
        });
    }

    @Override
    protected void onConnectSuccess(String userId) {
        super.onConnectSuccess(userId);

        SharedPreferences sharedPreferences = context
                .getSharedPreferences(RCE_PUSH_SETTING_SP, Context.MODE_PRIVATE);
        // The key is scoped by user ID, so each account on this device is handled separately. A
        // missing key reads as false.
        boolean isSettingPush = sharedPreferences.getBoolean("isSettingPush_" + userId, false);
        if (!isSettingPush) {
            setDefaultPushSetting();
            // The flag is written as soon as the asynchronous setting call has started, so a later
            // connect does not repeat the attempt even if that call failed.
            sharedPreferences.edit().putBoolean("isSettingPush_" + userId, true).apply();
        }
    }

    // ************************* Event Bus 事件 ******************
    public void onEventMainThread(Event.LoginStatusEvent loginStatusEvent) {

    }

}
