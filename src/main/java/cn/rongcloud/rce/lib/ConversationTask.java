/*
 * Keeps each conversation's pinned (top), do-not-disturb and background settings in step across a
 * server, the local SQLite table t_conversation and an in-memory map keyed by target id, behind
 * one lazily created instance. A fetch sends the last stored version, writes the returned entries
 * to the map and then the table, and only then stores the new version, which the next fetch sends
 * again. A fetch runs at sync time, on a settings-updated status message (then observers are
 * told), and from getConversationInfo while no version is stored. Each setter calls the server
 * first and touches local state only on success. isTop reads the map, loading it from the table
 * when it is null, and logout or inactivity drops it.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalConversationInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.net.HttpCommonHeadersHandler;
import cn.rongcloud.rce.lib.utils.FastOperationsThrottle;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationTask extends ITask {
    /**
     * Paths relative to the HTTP helper; CONVERSATION gets "/" plus the current user id appended
     * for the list fetch, the other three are posted or put as is.
     */
    private static final String CONVERSATION = "/conversation";
    private static final String CONVERSATION_TOP = "/conversation/top";
    private static final String CONVERSATION_BACKGROUD = "/conversation/background";
    private static final String CONVERSATION_NOT_DISTURB = "/conversation/notdisturb";

    /**
     * Called on the UI thread with the list the server returned after a settings-updated status
     * message; the list may be null when the response carried no data.
     */
    public interface ConversationStateChangedObserver extends ITaskObserver {
        void onChanged(List<ConversationInfo> conversationInfo);
    }

    /**
     * Keyed by target id alone, so entries of two conversation types with the same target id share
     * one slot and the later write wins. Null until a fetch or isTop creates it; unInit sets it
     * back to null.
     */
    private Map<String, ConversationInfo> conversationMap;

    /**
     * -1 marks that no version has been stored: the fetch then treats the reply as the full set,
     * and getConversationInfo fetches before reading. Loaded in onPrepareSyncData and replaced
     * after each fetch whose reply had data.
     */
    private long conversationStateVersion;
    /**
     * Created in onInit, so add and remove work only after init has run.
     */
    private List<ConversationStateChangedObserver> observerList;

    @Override
    public void onInit(Context context, EABConfig config, TaskDispatcher taskDispatcher) {
        super.onInit(context, config, taskDispatcher);
        observerList = new ArrayList<>();
        // Installs the common-headers handler on the shared HTTP client that every request in this
        // class goes through.
        taskDispatcher.getHttpClientHelper().setCommonHeadersHandler(HttpCommonHeadersHandler.getInstance(context.getApplicationContext(), config));
        // Returns true, claiming the message, for every UpdateStatusMessage whatever its count or
        // command; any other content returns false and is left to other routers.
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (message.getContent() instanceof UpdateStatusMessage) {
                    // Only a message received with left equal to 0 can start a fetch; earlier ones
                    // are consumed with no action.
                    if (left == 0) {
                        if (((UpdateStatusMessage) message.getContent()).getCommandType() == UpdateStatusMessage.CommandType.Conversation_Setting_Updated) {
                            // Submits under a fixed key with a 1000 ms period and PERIOD_LAST, so
                            // several update messages close together are handed to the throttle as
                            // one kind of operation instead of each starting its own request.
                            FastOperationsThrottle.getInstance().submitOperation(
                                    "getConversationInfoListFromServer-WithStatusMessage",
                                    FastOperationsThrottle.ThrottleType.PERIOD_LAST,
                                    1000,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reads conversationStateVersion when the runnable
                                            // runs, not when the message arrived. The fetch has
                                            // already updated map, table and version before
                                            // observers are told.
                                            getConversationInfoListFromServer(conversationStateVersion, new SimpleResultCallback<List<ConversationInfo>>() {
                                                @Override
                                                public void onSuccessOnUiThread(List<ConversationInfo> conversationInfos) {
                                                    for (ConversationStateChangedObserver observer : observerList) {
                                                        observer.onChanged(conversationInfos);
                                                    }
                                                }
                                            });
                                        }
                                    }
                            );
                        }

                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int onSyncDataCount(UserType userType) {
        // One unit, matching the single handleSyncResult call that onPrepareSyncData makes whether
        // the fetch succeeds or fails.
        return 1;
    }

    @Override
    public void onPrepareSyncData(UserType userType, final SyncDataResultCallback callback) {
        // Starts from the persisted version so the first fetch after launch asks only for changes
        // since the last stored one, or for everything when it is -1.
        conversationStateVersion
                = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.CONVERSATION);
        getConversationInfoListFromServer(
                conversationStateVersion,
                new Callback<List<ConversationInfo>>() {
                    @Override
                    public void onSuccess(List<ConversationInfo> conversationInfos) {
                        // By the time this runs the fetch has already replaced
                        // conversationStateVersion if the reply had data, so the new version is
                        // reported.
                        taskDispatcher.handleSyncResult(callback, ConversationTask.this, conversationStateVersion, RceErrorCode.SUCCESS);
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        taskDispatcher.handleSyncResult(callback, ConversationTask.this, conversationStateVersion, errorCode);
                    }
                }
        );
    }

    /**
     * Private so the holder below gives the only instance.
     */
    private ConversationTask() {
    }

    /**
     * The instance is built when getInstance first touches this holder; JVM class initialization
     * runs once.
     */
    private static class SingleTonHolder {
        private static ConversationTask sIns = new ConversationTask();
    }

    public static ConversationTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private void updateConversationInfoToDB(List<ConversationInfo> conversationInfoList) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // INSERT OR REPLACE rewrites all five columns, so a row that conflicts on a unique key
        // loses any value not in this list.
        final String SQL = "INSERT OR REPLACE INTO t_conversation (cid, type, top, dnd, bg)  VALUES(?, ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(SQL);
        //批量处理数据
        db.beginTransaction();
        // An empty list still opens and commits the transaction, writing nothing.
        for (ConversationInfo info : conversationInfoList) {
            // The one compiled statement is reused for every row, so old bindings are cleared
            // first.
            statement.clearBindings();
            statement.bindString(1, info.getTargetId());
            statement.bindLong(2, info.getConversationType());
            statement.bindLong(3, info.isTop() ? 1 : 0);
            statement.bindLong(4, info.isMute() ? 1 : 0);
            // A null background is stored as an empty string, so rows written here read back ""
            // rather than null.
            statement.bindString(5, info.getBackground() == null ? "" : info.getBackground());
            statement.executeInsert();
        }
        statement.close();
        //设置事物的标志位为成功
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void clearConversationInfosFromDB() {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        // Removes every row; used only before refilling from a full fetch.
        SQLiteStatement statement = db.compileStatement("DELETE FROM t_conversation");
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * On a first fetch (version -1) the server list is treated as the full set: the table is
     * emptied first, then refilled. Otherwise the list holds only changed entries, which are
     * merged into the table. The delete and the insert run in separate transactions, so a reader
     * between the two can see an empty table.
     */
    private void syncConversationInfoToDB(List<ConversationInfo> conversationInfoList) {
        if (conversationStateVersion == -1) {
            clearConversationInfosFromDB();
        }
        updateConversationInfoToDB(conversationInfoList);
    }

    /**
     * Returns null when no row matches. The type is concatenated into the SQL, the target id is
     * bound.
     */
    private ConversationInfo getConversationInfoFromDb(int type, String targetId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from t_conversation WHERE cid = ? and type = " + type, new String[]{targetId});
        ConversationInfo conversationInfo = null;
        if (cursor.moveToFirst()) {
            conversationInfo = new ConversationInfo();
            conversationInfo.setTargetId(targetId);
            conversationInfo.setConversationType(type);
            // Rows created by the top or dnd helpers never set bg, so it comes back as the
            // column's default rather than "".
            conversationInfo.setBackground(cursor.getString(cursor.getColumnIndex("bg")));
            conversationInfo.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
            conversationInfo.setMute(cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
        }
        cursor.close();
        return conversationInfo;
    }

    /**
     * Reads every row into a new list; an empty table gives an empty list, never null.
     */
    public ArrayList<ConversationInfo> getConversationInfoListFromDb() {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from t_conversation", new String[]{});
        ArrayList<ConversationInfo> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            ConversationInfo conversationInfo = new ConversationInfo();
            conversationInfo.setTargetId(cursor.getString(cursor.getColumnIndex("cid")));
            conversationInfo.setConversationType(cursor.getInt(cursor.getColumnIndex("type")));
            conversationInfo.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
            conversationInfo.setBackground(cursor.getString(cursor.getColumnIndex("bg")));
            conversationInfo.setMute(cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
            result.add(conversationInfo);
        }
        cursor.close();
        return result;
    }

    /**
     * Deletes only the table row; the in-memory map keeps any entry for this target.
     */
    public void removeConversationInfoFromDb(int conversationType, String targetId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement("DELETE FROM t_conversation where type = ? and cid = ?");
        statement.bindLong(1,conversationType);
        statement.bindString(2,targetId);
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Issues GET /conversation/<userId> with version as a query parameter, e.g. version=-1 for a
     * full fetch.
     */
    private void getConversationInfoListFromServer(
            long version,
            final Callback<List<ConversationInfo>> callback
    ) {
        Map<String, String> params = new HashMap<>();
        params.put("version", version + "");
        String url = CONVERSATION + "/" + CacheTask.getInstance().getUserId();
        taskDispatcher.getHttpClientHelper().
                get(url, params, new HttpClientHelper.Callback<InternalConversationInfo>() {
                    @Override
                    public void onSuccess(final InternalConversationInfo data) {
                        if (data != null) {
                            if (data.getData() != null) {
                                // Order matters: syncConversationInfoToDB checks
                                // conversationStateVersion for -1, so the field must still hold
                                // the old value here. With -1 the table is cleared and refilled,
                                // then the field takes the server's version, and later fetches
                                // merge.
                                syncConversationInfoToCache(data.getData());
                                syncConversationInfoToDB(data.getData());
                                VersionHelper.setVersion(
                                        taskDispatcher.getDbHelper(),
                                        VersionHelper.ServiceType.CONVERSATION,
                                        data.getVersion());
                                conversationStateVersion = data.getVersion();
                            }
                            // When data is present but its list is null, no version is stored and
                            // the callback gets null.
                            if (callback != null) {
                                callback.onSuccess(data.getData());
                            }
                        } else {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode code) {
                        if (callback != null) {
                            callback.onFail(code);
                        }
                    }
                });
    }

    /**
     * Runs on the work handler. Without a stored version it fetches first and reads the row on the
     * UI-thread callback; otherwise it reads at once. The result is null when the table has no
     * matching row.
     */
    public void getConversationInfo(
            final Conversation.ConversationType conversationType,
            final String targetId,
            final SimpleResultCallback<ConversationInfo> callback
    ) {
        this.taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (conversationStateVersion == -1) {
                    getConversationInfoListFromServer(conversationStateVersion, new SimpleResultCallback<List<ConversationInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<ConversationInfo> conversationInfos) {
                            callback.onSuccess(getConversationInfoFromDb(conversationType.getValue(), targetId));
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                            callback.onFailOnUiThread(rceErrorCode);
                        }
                    });
                } else {
                    callback.onSuccess(getConversationInfoFromDb(conversationType.getValue(), targetId));
                }
            }
        });

    }

    public void setConversationTop(
            final Conversation.ConversationType conversationType,
            final String targetId,
            final boolean enableTop,
            final BooleanResultCallback callback
    ) {
        // A null targetId is rejected before any request; the other setters do not check it.
        if (targetId == null) {
            throw new IllegalArgumentException("targetId : " + targetId);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("conversation_type", conversationType.getValue());
        params.put("target_id", targetId);
        params.put("top", enableTop ? 1 : 0);
        params.put("userId",CacheTask.getInstance().getUserId());
        this.taskDispatcher.getHttpClientHelper()
                .post(CONVERSATION_TOP, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
                    @Override
                    public void onSuccess(final GsonBaseInfo data) {
                        // Runs only after the server accepts: table first, then map, then the IM
                        // SDK, then the callback. A server failure leaves all local state
                        // unchanged.
                        insertOrUpdateTopState(conversationType.getValue(), targetId, enableTop ? 1 : 0);
                        // Adds an entry when the map exists and has none for this target, or marks
                        // the cached entry as top. The new entry has only id, type and top set.
                        // Un-topping removes the entry entirely, so any cached mute or background
                        // for that target is dropped from the map until the next reload.
                        if (conversationMap != null && enableTop && !conversationMap.containsKey(targetId)) {  // 需要置顶且没包含在map里面，就加入map集合
                            ConversationInfo info = new ConversationInfo();
                            info.setTargetId(targetId);
                            info.setConversationType(conversationType.getValue());
                            info.setTop(enableTop);
                            conversationMap.put(targetId,info);
                        } else if (conversationMap != null && enableTop) {
                            ConversationInfo info = conversationMap.get(targetId);
                            info.setConversationType(conversationType.getValue());
                            info.setTop(true);
                        } else if (conversationMap != null && !enableTop && conversationMap.containsKey(targetId)){ // 需要取消置顶且包含在map集合里面，就移除
                            conversationMap.remove(targetId);
                        }
                        // Passes no callback, so the IM SDK's own result is not reported to the
                        // caller.
                        RongIM.getInstance().setConversationToTop(conversationType, targetId, enableTop, null);
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFail(RceErrorCode code) {
                        callback.onFail(code);
                    }
                });
    }

    /**
     * In one transaction, looks up the row by type and target id. If found, only top is updated,
     * so mute and background stay; e.g. a row with dnd=1 keeps dnd=1 after top is set to 1. If
     * absent, a row with only id, type and top is inserted.
     */
    private void insertOrUpdateTopState(int conversationType, String targetId, int top) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery("select * from t_conversation where type = " + conversationType + " and cid = ?", new String[]{targetId});
        if (cursor.moveToFirst()) {
            SQLiteStatement sqLiteStatement = db.compileStatement("update t_conversation set top = ? where type = ? and cid = ?");
            sqLiteStatement.bindLong(1, top);
            sqLiteStatement.bindLong(2,conversationType);
            sqLiteStatement.bindString(3,targetId);
            sqLiteStatement.executeUpdateDelete();
            sqLiteStatement.close();
        } else {
            final String SQL = "INSERT OR REPLACE INTO t_conversation (cid, type, top)  VALUES(?, ?, ?)";
            SQLiteStatement statement = db.compileStatement(SQL);
            statement.bindString(1, targetId);
            statement.bindLong(2, conversationType);
            statement.bindLong(3, top);
            statement.executeInsert();
            statement.close();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Uploads the file through ThemeTask, then puts the returned URL to the server; the table row
     * is written only after both succeed, and either failure goes to callback.onFail. The
     * in-memory map is not updated here.
     */
    public void setConversationBackground(
            final Conversation.ConversationType conversationType,
            final String targetId,
            String backgroundPath,
            final BooleanResultCallback callback
    ) {
        ThemeTask.getInstance().uploadFile(
                new File(backgroundPath),
                new SimpleResultCallback<String>() {
                    @Override
                    public void onSuccessOnUiThread(final String backgoundUrl) {
                        RceLog.d(TAG, "uploaded : " + backgoundUrl);
                        Map<String, Object> params = new HashMap<>();
                        params.put("conversation_type", conversationType.getValue());
                        params.put("target_id", targetId);
                        params.put("background_url", backgoundUrl);
                        params.put("userId",CacheTask.getInstance().getUserId());
                        taskDispatcher.getHttpClientHelper()
                                .put(CONVERSATION_BACKGROUD, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
                                    @Override
                                    public void onSuccess(GsonBaseInfo data) {
                                        insertOrUpdateBackground(conversationType.getValue(), targetId, backgoundUrl);
                                        callback.onSuccess(true);
                                    }

                                    @Override
                                    public void onFail(RceErrorCode code) {
                                        callback.onFail(code);
                                    }
                                });
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        callback.onFail(errorCode);
                    }
                }
        );
    }
    
    /**
     * Same lookup-then-update-or-insert pattern as the top helper, touching only bg, so top and
     * dnd on an existing row are kept.
     */
    private void insertOrUpdateBackground(int conversationType, String targetId, String background) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery("select * from t_conversation where type = " +conversationType + " and cid = ?", new String[]{targetId});
        if (cursor.moveToFirst()) {
            SQLiteStatement sqLiteStatement = db.compileStatement("update t_conversation set bg = ? where type = ? and cid = ?");
            sqLiteStatement.bindString(1, background);
            sqLiteStatement.bindLong(2,conversationType);
            sqLiteStatement.bindString(3,targetId);
            sqLiteStatement.executeUpdateDelete();
            sqLiteStatement.close();
        } else {
            final String SQL = "INSERT OR REPLACE INTO t_conversation (cid, type, bg)  VALUES(?, ?, ?)";
            SQLiteStatement statement = db.compileStatement(SQL);
            statement.bindString(1, targetId);
            statement.bindLong(2, conversationType);
            statement.bindString(3, background);
            statement.executeInsert();
            statement.close();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Posts the new state and, on success, writes only the table row; the map's mute value stays
     * as it was until the map is reloaded.
     */
    public void setConversationMuteStatus(
            final Conversation.ConversationType conversationType,
            final String targetId,
            final boolean isMute,
            final BooleanResultCallback callback
    ) {
        Map<String, Object> params = new HashMap<>();
        params.put("conversation_type", conversationType.getValue());
        params.put("target_id", targetId);
        params.put("not_disturb", isMute ? 1 : 0);
        params.put("userId",CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper()
                .post(CONVERSATION_NOT_DISTURB, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
                    @Override
                    public void onSuccess(GsonBaseInfo data) {
                        insertOrUpdateDisturbState(conversationType.getValue(), targetId, isMute ? 1 : 0);
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFail(RceErrorCode code) {
                        callback.onFail(code);
                    }
                });
    }

    /**
     * Same lookup-then-update-or-insert pattern, touching only dnd; a new row gets just id, type
     * and dnd.
     */
    private void insertOrUpdateDisturbState(int conversationType, String targetId, int dnd) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery("select * from t_conversation where type = " +conversationType + " and cid = ?", new String[]{targetId});
        if (cursor.moveToFirst()) {
            SQLiteStatement sqLiteStatement = db.compileStatement("update t_conversation set dnd = ? where type = ? and cid = ?");
            sqLiteStatement.bindLong(1, dnd);
            sqLiteStatement.bindLong(2,conversationType);
            sqLiteStatement.bindString(3,targetId);
            sqLiteStatement.executeUpdateDelete();
            sqLiteStatement.close();
        } else {
            final String SQL = "INSERT OR REPLACE INTO t_conversation (cid, type, dnd)  VALUES(?, ?, ?)";
            SQLiteStatement statement = db.compileStatement(SQL);
            statement.bindString(1, targetId);
            statement.bindLong(2, conversationType);
            statement.bindLong(3, dnd);
            statement.executeInsert();
            statement.close();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Observers hear only of fetches set off by status messages; the setters in this class do not
     * notify them.
     */
    public void addConversationStateChangedObserver(ConversationStateChangedObserver observer) {
        observerList.add(observer);
    }

    public void removeConversationStateChangedObserver(ConversationStateChangedObserver observer) {
        observerList.remove(observer);
    }

    /**
     * Creates the map even when the list is null, so after any fetch isTop no longer loads from
     * the table. Entries are replaced by target id and never removed, so targets absent from an
     * incremental list keep their old entries.
     */
    private void syncConversationInfoToCache(List<ConversationInfo> result) {
        if (conversationMap == null) {
            conversationMap = new HashMap<>();
        }

        if (result == null) {
            return;
        }
        for (int i = 0; i < result.size(); i++) {
            conversationMap.put(result.get(i).getTargetId(), result.get(i));
        }
    }

    /**
     * When the map is null, fills it from every table row first. Then scans all entries for one
     * that is top, has this target id and has the same type value. If the map was created by a
     * fetch instead, it holds only fetched entries plus later top changes.
     */
    public boolean isTop(String targetId, Conversation.ConversationType type) {

        if (conversationMap == null) {
            conversationMap = new HashMap<>();
            SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * from t_conversation", null);

            while (cursor.moveToNext()) {
                ConversationInfo info = new ConversationInfo();
                info.setTargetId(cursor.getString(cursor.getColumnIndex("cid")));
                info.setConversationType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
                info.setMute(cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
                info.setBackground(cursor.getString(cursor.getColumnIndex("bg")));
                // Keyed by cid, so when two rows share a cid with different types the last one
                // read stays.
                conversationMap.put(cursor.getString(cursor.getColumnIndex("cid")),info);
            }
            cursor.close();
        }
        for (Map.Entry<String, ConversationInfo> entry : conversationMap.entrySet()) {
            if (entry.getValue().isTop() && targetId.equals(entry.getKey()) && type.getValue() == entry.getValue().getConversationType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the map so the next isTop reloads from the table; version and observers are kept.
     */
    @Override
    protected void onInactive() {
        unInit();
        super.onInactive();
    }

    /**
     * Same reset on logout; the table itself is not cleared here.
     */
    @Override
    protected void onLogout() {
        unInit();
        super.onLogout();
    }

    /**
     * Clearing before nulling also empties the map for any holder of the old reference.
     */
    private void unInit() {
        if (conversationMap != null) {
            conversationMap.clear();
            conversationMap = null;
        }
    }
}
