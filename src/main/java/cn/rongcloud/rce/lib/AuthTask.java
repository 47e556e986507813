/*
 * Handles account sign-in, sign-out, password, verification-code and registration requests against
 * a REST server, and fans login-state changes out to registered observers. onInit must run first:
 * it creates the observer list, installs common HTTP headers and adds an IM message router that
 * reacts to account-disable, password-change and force-offline commands. A login result flows from
 * the HTTP callback into CacheTask, then the task dispatcher, then the user database. Overridden
 * hooks such as onLoginSuccess, onReLogin and onInactive post observer callbacks to the UI
 * handler. The fields reLoginType and loginStatuses hold state shared across these paths.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.message.ControlCommandMessage;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.InactiveCommandMessage;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.ConfigInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.RefreshTokenInfo;
import cn.rongcloud.rce.lib.model.RegisterInfo;
import cn.rongcloud.rce.lib.model.ServerInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.VerificationCodeInfo;
import cn.rongcloud.rce.lib.model.VerifyCodeInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.net.HttpCommonHeadersHandler;
import cn.rongcloud.rce.lib.utils.DeviceInfoUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single instance is reached through getInstance, because the constructor is private.
 */
public class AuthTask extends ITask {
    private static final String USER_LOGIN = "/user/login";
    private static final String USER_LOGOUT = "/user/logout";
    private static final String USER_REFRESH_TOKEN = "/user/refresh_token";
    private static final String USER_LOGIN_REFRESH = "/user/login_refresh";
    /**
     * requestCode fills %s with the user name through String.format, so the name becomes a path
     * segment, e.g. "/user/resetpwd/send_code/alice".
     */
    private static final String USER_REQUEST_CODE = "/user/resetpwd/send_code/%s";

    /**
     * verifyCode fills the two placeholders with the user name and then the code, e.g.
     * "/user/verify_code/alice/1234".
     */
    private static final String USER_VERIFY_CODE = "/user/verify_code/%s/%s";
    private static final String USER_RESET_PWD = "/user/reset_password";
    private static final String USER_CHANGE_PWD = "/user/change_password";

    private static final String SERVER_INFO = "/misc/version";

    /**
     * registerRequestCode fills %s with the account being registered.
     */
    private static final String USER_REGISTER_GET_VERIFY_CODE = "/user/register/send_code/%s";
    private static final String USER_REGISTRE = "/user/register";
    /**
     * The list is created only in onInit; adding, removing or clearing observers before that
     * throws a NullPointerException because the field is still null.
     */
    private List<LoginStateObserver> loginStateObservers;
    /**
     * Holds the presence entries from the last successful login, which updateLoginStatuses then
     * patches in place. It is null until one of the two runs.
     */
    private List<LoginInfo.LoginStatusEntity> loginStatuses;
    /**
     * Holds why the user must sign in again. onReLogin sets it and onInactive forces
     * TYPE_ACCOUNT_DISABLE. It goes back to null when a login starts, when loginWithCache runs and
     * when onLoginSuccess runs.
     */
    private ReLoginType reLoginType;
    /**
     * The context is kept for the device info in the login body and for the "RceSp" preferences
     * read by the router.
     */
    private Context context;

    public static AuthTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private AuthTask() {
    }

    public ReLoginType getReLoginType() {
        return reLoginType;
    }

    @Override
    public void onInit(Context context, EABConfig eabConfig, TaskDispatcher taskDispatcher) {
        super.onInit(context, eabConfig, taskDispatcher);
        this.context = context;
        loginStateObservers = new ArrayList<>();

        // Every request this task sends goes through the dispatcher's HTTP helper, so the
        // common-header handler is installed here before any call below can run.
        taskDispatcher.getHttpClientHelper().setCommonHeadersHandler(HttpCommonHeadersHandler.getInstance(
                context.getApplicationContext(), eabConfig));

        // These content classes are registered with RongIM so incoming messages of these types can
        // be decoded into them.
        RongIM.registerMessageType(InactiveCommandMessage.class);
        RongIM.registerMessageType(ControlCommandMessage.class);

        // The router returns true for the three command types it handles, even when it takes no
        // action. It returns false for any other content.
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (message.getContent() instanceof InactiveCommandMessage) {
                    // An account-disable command goes to the dispatcher's inactive path with no
                    // time check, unlike the two branches below.
                    taskDispatcher.inactive();
                    return true;
                } else if (message.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage commandMsg = (UpdateStatusMessage) message.getContent();
                    if (commandMsg.getCommandType() == UpdateStatusMessage.CommandType.Password_Updated) {
                        // A missing lastLoginTime reads as 0 and a missing isFirstResetPwd reads
                        // as false, so without that flag a password-change command never forces
                        // re-login.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("RceSp", Context.MODE_PRIVATE);
                        long loginTime = sharedPreferences.getLong("lastLoginTime", 0L);
                        boolean isFirstReset = sharedPreferences.getBoolean("isFirstResetPwd",false);
                        // Example: a stored login time of 5000 with flag true and command version
                        // 6000 triggers re-login. Version 4000 is ignored, and so is any version
                        // when the flag is false.
                        if (commandMsg.getVersion() > loginTime && isFirstReset) {
                            taskDispatcher.reLogin(ReLoginType.TYPE_PASSWORD_CHANGED);
                        }
                    }
                    return true;
                } else if (message.getContent() instanceof ControlCommandMessage) {
                    final ControlCommandMessage commandMsg = (ControlCommandMessage) message.getContent();
                    // Commands sent before this device's last server login are dropped. Example:
                    // last login at 2000 and a message sent at 1500 gives 2000 > 1500, so the
                    // message is logged and consumed.
                    if (CacheTask.getInstance().getLoginServerLastTime() > message.getSentTime()) { //if myself login 保证登录后不被踢掉
                        RceLog.i(TAG, "received ControlCommandMessage, but lastLoginTime > msgSendTime, drop it.");
                        return true;
                    } else {
                        // The JSON is built on the receiving thread, and only the string reaches
                        // the observers on the UI handler.
                        final String jsonData = commandMsg.dataToJson().toString();
                        taskDispatcher.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                for (LoginStateObserver observer : loginStateObservers) {
                                    observer.onForceOffline(jsonData);
                                }
                            }
                        });
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Observers are notified later on the UI handler, while reLoginType is cleared right away on
     * the calling thread. The token and staff info are not passed to observers.
     */
    @Override
    public void onLoginSuccess(String token, StaffInfo staffInfo) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onLoginSuccess();
                }
            }
        });
        reLoginType = null;
    }

    /**
     * The error code and LoginInfo pass unchanged to each observer's onLoginFailure on the UI
     * handler.
     */
    @Override
    public void onLoginFail(final RceErrorCode rceErrorCode, final LoginInfo loginInfo) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onLoginFailure(rceErrorCode, loginInfo);
                }
            }
        });
    }

    @Override
    public void onConnectSuccess(String token) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onConnectSuccess();
                }
            }
        });
    }

    /**
     * The sticky post keeps the latest ConfigInfo on the EventBus, so subscribers that register
     * later still receive it.
     */
    @Override
    protected void onRefreshFeatureConfig(ConfigInfo configInfo) {
        EventBus.getDefault().postSticky(configInfo);
    }

    /**
     * Observers get the parameter value, and the field is assigned after the post, so
     * getReLoginType reflects the newest request.
     */
    @Override
    public void onReLogin(final ReLoginType reLoginType) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onReLogin(reLoginType);
                }
            }
        });
        this.reLoginType = reLoginType;
    }

    /**
     * The cache is cleared synchronously before observers hear about it. The re-login reason then
     * becomes TYPE_ACCOUNT_DISABLE.
     */
    @Override
    public void onInactive() {
        CacheTask.getInstance().clearAllCache();
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onInactive();
                }
            }
        });
        this.reLoginType = ReLoginType.TYPE_ACCOUNT_DISABLE;
    }

    /**
     * The userId query parameter takes the cached account value. Only the token string from the
     * response reaches the callback, and a null callback is allowed.
     */
    public void refreshToken(final SimpleResultCallback<String> callback) {
        String url = USER_REFRESH_TOKEN + "?userId=" + CacheTask.getInstance().getAccount();
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<RefreshTokenInfo>() {
            @Override
            public void onSuccess(RefreshTokenInfo refreshTokenInfo) {
                if (null != callback) {
                    callback.onSuccess(refreshTokenInfo.getToken());
                }
            }

            @Override
            public void onFail(RceErrorCode errorType) {
                if (null != callback) {
                    callback.onFail(errorType);
                }
            }
        });
    }

    /**
     * The database is opened for the cached user id before the current user is read. A null user
     * is logged as unreadable database data and turned into a TYPE_NOT_LOGIN re-login instead of a
     * login. The third loginSuccess argument is true here, while login passes false.
     */
    public void loginWithCache() {
        RceLog.i(TAG, "loginWithCache");
        String token = CacheTask.getInstance().getToken();

        taskDispatcher.initDBIfNeed(CacheTask.getInstance().getUserId());
        StaffInfo staffInfo = taskDispatcher.getCurrentUserInfo();

        reLoginType = null;
        if (null != staffInfo) {
            taskDispatcher.loginSuccess(token, staffInfo, true);
        } else {
            RceLog.w(TAG, "can not get myStaff from db, db upgrade maybe. need relogin");
            taskDispatcher.reLogin(ReLoginType.TYPE_NOT_LOGIN);
        }
    }

    /**
     * Unlike HttpClientHelper.Callback, the failure path also carries the LoginInfo the server
     * returned.
     */
    private interface LoginCallback {
        void onSuccess(LoginInfo loginInfo);

        void onFail(RceErrorCode errorType, LoginInfo info);
    }

    /**
     * Builds a nested body: username, optional domainName, password, agent {platform, device_id},
     * status, and device_info with app, OS, network, locale and device identifiers.
     */
    private void internalLogin(final String account, String password, String domainName, LoginStatus.LOGIN_STATUS status,
                               final String deviceId, final LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        // The domainName key is left out completely when the value is null or empty, which is how
        // the three-argument login overload omits it.
        if (!TextUtils.isEmpty(domainName))
            params.put("domainName", domainName);
        params.put("password", password);
        Map<String, String> agent = new HashMap<>();
        agent.put("platform", "Android");
        agent.put("device_id", deviceId);
        params.put("agent", agent);
        // The status is sent as the enum constant's name() string.
        params.put("status", status.name());

        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("app_version", DeviceInfoUtils.getVersionName(context));
        deviceInfo.put("app_version_code", DeviceInfoUtils.getVersionCode(context));

        // Only the Chinese locale maps to "zh-CN"; every other language is reported as "en-US".
        deviceInfo.put("app_language", LangUtils.getCurrentLanguage(context).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh-CN" : "en-US");
        deviceInfo.put("os_version", DeviceInfoUtils.getBuildVersion());
        deviceInfo.put("device_name", DeviceInfoUtils.getPhoneBrand());
        deviceInfo.put("device_model", DeviceInfoUtils.getPhoneModel());
        deviceInfo.put("network", DeviceInfoUtils.getCurrentNetType(context));
        deviceInfo.put("timezone", DeviceInfoUtils.getCurrentTimeZone());
        deviceInfo.put("operator", DeviceInfoUtils.getProvidersName(context));
        deviceInfo.put("imei", DeviceUtils.getDeviceIMEI(context));
        deviceInfo.put("package_name", context.getPackageName());
        params.put("device_info", deviceInfo);
        taskDispatcher.getHttpClientHelper().post(USER_LOGIN, params, new HttpClientHelper.ResultCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo loginInfo) {
                // A response without staff info is routed to this object's own onFail with code
                // valueOf(-1), keeping the LoginInfo, so callers never get a success with null
                // staff.
                if (null == loginInfo.getStaffInfo()) {
                    onFail(RceErrorCode.valueOf(-1), loginInfo);
                    return;
                }

                if (null != callback) {
                    callback.onSuccess(loginInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode errorType, LoginInfo info) {
                if (null != callback) {
                    callback.onFail(errorType, info);
                }
            }
        });
    }

    /**
     * This overload delegates with a null domain, so no domainName key is sent.
     */
    public void login(final String account, final String password, LoginStatus.LOGIN_STATUS status) {
        login(account, password, null, status);
    }

    public void login(final String account, final String password, String domainName, LoginStatus.LOGIN_STATUS status) {
        // The device id is derived with the app key. The same value goes into the request's agent
        // map and into the cached login info.
        final String deviceId = DeviceUtils.getDeviceId(context, eabConfig.getAppKey());
        // Clearing the re-login reason when the attempt starts means a stale reason does not
        // survive a fresh login, even a failed one.
        reLoginType = null;
        internalLogin(account, password, domainName, status, deviceId, new LoginCallback() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                //register user make current staff cached, save login state.
                StaffInfo staffInfo = loginInfo.getStaffInfo();
                // The user type arrives on LoginInfo, not on StaffInfo, so it is copied onto the
                // staff object before it is cached and saved.
                staffInfo.setUserType(loginInfo.getUserType());
                CacheTask.getInstance().cacheCode(staffInfo.getCode());
                CacheTask.getInstance().cacheRefreshTime();
                CacheTask.getInstance().cacheAppKey(eabConfig.getAppKey());
                // CacheTask is filled before taskDispatcher.loginSuccess runs. loginWithCache
                // later reads the token and user id back from it.
                CacheTask.getInstance().cacheLoginInfo(loginInfo.getStaffInfo().getUserId(),
                        account, loginInfo.getToken(), deviceId, loginInfo.getLoginTime(), loginInfo.getPwdSecurity());

                taskDispatcher.loginSuccess(loginInfo.getToken(), staffInfo, false);
                UserTask.getInstance().saveStaffInfoToDb(staffInfo);
                // Any earlier presence entries are replaced wholesale, and the new list is posted
                // as a non-sticky LoginStatusEvent.
                loginStatuses = loginInfo.getLoginStatus();
                EventBus.getDefault().post(new Event.LoginStatusEvent(loginStatuses));
            }

            @Override
            public void onFail(RceErrorCode errorType, LoginInfo loginInfo) {
                // Failure, including the missing-staff case above, goes to the dispatcher together
                // with the server's LoginInfo.
                taskDispatcher.loginFail(errorType, loginInfo);
            }
        });
    }

    /**
     * The callback and taskDispatcher.logout run right away without waiting for the server. The
     * cache is cleared when the request finishes, whether it succeeds or fails.
     */
    public void logout(final BooleanResultCallback callback) {
        RceLog.i(TAG, "logout");
        taskDispatcher.getHttpClientHelper().post(USER_LOGOUT, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                CacheTask.getInstance().clearAllCache();
            }

            @Override
            public void onFail(RceErrorCode errorType) {
                CacheTask.getInstance().clearAllCache();
            }
        });

        if (null != callback) {
            callback.onTrueOnUiThread();
        }
        taskDispatcher.logout();
    }

    public void clearLoginStateObserver() {
        this.loginStateObservers.clear();
    }

    /**
     * Duplicates are not checked, so an observer added twice is notified twice per event.
     */
    public void addLoginStateObserver(LoginStateObserver observer) {
        this.loginStateObservers.add(observer);
    }

    /**
     * List.remove(Object) drops only the first occurrence that equals the observer.
     */
    public void removeLoginStateObserver(LoginStateObserver observer) {
        this.loginStateObservers.remove(observer);
    }

    /**
     * Only the code string from the response reaches the callback, and a null callback is allowed.
     */
    public void requestCode(String userName, final SimpleResultCallback<String> callback) {
        taskDispatcher.getHttpClientHelper().post(String.format(USER_REQUEST_CODE, userName), new HttpClientHelper.Callback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo verifyCodeInfo) {
                if (null != callback) {
                    callback.onSuccess(verifyCodeInfo.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode errorType) {
                if (null != callback) {
                    callback.onFail(errorType);
                }
            }
        });
    }


    /**
     * The code travels in the URL path. On success the callback receives the code field of the
     * response, which resetPassword takes as verifyToken.
     */
    public void verifyCode(String userName, String code, final SimpleResultCallback<String> callback) {
        taskDispatcher.getHttpClientHelper().post(String.format(USER_VERIFY_CODE, userName, code), new HttpClientHelper.Callback<VerificationCodeInfo>() {
            @Override
            public void onSuccess(VerificationCodeInfo verificationCodeInfo) {
                if (null != callback) {
                    callback.onSuccess(verificationCodeInfo.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode errorType) {
                if (null != callback) {
                    callback.onFail(errorType);
                }
            }
        });
    }


    /**
     * Sends verify_token, new_password and user_name as a form map. Any successful response is
     * reported as true.
     */
    public void resetPassword(String userName, String newPassword, String verifyToken, final BooleanResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("verify_token", verifyToken);
        params.put("new_password", newPassword);
        params.put("user_name", userName);
        taskDispatcher.getHttpClientHelper().post(USER_RESET_PWD, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (null != callback) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorType) {
                if (null != callback) {
                    callback.onFail(errorType);
                }
            }
        });
    }

    /**
     * Only the new and old passwords are sent; a null callback is allowed.
     */
    public void changePassword(String newPassword, String oldPassword, final BooleanResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("new_password", newPassword);
        params.put("old_password", oldPassword);
        taskDispatcher.getHttpClientHelper().post(USER_CHANGE_PWD, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (null != callback) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorType) {
                if (null != callback) {
                    callback.onFail(errorType);
                }
            }
        });
    }

    /**
     * This mirrors requestCode but uses the registration path. The code string from the response
     * goes to the callback.
     */
    public void registerRequestCode(String account, final SimpleResultCallback<String> callback) {
        taskDispatcher.getHttpClientHelper().post(String.format(USER_REGISTER_GET_VERIFY_CODE, account), new HttpClientHelper.Callback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo verifyCodeInfo) {
                if (null != callback) {
                    callback.onSuccess(verifyCodeInfo.getCode());
                }
            }

            @Override
            public void onFail(RceErrorCode errorType) {
                if (null != callback) {
                    callback.onFail(errorType);
                }
            }
        });
    }

    /**
     * The callback must not be null because it is called without a check. The zone argument is
     * sent under the key "zip".
     */
    public void visitorRegister(final String name, String zone, String tel, String verifyToken, String password, final @NonNull SimpleResultCallback<RegisterInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("zip", zone);
        params.put("tel", tel);
        params.put("verify_token", verifyToken);
        params.put("password", password);
        taskDispatcher.getHttpClientHelper().post(USER_REGISTRE, params, new HttpClientHelper.Callback<RegisterInfo>() {
            @Override
            public void onSuccess(RegisterInfo registerInfo) {
                callback.onSuccess(registerInfo);
            }

            @Override
            public void onFail(RceErrorCode errorType) {
                callback.onFail(errorType);
            }
        });
    }

    /**
     * The callback must not be null here either, as both outcomes call it directly.
     */
    public void getServerInfo(final SimpleResultCallback<ServerInfo> callback) {
        taskDispatcher.getHttpClientHelper().get(SERVER_INFO, new HttpClientHelper.Callback<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                callback.onSuccess(serverInfo);
            }

            @Override
            public void onFail(RceErrorCode errorType) {
                callback.onFail(errorType);
            }
        });
    }

    /**
     * Returns the field itself, so callers see later presence updates, and null before any login
     * or presence message.
     */
    public List<LoginInfo.LoginStatusEntity> getLoginStatuses() {
        return loginStatuses;
    }

    /**
     * Merges one presence notification by title. An entry with the same title gets its value and
     * time overwritten, and a new title is appended. Example: with entries [A, B], an update for B
     * changes B in place, while one for C gives [A, B, C].
     */
    void updateLoginStatuses(PresenceNotificationMessage message) {
        LoginInfo.LoginStatusEntity loginStatus = new LoginInfo.LoginStatusEntity(message.getType(),
                message.getTargetId(), message.getTitle(), message.getValue(), message.getUpdateDt());
        if (null != loginStatuses) {
            boolean isExist = false;
            for (LoginInfo.LoginStatusEntity entity : loginStatuses) {
                // Only the first entry with a matching title is updated, because the loop breaks
                // once it finds one.
                if (entity.getTitle().equals(loginStatus.getTitle())) {
                    entity.setValue(loginStatus.getValue());
                    entity.setUpdateDt(loginStatus.getUpdateDt());
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                loginStatuses.add(loginStatus);
            }
        } else {
            loginStatuses = new ArrayList<>();
            loginStatuses.add(loginStatus);
        }
    }


    /**
     * AuthTask calls every one of these methods through the UI handler, so implementations run on
     * that thread.
     */
    public interface LoginStateObserver extends ITaskObserver {
        void onConnectSuccess();

        void onLoginFailure(final RceErrorCode rceErrorCode, final LoginInfo loginInfo);

        void onLoginSuccess();

        void onInactive();

        void onReLogin(ReLoginType type);

        void onForceOffline(String jsonData);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single AuthTask is created
     * then, under the JVM's class-initialization lock.
     */
    private static class SingleTonHolder {
        private static AuthTask sIns = new AuthTask();
    }
}
