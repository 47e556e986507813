/*
 * Sends lifecycle events to the registered tasks in the order they were registered, and holds the
 * services they share: the three HTTP helpers, the per-user DbHelper, and the work and UI
 * handlers. curTaskState (INIT, LOGIN or LOGOUT) decides whether connectSuccess and reLogin notify
 * the tasks. loginSuccess opens the user's database and records how many sync steps each task
 * expects, then asks every task to prepare its sync. Each step's result comes back through
 * handleSyncResult, which counts it down. For a non-cache login, onLoginSuccess reaches the tasks
 * only after every recorded task has finished, and any sync failure sends loginFail instead. Every
 * task must be passed to init before loginSuccess, because the task list is read at login.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEObserverObject;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.custom.appcan.net.AcImHttpClientHelper;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.DbHelperCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.ConfigInfo;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TaskManager 的内部实现类，用于管理 各种 Task 的生命周期，通知所有 Task 当前登录状态，同时持有一些公用的变量，
 * 比如 HttpClientHelper，DbHelper 等等
 */
public class TaskDispatcher {
    private static final String TAG = TaskDispatcher.class.getSimpleName();

    /**
     * Stays null until the first init call. connectSuccess and reLogin call equals on it, so both
     * need init to have run first.
     */
    private TaskState curTaskState;
    private Context context;

    private HttpClientHelper httpClientHelper;
    private AcImHttpClientHelper acImHttpClientHelper;
    private AcEmmHttpClientHelper acEmmHttpClientHelper;
    private DbHelper dbHelper;
    private DbHelperCallback dbHelperCallback;

    private Handler workHandler;
    private Handler uiHandler;

    private EABConfig config;
    private ACRCEObserverObject acRceObserver;

    /**
     * Set by loginSuccess, initDB and updateCurrentUserInfo, and cleared by logout and by the
     * first inactive call.
     */
    private StaffInfo curUser;

    /**
     * Registration order here is the order in which every broadcast below reaches the tasks.
     */
    private List<ITask> taskList = new ArrayList<>();
    /**
     * Maps each task to the sync steps it still has outstanding in the current login. Tasks that
     * report zero steps get no entry, and loginSuccess swaps in a new map each time.
     */
    private Map<ITask, Integer> syncDataRecord = new HashMap<>();

    TaskDispatcher(Context context, EABConfig config, HttpClientHelper httpClientHelper,
                   AcImHttpClientHelper acImHttpClientHelper, AcEmmHttpClientHelper acEmmHttpClientHelper,
                   Handler workHandler, Handler uiHandler, DbHelperCallback dbHelperCallback,
                   ACRCEObserverObject acRceObserver) {
        this.context = context;
        this.config = config;
        this.httpClientHelper = httpClientHelper;
        this.acImHttpClientHelper = acImHttpClientHelper;
        this.acEmmHttpClientHelper = acEmmHttpClientHelper;
        this.workHandler = workHandler;
        this.uiHandler = uiHandler;
        this.dbHelperCallback = dbHelperCallback;
        this.acRceObserver = acRceObserver;
    }

    public ACRCEObserverObject getAcRceObserver() {
        return acRceObserver;
    }

    /**
     * Sets the state back to INIT on every call. The list does not check for duplicates, so a task
     * passed twice would get every broadcast twice.
     */
    void init(ITask task) {
        curTaskState = TaskState.INIT;
        taskList.add(task);
        task.onInit(context, config, this);
    }

    StaffInfo getCurrentUserInfo() {
        return curUser;
    }

    void updateCurrentUserInfo(StaffInfo userInfo) {
        curUser = userInfo;
    }

    /**
     * Returns true only when a user record ends up loaded. A new DbHelper is opened only when no
     * user is loaded or the loaded user has a different id. For example, with curUser "u1" and
     * userId "u2", the helper is replaced and curUser is read from the database; if that lookup
     * gives null, the result is false. An empty or null userId returns false and changes nothing.
     */
    synchronized boolean initDB(String userId) {
        RceLog.d(TAG, "initDB : " + userId + ", curUser = " + curUser);
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        if (curUser == null || !curUser.getUserId().equals(userId)) {
            dbHelper = new DbHelper(context, userId, dbHelperCallback);
            curUser = UserTask.getInstance().getStaffInfoFromDB(userId);
        }
        return curUser != null;
    }

    /**
     * Unlike initDB, this does nothing once any user is loaded, even one with a different id, and
     * it reports no result.
     */
    synchronized void initDBIfNeed(String userId) {
        RceLog.d(TAG, "initDBIfNeed : " + userId + ", curUser = " + curUser);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (curUser == null) {
            dbHelper = new DbHelper(context, userId, dbHelperCallback);
            curUser = UserTask.getInstance().getStaffInfoFromDB(userId);
        }
    }

    /**
     * Counts down the outstanding sync steps of one task from loginSuccess. A task with no entry,
     * or one already at zero, is ignored, so late or extra results do nothing, as are results
     * before any login.
     */
    synchronized void handleSyncResult(final ITask.SyncDataResultCallback callback, final ITask task,
                                       long syncVersion, RceErrorCode errorCode) {
        // A task with no entry is treated as having zero steps left, so its result is only logged.
        Integer remaining = syncDataRecord.get(task);
        if (remaining == null) {
            remaining = 0;
        }
        RceLog.i(TAG, task.TAG + " syncResult : offset = " + remaining + ", version = " + syncVersion + ", errorCode = " + errorCode);
        if (remaining != 0) {
            // Because && binds tighter than ||, this fails when the code is neither SUCCESS nor
            // NOT_MODIFIED and syncVersion is zero or less, or whenever the code is USER_NO_LOGIN
            // or USER_UNAUTHORIZED. Any other error that arrives with a positive syncVersion
            // counts as a finished step. A failure leaves the count as it was.
            if (!errorCode.equals(RceErrorCode.SUCCESS) && syncVersion <= 0 &&
                    !errorCode.equals(RceErrorCode.NOT_MODIFIED) || errorCode.equals(RceErrorCode.USER_NO_LOGIN)
                    || errorCode.equals(RceErrorCode.USER_UNAUTHORIZED)) {
                callback.onSyncDataFail(task, errorCode);
            } else {
                remaining--;
                // The zero is never written back; the callback is expected to drop the entry. For
                // example, starting from 2, the first result stores 1, and the second reaches 0
                // and calls onSyncDataSuccess, whose handler in loginSuccess removes the task.
                if (remaining == 0) {
                    callback.onSyncDataSuccess(task);
                } else {
                    syncDataRecord.put(task, remaining);
                }
            }
        }
    }

    /**
     * For a cache login, every task gets onLoginSuccess at once, before its sync is prepared.
     * Otherwise onLoginSuccess waits until every recorded task has synced.
     */
    void loginSuccess(final String token, final StaffInfo userInfo, final boolean cacheLogin) {
        RceLog.d(TAG, "loginSuccess : " + userInfo + ", cacheLogin = " + cacheLogin);
        dbHelper = new DbHelper(context, userInfo.getUserId(), dbHelperCallback);
        curUser = userInfo;
        curTaskState = TaskState.LOGIN;
        syncDataRecord = new HashMap<>(taskList.size());
        for (ITask task : taskList) {
            int syncCount = task.onSyncDataCount(userInfo.getUserType());
            // Tasks that report zero are left out, so handleSyncResult ignores any results they
            // send.
            if (syncCount != 0) {
                syncDataRecord.put(task, syncCount);
                RceLog.i(TAG, task.TAG + " will sync data, syncDataCount=" + syncCount);
            }
        }
        for (ITask task : taskList) {
            if (cacheLogin) {
                task.onLoginSuccess(token, curUser);
            }
            task.onPrepareSyncData(userInfo.getUserType(), new ITask.SyncDataResultCallback() {
                @Override
                void onSyncDataSuccess(ITask syncedTask) {
                    // Once the record is empty, later successes do nothing. The broadcast below
                    // therefore goes out a single time, on the removal that empties the record.
                    if (syncDataRecord.size() != 0) {
                        syncDataRecord.remove(syncedTask);
                        if (syncDataRecord.size() == 0 && !cacheLogin) {
                            for (ITask loginTask : taskList) {
                                loginTask.onLoginSuccess(token, curUser);
                            }
                        }
                    }
                }

                @Override
                void onSyncDataFail(ITask failedTask, RceErrorCode errorCode) {
                    RceLog.e(TaskDispatcher.TAG, failedTask.TAG + " sync " + errorCode);
                    // A cache login only logs the failure, since its tasks already received
                    // onLoginSuccess. A non-cache login sends loginFail once for each failing
                    // step.
                    if (!cacheLogin) {
                        loginFail(errorCode, null);
                    }
                }
            });
        }
    }

    /**
     * Only notifies the tasks; the state, the sync record and curUser are left unchanged.
     */
    void loginFail(RceErrorCode errorCode, LoginInfo loginInfo) {
        RceLog.d(TAG, "loginFail : " + errorCode);
        for (ITask task : taskList) {
            task.onLoginFail(errorCode, loginInfo);
        }
    }

    /**
     * Tasks hear onReLogin only when the state was LOGIN. Cookies and pending requests are cleared
     * on every call, and only on the main HttpClientHelper; the two Ac helpers are left untouched.
     */
    synchronized void reLogin(ITask.ReLoginType type) {
        RceLog.d(TAG, "reLogin : curState = " + curTaskState);
        if (curTaskState.equals(TaskState.LOGIN)) {
            for (ITask task : taskList) {
                task.onReLogin(type);
            }
        }
        curTaskState = TaskState.LOGOUT;
        httpClientHelper.clearAllCookie();
        httpClientHelper.cancelAllRequest();
    }

    void connectSuccess(String userId) {
        RceLog.d(TAG, "connectSuccess : " + userId);
        // Ignored unless the state is LOGIN, while connectFail is broadcast in any state.
        if (curTaskState.equals(TaskState.LOGIN)) {
            for (ITask task : taskList) {
                task.onConnectSuccess(userId);
            }

        }
    }

    void connectFail(RongIMClient.ErrorCode errorCode) {
        RceLog.d(TAG, "connectFail : " + errorCode);
        for (ITask task : taskList) {
            task.onConnectFail(errorCode);
        }
    }

    /**
     * Unlike inactive, this always runs. curUser is cleared after the loop, so tasks can still
     * read the current user while they handle onLogout.
     */
    void logout() {
        RceLog.d(TAG, "logout: curTaskState = " + curTaskState);
        curTaskState = TaskState.LOGOUT;
        syncDataRecord.clear();
        for (ITask task : taskList) {
            task.onLogout();
        }
        curUser = null;
    }

    void inactive() {
        RceLog.d(TAG, "inactive: curTaskState = " + curTaskState);
        // Only the first call after init or a login does anything; repeat calls find LOGOUT and
        // return.
        if (curTaskState != TaskState.LOGOUT) {
            curTaskState = TaskState.LOGOUT;
            syncDataRecord.clear();
            for (ITask task : taskList) {
                task.onInactive();
            }
            curUser = null;
        }
    }

    /**
     * Broadcast to all tasks whatever the login state is.
     */
    public void refreshFeatureConfig(ConfigInfo configInfo) {
        for (ITask task : taskList) {
            task.onRefreshFeatureConfig(configInfo);
        }
    }

    public HttpClientHelper getHttpClientHelper() {
        return httpClientHelper;
    }

    public AcImHttpClientHelper getAcImHttpClientHelper() {
        return acImHttpClientHelper;
    }

    public AcEmmHttpClientHelper getAcEmmHttpClientHelper() {
        return acEmmHttpClientHelper;
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    private enum TaskState {INIT, LOGIN, LOGOUT}
}
