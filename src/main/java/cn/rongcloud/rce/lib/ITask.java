/*
 * Base class for the task singletons. onInit stores the context, configuration and dispatcher in
 * protected fields that subclasses use for requests and routing. The other lifecycle hooks
 * (connect, login, logout, re-login, feature config, data sync) are empty defaults that subclasses
 * override as needed.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.model.ConfigInfo;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import io.rong.imlib.RongIMClient;

public abstract class ITask {
    /**
     * Simple name of the runtime subclass, so logs from a subclass carry that subclass's name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Context context;
    protected EABConfig eabConfig;
    protected TaskDispatcher taskDispatcher;

    /**
     * Overrides must call super first, because subclass request methods later read taskDispatcher
     * and context from these fields.
     */
    protected void onInit(Context context, EABConfig eabConfig, TaskDispatcher taskDispatcher) {
        this.context = context;
        this.eabConfig = eabConfig;
        this.taskDispatcher = taskDispatcher;
    }

    protected void onConnectSuccess(String userId) {
    }

    protected void onConnectFail(RongIMClient.ErrorCode errorCode) {
    }

    protected void onLoginSuccess(String userId, StaffInfo staffInfo) {
    }

    protected void onLoginFail(RceErrorCode errCode, LoginInfo loginInfo) {
    }

    protected void onLogout() {
    }

    protected void onInactive() {
    }

    protected void onReLogin(ReLoginType reLoginType) {
    }

    /**
     * 拉取功能配置的响应方法
     */
    protected void onRefreshFeatureConfig(ConfigInfo configInfo) {
    }


    /**
     * 准备同步数据
     *
     * @param userType
     */
    protected void onPrepareSyncData(UserType userType, SyncDataResultCallback syncDataCallback) {
    }

    /**
     * The default of 0 means the task adds nothing to the sync count.
     */
    protected int onSyncDataCount(UserType userType) {
        return 0;
    }

    /**
     * Completion hooks for onPrepareSyncData. Each passes back the task that finished, so the
     * caller can tell which task reported.
     */
    abstract static class SyncDataResultCallback {

        abstract void onSyncDataSuccess(ITask iTask);

        abstract void onSyncDataFail(ITask iTask, RceErrorCode errCode);
    }

    public enum ReLoginType {
        TYPE_PASSWORD_CHANGED,
        TYPE_LOGIN_EXPIRED,
        TYPE_NOT_LOGIN,
        TYPE_ACCOUNT_DISABLE,
    }


}
