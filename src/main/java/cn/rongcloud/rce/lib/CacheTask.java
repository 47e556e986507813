/*
 * Keeps the app's login data, settings and flags in the private SharedPreferences file RceSp, and
 * reaches through the task dispatcher for search history in the database, cookies and the current
 * user's info. onInit must run before anything else: it opens the preferences, restores userId and
 * may wipe the image loader's memory and disk caches. Login data written by cacheLoginInfo is
 * later checked by isCacheValid and removed by clearAllCache. Beside the stored data, a
 * synchronized in-memory map of groups marked invalid is kept, and it is lost when the process
 * ends.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheTask extends ITask {
    
    public static final String RCE_SP = "RceSp";
    public static final String FLAG_CLEAR_CACHE = "clearFlag_v1";
    
    /**
     * 999 days in milliseconds: 1000 × 60 × 60 × 24 × 999 = 86,313,600,000. The L suffix keeps the
     * product in long, because in int it would overflow.
     */
    private static long autoClearCacheIntervalMillis = 1000L * 60 * 60 * 24 * 999;//自动清除缓存间隔时间
    
    /**
     * Stays null until onInit runs, so any accessor called earlier throws NullPointerException.
     */
    private SharedPreferences preferences;
    private String userId;
    /**
     * Maps group id to group, is held only in memory, and is touched only inside synchronized
     * methods.
     */
    private HashMap<String, Group> removedFromConversationList = new HashMap<>();
    
    public static CacheTask getInstance() {
        return SingleTonHolder.sIns;
    }
    
    @Override
    public void onInit(Context context, EABConfig eabConfig, TaskDispatcher taskDispatcher) {
        super.onInit(context, eabConfig, taskDispatcher);
        preferences = context.getSharedPreferences(RCE_SP, Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        // On a first launch the flag is absent, so the clear runs once. After that it runs only
        // when the interval has passed.
        if (isNeedClearResourceCache()) {
            RceLog.i(TAG, "isNeedClearResourceCache? true!");
            clearResourceCache();
        }
    }
    
    /**
     * 缓存登录相关信息到本地
     */
    public void cacheLoginInfo(@NonNull String userId, @NonNull String code, @NonNull String token, String deviceId, long lastLoginServerTime, int pwdSecurity) {
        // commit writes synchronously, so the login data is on disk before the method returns,
        // whereas cacheVersionCode and cacheRefreshTime use the asynchronous apply.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userId", userId);
        editor.putString("account", code);
        editor.putString("token", token);
        editor.putString("deviceId", deviceId);
        editor.putInt("pwdSecurity", pwdSecurity);
        editor.putLong("lastLoginTime", System.currentTimeMillis());
        editor.putLong("serverLastLoginTime", lastLoginServerTime);
        editor.commit();
        // Keeps the field in step with the value just stored.
        this.userId = userId;
    }
    
    public void cacheToken(@NonNull String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", token);
        editor.commit();
    }
    
    public void cacheVersionCode(int versionCode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("versionCode", versionCode);
        editor.apply();
    }
    
    public void cacheAppKey(@NonNull String appkey) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appkey", appkey);
        editor.commit();
    }
    
    public String getCacheAppkey() {
        return preferences.getString("appkey", null);
    }
    
    /**
     * 判断是是否需要清除图片缓存
     */
    private boolean isNeedClearResourceCache() {
        long lastClearCacheTime = getClearResourceCacheLastTime();
        long nowTime = System.currentTimeMillis();
        // If the flag is null, isEmpty is true and the equals test is false, so this returns true.
        // Any non-empty flag falls to the interval test, for example a clear 1000 days ago gives a
        // difference above 999 days and returns true.
        if (TextUtils.isEmpty(getClearCacheFlag()) && !FLAG_CLEAR_CACHE.equals(getClearCacheFlag())) {
            return true;
        } else {
            return nowTime - lastClearCacheTime > autoClearCacheIntervalMillis;
        }
    }
    
    /**
     * 清除图片缓存
     */
    private void clearResourceCache() {
        RceLog.i(TAG, "clearResourceCache");
        //清除内存中的图片缓存
        ImageLoader.getInstance().clearMemoryCache();
        //清除磁盘缓存
        ImageLoader.getInstance().clearDiskCache();
        
        // The time and the flag are written together, so the next check takes the interval branch
        // and measures from this moment.
        long flagTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastClearResourceCacheTime", flagTime);
        editor.putString("flagClearCache", FLAG_CLEAR_CACHE);
        editor.commit();
    }
    
    /**
     * 返回清除图片缓存的标识
     *
     * @return 清除图片缓存的标识
     */
    private String getClearCacheFlag() {
        return preferences.getString("flagClearCache", null);
    }
    
    public long getClearResourceCacheLastTime() {
        return preferences.getLong("lastClearResourceCacheTime", 0);
    }
    
    public long getLoginLastTime() {
        return preferences.getLong("lastLoginTime", 0);
    }
    
    public long getLoginServerLastTime() {
        return preferences.getLong("serverLastLoginTime", 0);
    }
    
    /**
     * 缓存调试模式
     */
    public void cacheDebugMode(@NonNull boolean isDebug) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("debugMode", isDebug);
        editor.commit();
    }
    
    /**
     * 获取本地的 UserId
     */
    public String getUserId() {
        return preferences.getString("userId", null);
    }
    
    /**
     * 获取本地的 cookie
     */
    public String getCookie() {
        return taskDispatcher.getHttpClientHelper().getCookie();
    }
    
    public void cacheCode(String code) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("code", code);
        editor.commit();
    }
    
    public void cacheFileAssistant() {
        SharedPreferences.Editor editor = preferences.edit();
        // getFileAssistant defaults to true, so once this runs it reads false, and nothing in this
        // class sets it back.
        editor.putBoolean("fileAssistant", false);
        editor.commit();
    }
    
    public boolean getFileAssistant() {
        return preferences.getBoolean("fileAssistant", true);
    }
    
    public String getCode() {
        return preferences.getString("code", null);
    }
    
    public String getToken() {
        return preferences.getString("token", null);
    }
    
    /**
     * 判断登录缓存信息是否有效
     *
     * @return true 可根据缓存信息直接登录, false 用户需重新输入信息登录
     */
    public boolean isCacheValid() {
        boolean isValid = false;
        String localAppkey = preferences.getString("appkey", null);
        // Needs a non-empty token, a non-empty stored app key, and a stored key equal to the
        // configured one.
        boolean isValidAppKey = !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(localAppkey) && localAppkey.equals(eabConfig.getAppKey());

        String userId = preferences.getString("userId", null);
        // There is no short circuit, so the database is set up with the stored userId, which may
        // be null, even when the app key check has already failed.
        boolean isInitDbIfNeed = taskDispatcher.initDB(userId);
        boolean isHaveUserInfo = isInitDbIfNeed && (taskDispatcher.getCurrentUserInfo() != null);
    
        // All three checks must pass, otherwise the user has to log in again.
        if (isValidAppKey && isInitDbIfNeed && isHaveUserInfo) {
            isValid = true;
        }
        return isValid;
    }
    
    public String getDeviceId() {
        return preferences.getString("deviceId", null);
    }
    
    /**
     * 获取本地缓存的用户信息
     */
    public StaffInfo getMyStaffInfo() {
        // If no user info is loaded yet, the stored userId is reread and the database set up
        // before the second lookup, which can still return null.
        if (taskDispatcher.getCurrentUserInfo() == null) {
            userId = getUserId();
            taskDispatcher.initDBIfNeed(userId);
        }
        return taskDispatcher.getCurrentUserInfo();
    }
    
    public String getAccount() {
        return preferences.getString("account", null);
    }
    
    public int getVersionCode() {
        // -1 means no version code was ever stored.
        return preferences.getInt("versionCode", -1);
    }
    
    public boolean isDebugMode() {
        return preferences.getBoolean("debugMode", false);
    }
    
    public int getPwdSecurity() {
        return preferences.getInt("pwdSecurity", -1);
    }
    
    public void setFirstResetPwdSuccess(boolean isTrue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstResetPwd", isTrue);
        editor.commit();
    }
    
    /**
     * 清除本地所有缓存
     */
    public void clearAllCache() {
        RceLog.d(TAG, "clearAllCache");
        // Only these keys go. account, code, versionCode, the login and refresh times,
        // fileAssistant and the cache-clear flag are kept, and account is removed separately by
        // clearAccountCache.
        preferences.edit().remove("userId").remove("token").remove("appkey").remove("deviceId").remove("debugMode")
                .remove("pwdSecurity").remove("isFirstResetPwd").apply();
        // Drops the cookies and cancels pending requests so that no session state survives the
        // logout.
        taskDispatcher.getHttpClientHelper().clearAllCookie();
        taskDispatcher.getHttpClientHelper().cancelAllRequest();
    }
    
    /**
     * 清除账号缓存
     */
    public void clearAccountCache() {
        preferences.edit().remove("account").apply();
    }
    
    /**
     * 保存搜索历史到数据库
     *
     * @param keyWord 搜索关键字
     */
    public void saveToSearchHistoryDb(String keyWord) {
        // With no database helper, the keyword is dropped silently.
        if (taskDispatcher.getDbHelper() == null) return;
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO t_search_record (key_word, create_time) values(?, ?)");
            try {
                statement.bindString(1, keyWord);
                statement.bindLong(2, System.currentTimeMillis());
                statement.executeInsert();
            } finally {
                // The statement is closed before the transaction is marked successful. An
                // exception skips setTransactionSuccessful, so endTransaction rolls the insert
                // back.
                statement.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * 获取搜索历史
     *
     * @param limit 数量
     */
    public void getSearchHistory(final int limit, final SimpleResultCallback<List<String>> callback) {
        // The query runs on the dispatcher's work handler, and the callback fires on that thread.
        // With a null callback the task is still posted but does nothing.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(getSearchHistoryFromDb(limit));
                }
            }
        });
    }
    
    private List<String> getSearchHistoryFromDb(int limit) {
        List<String> ret = new ArrayList<>();
        if (taskDispatcher.getDbHelper() == null) return ret;
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // Returns distinct keywords, newest first, with the limit appended straight into the SQL
        // text.
        String sql = "select distinct key_word from t_search_record order by create_time desc limit " + limit;
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            String keyword = c.getString(0);
            ret.add(keyword);
        }
        c.close();
        return ret;
    }
    
    /**
     * 缓存刷新时间
     */
    public void cacheRefreshTime() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("refresh_time", System.currentTimeMillis());
        edit.apply();
    }
    
    public Long getRefreshTime() {
        return preferences.getLong("refresh_time", 0);
    }
    
    public synchronized void cacheInvalidGroup(Group group) {
        if (group != null) {
            removedFromConversationList.put(group.getId(), group);
        }
    }
    
    public synchronized boolean isInvalidGroup(String groupId) {
        // A null or empty id counts as invalid, as does any id stored by cacheInvalidGroup.
        return TextUtils.isEmpty(groupId) || removedFromConversationList.containsKey(groupId);
    }
    
    /**
     * 找回群聊，移除原来被清空的
     * 此数据目前只保存在内存中。
     */
    public synchronized void cacheRemoveInvalidGroup(Group group) {
        // A null group or one that was never marked leaves the map unchanged.
        if (group != null && removedFromConversationList.containsKey(group.getId())) {
            removedFromConversationList.remove(group.getId());
        }
    }
    
    /**
     * The JVM initializes this holder class once, on the first getInstance call, so a single
     * instance is created lazily. The private constructor blocks any other instance.
     */
    private static class SingleTonHolder {
        private static CacheTask sIns = new CacheTask();
    }
    
    private CacheTask() {}
}
