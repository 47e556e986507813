/*
 * Stores notification settings in the t_setting table as rows keyed by setting_type, with value
 * and extra columns. It also caches the quiet-hours period in startTime and spanTime. Reads run
 * synchronously on the calling thread, while writes are posted to the dispatcher's work handler
 * and happen later. getNeedNotify fills the cache from the SDK, the table or an SDK query and
 * reports whether to notify; the quiet-hours getters then read that cache. setGlobalNotifyConfig
 * sends the notify type to the SDK and stores it together with the content-hidden and placeholder
 * options, which getGlobalNotifyConfig reads back.
 */
package cn.rongcloud.rce.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.custom.appcan.model.internal.NotificationConfig;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.SettingModel;
import cn.rongcloud.rce.lib.utils.DateUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imlib.RongIMClient;

public class SettingTask extends ITask {

    /**
     * The holder class delays creating the instance until getInstance first runs. Class
     * initialization makes that creation happen only once across threads.
     */
    private static class SingletonHolder {
        static SettingTask sInstance = new SettingTask();
    }
    public static SettingTask getInstance() {
        return SettingTask.SingletonHolder.sInstance;
    }

    public final static String NOTIFICATION = "NOTIFICATION";
    /**
     * Cached quiet-hours start in the HH:mm:ss form of TIME_FORMAT; it is null or empty when no
     * period is set. spanTime is the period's length in minutes.
     */
    private String startTime;
    private int spanTime;
    private final static String TIME_FORMAT = "HH:mm:ss";
    public final static String GLOBAL_NOTIFICATION = "GLOBAL_NOTIFICATION";
    public final static String GLOBAL_IS_CONTENT_HIDDEN = "GLOBAL_IS_CONTENT_HIDDEN";
    public final static String GLOBAL_NOTIFICATION_PLACEHOLDER = "GLOBAL_NOTIFICATION_PLACEHOLDER";

    private SettingTask() {

    }

    /**
     * Returns the first matching row, or null when there is none. It reads on the caller's thread,
     * so it can miss a write that insertSettingValue has not yet run.
     */
    public SettingModel getSettingValue(String settingType) {
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
                .rawQuery("SELECT * from t_setting where setting_type = ? ", new String[]{settingType});
        SettingModel settingModel = null;
        if (cursor.moveToFirst()) {
            settingModel = new SettingModel();
            settingModel.setSettingType(settingType);
            settingModel.setValue(cursor.getString(cursor.getColumnIndex("value")));
            settingModel.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
        }
        cursor.close();
        return settingModel;
    }

    public void insertSettingValue(final String settingType, final String value, final String extra) {
        // Posting moves the write to the work handler's thread, where posted writes run in order.
        // The method returns before the row is written.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
                // INSERT OR REPLACE replaces a row that conflicts on a unique key instead of
                // failing, so writing a setting again updates it.
                SQLiteStatement insertStatement = db
                        .compileStatement("INSERT OR REPLACE INTO t_setting(setting_type, value, extra)" +
                                " VALUES(?, ?, ?)");
                // bindString throws on a null value, so every argument must be non-null; callers
                // pass "" for unused extras.
                insertStatement.bindString(1, settingType);
                insertStatement.bindString(2, value);
                insertStatement.bindString(3, extra);
                insertStatement.executeInsert();
                insertStatement.close();
            }
        });
    }

    /**
     * Picks a source for the quiet hours: first the SDK's configured values, then the stored
     * NOTIFICATION row, then an asynchronous SDK query. It calls back once with the result of
     * isNeedNotify, synchronously on the first two paths.
     */
    public void getNeedNotify(SimpleResultCallback<Boolean> callback) {
        if (RongIM.getInstance().isNotificationQuiteHoursConfigured()) {
            startTime = MessageNotificationManager.getInstance().getNotificationQuietHoursStartTime();
            spanTime = MessageNotificationManager.getInstance().getNotificationQuietHoursSpanTime();
            isNeedNotify(callback);
            boolean isUpdateOnly = false;
            String lastStartTime = "";
            int lastSpanTime = 0;
            SettingModel settingModel = getSettingValue(NOTIFICATION);
            if (settingModel == null) {
                isUpdateOnly = true;
            } else {
                lastStartTime = settingModel.getValue();
                // extra holds the span as decimal text written by updateNotificationQuiteHours,
                // for example "480". Text that is not a number throws NumberFormatException here.
                lastSpanTime = Integer.parseInt(settingModel.getExtra());
            }
            updateNotificationQuiteHours(lastStartTime, lastSpanTime, startTime, spanTime, isUpdateOnly);
            return;
        }

        SettingModel settingModel = getSettingValue(NOTIFICATION);
        if (settingModel != null) {
            startTime = settingModel.getValue();
            spanTime = Integer.parseInt(settingModel.getExtra());
            isNeedNotify(callback);
        } else {
            // Neither the SDK nor the table has a period, so the SDK is asked. On success the
            // result is cached and stored. On error the empty start makes isNeedNotify report
            // true, and nothing is stored.
            RongIM.getInstance().getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {
                @Override
                public void onSuccess(String startTime, int spanMinutes) {
                    SettingTask.this.startTime = startTime;
                    SettingTask.this.spanTime = spanMinutes;
                    isNeedNotify(callback);
                    updateNotificationQuiteHours(startTime, spanMinutes);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    SettingTask.this.startTime = "";
                    SettingTask.this.spanTime = 0;
                    isNeedNotify(callback);
                }
            });
        }
    }

    /**
     * Decides from the cached fields and gives the same value to the callback, if any, and as the
     * return value. Example: an empty start gives true. A start equal to the
     * rce_notification_default_time string with a span of 1439 (23*60+59) gives false. The same
     * start with 480 minutes gives true.
     */
    private boolean isNeedNotify(SimpleResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(startTime)) {
            if (callback != null) {
                callback.onSuccess(true);
            }
            return true;
        }

        int resId = context.getResources().getIdentifier("rce_notification_default_time",
                "string", context.getPackageName());
        String defaultStartTime = context.getString(resId);
        //若不是默认值，则肯定是接收通知的
        if (defaultStartTime.equals(startTime) && spanTime == (23 * 60 + 59)) {
            if (callback != null) {
                callback.onSuccess(false);
            }
            return false;
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
        return true;
    }

    /**
     * 是否打开消息免打扰
     */
    public boolean openNotificationQuietHours() {
        // isNeedNotify returns false only when startTime is non-empty, so the result comes down to
        // whether a start time is cached.
        boolean open = isNeedNotify(null);
        //是否开启免打扰和是否消息通知是反值
        if (!open) {
            open = true;
        } else {
            open = !TextUtils.isEmpty(startTime);
        }
        return open;
    }

    public String getNotificationQuiteHoursStartTime() {
        if (TextUtils.isEmpty(startTime)) {
            int resId = context.getResources().getIdentifier("rce_notification_quite_hours_start_time",
                    "string", context.getPackageName());
            return context.getString(resId);
        }
        return startTime;
    }

    public String getNotificationQuiteHoursEndTime() {
        if (TextUtils.isEmpty(startTime)) {
            int resId = context.getResources().getIdentifier("rce_notification_quite_hours_end_time",
                    "string", context.getPackageName());
            return context.getString(resId);
        }
        // The end time is never stored; it is worked out by adding spanTime minutes to startTime
        // through DateUtils, using the HH:mm:ss pattern.
        return DateUtils.addMinutes(startTime, spanTime , TIME_FORMAT);
    }

    /**
     * Updates the cache at once and the row later on the work handler. A null start becomes ""
     * because bindString rejects null. The span is stored as text so that getNeedNotify can parse
     * it back.
     */
    public void updateNotificationQuiteHours(String startTime, int spanMinutes) {
        this.startTime = startTime;
        this.spanTime = spanMinutes;
        if (this.startTime == null) {
            this.startTime = "";
        }
        insertSettingValue(NOTIFICATION, this.startTime, "" + this.spanTime);
    }

    /**
     * Skips the write when the period matches the stored one, unless isUpdateOnly (set when no row
     * exists) forces it. Example: stored ("22:00:00", 480) against new ("22:00:00", 480) returns
     * early, and new ("23:00:00", 480) is written. With an empty stored start, the new start must
     * also be empty and the spans equal for the write to be skipped.
     */
    private void updateNotificationQuiteHours(String lastStartTime, int lastSpanTime, String startTime, int spanMinutes, boolean isUpdateOnly) {

        //免打扰的时间段未变化，则不需要更新
        if (!isUpdateOnly) {
            if (!TextUtils.isEmpty(lastStartTime)) {
                if (lastStartTime.equals(startTime) && lastSpanTime == spanMinutes) {
                    return;
                }
            } else if (TextUtils.isEmpty(startTime) && lastSpanTime == spanMinutes) {
                return;
            }
        }

        updateNotificationQuiteHours(startTime, spanMinutes);
    }

    public void setGlobalNotifyConfig(final NotificationConfig config) {
        // CURRENT leaves the stored type and the SDK quiet hours unchanged; only the options
        // further down apply.
        if (!NotificationConfig.NotifyType.CURRENT.equals(config.getType())) {
            // The type is stored before the SDK call finishes, so if that call fails, the stored
            // type and the SDK's quiet hours disagree.
            insertSettingValue(GLOBAL_NOTIFICATION, String.valueOf(config.getType().getValue()), "");
            if (NotificationConfig.NotifyType.NONE.equals(config.getType())) {
                // NONE is set as quiet hours lasting the whole day except one minute. isNeedNotify
                // treats this as notifications off only when the rce_notification_default_time
                // resource holds the same start.
                final String quiteHoursStartTime = "00:00:00";
                final int quiteHoursSpanMinutes = 23*60+59;
                RongIM.getInstance().setNotificationQuietHours(quiteHoursStartTime,
                        quiteHoursSpanMinutes, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                // The cache and the table follow the SDK only after it accepts the
                                // change; errors are only logged.
                                SettingTask.getInstance().updateNotificationQuiteHours(quiteHoursStartTime, quiteHoursSpanMinutes);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                RceLog.e(TAG, "setGlobalNotifyConfig-setNotificationQuietHours error： "
                                        + errorCode.getValue() + " errMessage: " + errorCode.getMessage());
                            }
                        });
            } else{
                RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        SettingTask.getInstance().updateNotificationQuiteHours(null, 0);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        RceLog.e(TAG, "setGlobalNotifyConfig-removeNotificationQuietHours error： "
                                + errorCode.getValue() + " errMessage: " + errorCode.getMessage());
                    }
                });
            }
        }

        // Each option is stored on its own and only when present, so a null leaves the earlier
        // stored value in place.
        if (config.getIsContentHidden() != null) {
            insertSettingValue(GLOBAL_IS_CONTENT_HIDDEN, String.valueOf(config.getIsContentHidden()), "");
        }

        if (config.getNotificationPlaceholder() != null) {
            insertSettingValue(GLOBAL_NOTIFICATION_PLACEHOLDER, config.getNotificationPlaceholder(), "");
        }
    }

    /**
     * Starts from NotificationConfig.DEFAULT() and overrides a field only when its row exists. Any
     * exception is printed, and the config built up to that point is returned.
     */
    public NotificationConfig getGlobalNotifyConfig(){
        NotificationConfig notificationConfig = NotificationConfig.DEFAULT();
        try{
            if (taskDispatcher.getDbHelper() == null){
                CacheTask.getInstance().isCacheValid();
            }
            SettingModel settingModelType = getSettingValue(GLOBAL_NOTIFICATION);
            if (settingModelType != null && GLOBAL_NOTIFICATION.equals(settingModelType.getSettingType())){
                NotificationConfig.NotifyType notifyType = NotificationConfig.NotifyType.getNotifyType(settingModelType.getValue());
                notificationConfig.setType(notifyType);
            }

            SettingModel settingModelHidden = getSettingValue(GLOBAL_IS_CONTENT_HIDDEN);
            if (settingModelHidden != null && GLOBAL_IS_CONTENT_HIDDEN.equals(settingModelHidden.getSettingType())){
                // parseBoolean gives true only for "true" in any letter case; any other stored
                // text reads as false.
                notificationConfig.setIsContentHidden(Boolean.parseBoolean(settingModelHidden.getValue()));
            }

            SettingModel settingModelPlaceholder = getSettingValue(GLOBAL_NOTIFICATION_PLACEHOLDER);
            if (settingModelPlaceholder != null && GLOBAL_NOTIFICATION_PLACEHOLDER.equals(settingModelPlaceholder.getSettingType())){
                notificationConfig.setNotificationPlaceholder(settingModelPlaceholder.getValue());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return notificationConfig;
    }
}
