/*
 * Manages presence subscriptions over HTTP. subscribe and unsubscribe post target IDs and presence
 * titles to the server, and the login-status overloads fill in the three login titles for one or
 * many users. onInit registers the presence message type and adds a router that passes each
 * incoming presence notification to AuthTask for login-status tracking, posts it on the EventBus
 * and marks it intercepted. Null or empty inputs return without sending a request or calling the
 * callback.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.PresenceInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息订阅
 */
public class PresenceTask extends ITask {

    private static final String PRESENCE_SUBSCRIBE = "/presence/subscribe";
    private static final String PRESENCE_UNSUBSCRIBE = "/presence/unsubscribe";
    private static final String PRESENCE_PUBLISH = "/presence/publish";

    /**
     * Holder-class singleton, created on the first call to getInstance.
     */
    public static PresenceTask getInstance() {
        return Holder.presenceTask;
    }

    private static class Holder {
        private static final PresenceTask presenceTask = new PresenceTask();
    }

    private PresenceTask() {
    }

    @Override
    public void onInit(Context context, EABConfig eabConfig, TaskDispatcher taskDispatcher) {
        super.onInit(context, eabConfig, taskDispatcher);

        RongIM im = IMTask.IMKitApi;
        // Registers the custom message class with the IM kit so that incoming presence
        // notifications arrive as PresenceNotificationMessage content for the router to match.
        RongIM.registerMessageType(PresenceNotificationMessage.class);
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (message.getContent() instanceof PresenceNotificationMessage) {
                    PresenceNotificationMessage msg = (PresenceNotificationMessage) message
                            .getContent();
                    // AuthTask is updated before the EventBus post, so the login statuses have
                    // already changed by the time the event is posted.
                    AuthTask.getInstance().updateLoginStatuses(msg);
                    EventBus.getDefault().post(msg);
                    // True marks presence messages as intercepted. Any other content returns
                    // false.
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * 订阅用户登录状态的服务
     *
     * @param authId
     * @param callback
     */
    public void subscribeLoginStatus(String authId,
            final SimpleResultCallback<PresenceInfo> callback) {
        // Wraps the single ID in a list. Unlike unsubscribeLoginStatus, a null or empty ID is not
        // rejected here; it is passed on as a list of one.
        List<String> targetIds = new ArrayList<>(1);
        targetIds.add(authId);
        subscribeLoginStatus(targetIds, callback);
    }

    /**
     * 登录状态细化包括三个方面：含手机、PC、WEB
     *
     * @param authIds
     * @param callback
     */
    public void subscribeLoginStatus(List<String> authIds,
            final SimpleResultCallback<PresenceInfo> callback) {
        // Subscribes to the mobile, web and PC login titles with duration 0. Current presence data
        // is requested only when there is a callback to receive it.
        String[] messageTitle = {"Login_Status_Mobile", "Login_Status_Web", "Login_Status_PC"};
        subscribe(authIds, messageTitle, 0, callback != null, callback);
    }

    public void subscribe(List<String> authIds, String[] messageTitle, long duration,
            boolean fetchPresenceData, final SimpleResultCallback<PresenceInfo> callback) {
        // With null or empty IDs or titles, the method returns without a request and the callback
        // is never called, so callers waiting on it get no result.
        if ((null == authIds) || (authIds.size() == 0)
                || (null == messageTitle) || (messageTitle.length == 0)) {
            return;
        }
        // The request body has type 0, target_ids, titles, duration and fetch_data. For example,
        // one ID with the three login titles and fetch true sends a single POST, and the server's
        // PresenceInfo goes to the callback.
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("target_ids", authIds);
        params.put("titles", messageTitle);
        params.put("duration", duration);
        params.put("fetch_data", fetchPresenceData);
        HttpClientHelper httpClientHelper = this.taskDispatcher.getHttpClientHelper();
        httpClientHelper.post(PRESENCE_SUBSCRIBE, params,
                new HttpClientHelper.Callback<PresenceInfo>() {

                    @Override
                    public void onSuccess(PresenceInfo data) {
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
     * 取消订阅用户登录状态
     *
     * @param authId
     */
    public void unsubscribeLoginStatus(String authId) {
        // TextUtils.isEmpty rejects both null and empty strings before any list is built.
        if (TextUtils.isEmpty(authId)) {
            return;
        }
        List<String> targetIds = new ArrayList<>(1);
        targetIds.add(authId);
        unsubscribeLoginStatus(targetIds);
    }

    /**
     * 取消订阅用户登录状态
     *
     * @param authIds
     */
    public void unsubscribeLoginStatus(List<String> authIds) {
        if ((null == authIds) || (authIds.size() == 0)) {
            return;
        }
        // The same three titles used for subscribing, listed in a different order.
        String[] messageTitle = {
                "Login_Status_Mobile", "Login_Status_PC", "Login_Status_Web"
        };
        unsubscribe(authIds, messageTitle);
    }

    /**
     * 取消订阅 ex:["Login_Status_Mobile","Login_Status_PC","Login_Status_Web"]
     *
     * @param authIds
     * @param messageTitle
     */
    public void unsubscribe(List<String> authIds, String[] messageTitle) {
        // Same guard as subscribe: null or empty IDs or titles send nothing.
        if ((null == authIds) || (authIds.size() == 0)
                || (null == messageTitle) || (messageTitle.length == 0)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("target_ids", authIds);
        params.put("titles", messageTitle);
        HttpClientHelper httpClientHelper = this.taskDispatcher.getHttpClientHelper();
        // Both outcomes are discarded, so callers get no signal about whether the unsubscribe
        // succeeded or failed.
        httpClientHelper
                .post(PRESENCE_UNSUBSCRIBE, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

                    @Override
                    public void onSuccess(GsonBaseInfo data) {

                    }

                    @Override
                    public void onFail(RceErrorCode errCode) {
                    }
                });

    }
}
