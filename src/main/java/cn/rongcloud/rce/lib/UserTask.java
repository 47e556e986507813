/*
 * Keeps a local SQLite copy of staff, star (favourite) contacts, aliases, robot users and deleted
 * users in step with the server, and answers lookups and searches from that copy. Server calls go
 * through the dispatcher's HTTP helper and write their results into tables such as t_staff,
 * t_fav_contact, t_robot and t_deleted_user. Most public reads run on the dispatcher's work
 * handler and report through callbacks. A message router registered in onInit reacts to update
 * notices by refetching data and notifying the registered observers. Sync versions stored through
 * VersionHelper let fetches ask only for changes. onInit must run before any observer method,
 * because it creates the observer lists.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.ACRCEConversationObserver;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.ApprovalMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.FavContactInfo;
import cn.rongcloud.rce.lib.model.RobotUserInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffAliasInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalAliasInfo;
import cn.rongcloud.rce.lib.model.internal.InternalFavContactListInfo;
import cn.rongcloud.rce.lib.model.internal.InternalStaffList;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.net.HttpCommonHeadersHandler;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.FastOperationsThrottle;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * There is a single instance, reached through getInstance. All database access goes through the
 * dispatcher's DbHelper. Most public lookups post their work to the dispatcher's work handler and
 * hand results to the supplied callback instead of returning them.
 */
public class UserTask extends ITask {

    /**
     * Relative endpoint paths for the HTTP helper. Those with %s are filled by String.format with
     * a user id or a version. For example, STAFF_INFO with id u1 becomes /staffs/u1, and
     * STAFF_DIFF with version 42 becomes /staffs/diff/42.
     */
    private static final String GET_STAR_CONTACT_LIST = "/userrelation/starcontacts";
    private static final String GET_ALIAS_LIST = "/userrelation/alias";
    private static final String ADD_STAR_CONTACT = "/userrelation/starcontacts/add";
    private static final String DELETE_STAR_CONTACT = "/userrelation/starcontacts/%s/delete";
    private static final String STAFF_UPDATE_ALIAS = "/userrelation/alias/%s";
    private static final String STAFF_INFO = "/staffs/%s";
    private static final String STAFF_BATCH = "/staffs/batch";
    private static final String STAFF_DIFF = "/staffs/diff/%s";
    private static final String STAFF_UPDATE_PORTRAIT = "/staffs/%s/portrait";

    private static final String USER_INFO = "/user/%s";

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance. Its fields stay unset until onInit runs.
     */
    private static UserTask sIns = new UserTask();

    /**
     * Both observer lists are created in onInit, so adding, removing or notifying before then
     * throws NullPointerException. They are plain ArrayLists walked with their own iterators, so
     * observers should not add or remove themselves while being notified.
     */
    private List<StarContactChangedObserver> starContactChangedObservers;
    private List<StaffChangedObserver> staffChangedObservers;
    /**
     * The last star-contact version seen. onPrepareSyncData loads it from VersionHelper, each
     * non-null server response replaces it, and it is sent back as the version parameter when a
     * Fav_Contact_Updated notice triggers a refetch.
     */
    private long starContactVersion;
    /**
     * The pending delayed staff diff scheduled by a Depart_Member_Updated notice. Keeping it lets
     * a newer notice remove the older runnable from the work handler, so only the latest one stays
     * queued.
     */
    private Runnable userRunnable;

    private UserTask() {
    }

    public static UserTask getInstance() {
        return sIns;
    }

    @Override
    public void onInit(Context context, EABConfig config, TaskDispatcher dispatcher) {
        super.onInit(context, config, dispatcher);
        starContactChangedObservers = new ArrayList<>();
        staffChangedObservers = new ArrayList<>();
        // Installs a common headers handler, built from the application context and the config, on
        // the shared HTTP helper before any request in this class is made.
        taskDispatcher.getHttpClientHelper().setCommonHeadersHandler(HttpCommonHeadersHandler.getInstance(context.getApplicationContext(), config));
        // Returns true for every UpdateStatusMessage, whatever its command type, and for every
        // ApprovalMessage. It returns false for all other content. Command types not named in the
        // switch still return true but trigger no work.
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(final Message message, int left) {
                if (message.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage updateStatusMessage = (UpdateStatusMessage) message.getContent();
                    final String id = updateStatusMessage.getId();
                    switch (updateStatusMessage.getCommandType()) {
                        case Fav_Contact_Updated:
                            // The refetch is handed to the throttle under a fixed key with
                            // PERIOD_LAST and 1000 rather than run at once, so every
                            // Fav_Contact_Updated notice shares that key. The fetch sends the
                            // current starContactVersion. On success it notifies each star-contact
                            // observer in registration order, and then the dispatcher's AcRce
                            // user-action observer.
                            FastOperationsThrottle.getInstance().submitOperation(
                                    "getStarContactListFromServer-Fav_Contact_Updated", FastOperationsThrottle.ThrottleType.PERIOD_LAST, 1000,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            getStarContactListFromServer(starContactVersion,
                                                    new BooleanResultCallback() {
                                                        @Override
                                                        public void onTrueOnUiThread() {
                                                            RceLog.i(TAG, "Fav_Contact_Updated: getStarContactListFromServer: " + id);
                                                            Iterator<StarContactChangedObserver> iterator = starContactChangedObservers.iterator();
                                                            while (iterator.hasNext()) {
                                                                StarContactChangedObserver observer = iterator.next();
                                                                observer.onStarContactChanged();
                                                            }
                                                            // 处理常用列表的更新
                                                            if (taskDispatcher.getAcRceObserver() != null) {
                                                                // Passes an empty contact id, because the fetch has
                                                                // just replaced the whole favourite list rather than
                                                                // changed one entry.
                                                                taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkContact("", false);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                                                            RceLog.w(TAG, "Fav_Contact_Updated, fetch data failed!!! errorCode: " + errorCode);
                                                        }
                                                    });
                                        }
                                    });
                            break;
                        case Staff_Updated:
                            // Fetches the named staff record with no throttle.
                            // getStaffInfoFromServer writes it into t_staff before this callback
                            // runs. The record is then passed to the dispatcher's
                            // updateCurrentUserInfo, and then to each staff observer in
                            // registration order. An empty id makes the fetch return without
                            // calling back.
                            RceLog.i(TAG, "Staff_Updated: getStaffInfoFromServer: " + updateStatusMessage.getId());
                            getStaffInfoFromServer(updateStatusMessage.getId(), new SimpleResultCallback<StaffInfo>() {
                                @Override
                                public void onSuccessOnUiThread(StaffInfo data) {
                                    taskDispatcher.updateCurrentUserInfo(data);
                                    Iterator<StaffChangedObserver> iterator = staffChangedObservers.iterator();
                                    while (iterator.hasNext()) {
                                        StaffChangedObserver observer = iterator.next();
                                        observer.onChanged(data);
                                    }
                                }
                            });
                            break;
                        case Staff_Alias_Updated:
                            FastOperationsThrottle.getInstance().submitOperation(
                                    "getStaffAliasListFromServer-Staff_Alias_Updated", FastOperationsThrottle.ThrottleType.PERIOD_LAST, 1000,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Passes version -1 instead of the stored alias
                                            // version. By the time onSuccess runs,
                                            // getStaffAliasListFromServer has already written the
                                            // aliases to t_staff, started the chat display refresh
                                            // and stored the new alias version. Only the external
                                            // observer call and a log remain here.
                                            getStaffAliasListFromServer(-1, new Callback<List<StaffAliasInfo>>() {

                                                @Override
                                                public void onSuccess(List<StaffAliasInfo> alias) {
                                                    // 成功后处理常用列表的更新
                                                    if (taskDispatcher.getAcRceObserver() != null) {
                                                        taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkContact("", true);
                                                    }
                                                    RceLog.i(TAG, "StaffAliasList is updated");
                                                }

                                                @Override
                                                public void onFail(RceErrorCode errorCode) {
                                                    RceLog.e(TAG, "get staff alias failed errorCode : " + errorCode.getValue());
                                                }
                                            });
                                        }
                                    });
                            break;
                        case Depart_Member_Updated:
                            // Compares the stored staff version with the message's sent time. For
                            // example, a stored version of 5000 with a sent time of 4000 breaks
                            // out here with no fetch, while a sent time of 6000 schedules a diff
                            // from version 5000.
                            final long dbVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAFF);
                            if (dbVersion >= message.getSentTime()) { //本地版本不旧于消息时间时无需更新
                                break;
                            }
                            // nextInt(300) yields 0 to 299 and postDelayed takes milliseconds, so
                            // the diff starts 0 to 299 seconds later. A draw of 12 waits 12000 ms.
                            int delay = new Random().nextInt(300);
                            // Removing the earlier runnable before replacing the field means a
                            // burst of notices leaves only the newest diff queued. Each runnable
                            // diffs from the dbVersion read when its own notice arrived.
                            if (userRunnable != null) {
                                taskDispatcher.getWorkHandler().removeCallbacks(userRunnable);
                            }
                            userRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Runs the diff from the captured version. Only after it
                                    // succeeds is the alias list refetched, using the stored alias
                                    // version, so alias rows are applied to staff rows the diff
                                    // may have just inserted. Failures of either step are only
                                    // logged.
                                    diffStaff(dbVersion, new Callback<List<StaffInfo>>() {
                                        @Override
                                        public void onSuccess(List<StaffInfo> data) {
                                            final long alisaVer = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAFF_ALIAS);
                                            getStaffAliasListFromServer(alisaVer, new Callback<List<StaffAliasInfo>>() {
                                                @Override
                                                public void onSuccess(List<StaffAliasInfo> data) {
                                                }

                                                @Override
                                                public void onFail(RceErrorCode errorCode) {
                                                    RceLog.e(TAG, "get staff alias failed errorCode : " + errorCode.getValue());
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(RceErrorCode errorCode) {
                                            RceLog.e(TAG, "diffStaff failed errorCode : " + errorCode.getValue());
                                        }
                                    });
                                }
                            };
                            taskDispatcher.getWorkHandler().postDelayed(userRunnable, delay * 1000);
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof ApprovalMessage) {
                    // For an approval message whose sender has no t_robot row, the sender is
                    // fetched with a null callback. The only effect is the row saveRobotInfoToDB
                    // writes on success.
                    if (getRobotUserInfoFromDb(message.getSenderUserId()) == null) {
                        getRobotUserInfoFromServer(message.getSenderUserId(), null);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called after a Fav_Contact_Updated refetch succeeds, and on each call to
     * onStarContactChanged.
     */
    public static interface StarContactChangedObserver extends ITaskObserver {
        public void onStarContactChanged();
    }

    /**
     * Receives the freshly fetched record after a Staff_Updated notice, once
     * getStaffInfoFromServer has stored it in t_staff and the dispatcher has been given it.
     */
    public static interface StaffChangedObserver extends ITaskObserver {
        public void onChanged(StaffInfo staffInfo);
    }

    @Override
    public void onLoginSuccess(String token, StaffInfo myStaffInfo) {
        // Stores the logged-in user's own record through saveStaffInfoToDb. There, null optional
        // strings end up as NULL columns and INSERT OR REPLACE rewrites the whole row.
        saveStaffInfoToDb(myStaffInfo);
    }

    @Override
    public int onSyncDataCount(UserType userType) {
        if (UserType.STAFF.equals(userType)) {
            return 0;
        }
        return 0;
    }

    @Override
    public void onPrepareSyncData(UserType userType, SyncDataResultCallback callback) {
        // Starts the alias sync and the star-contact sync from their stored versions. Neither
        // passes a callback, so their results land only in the database, in VersionHelper and in
        // starContactVersion.
        getStaffAliasListFromServer(VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAFF_ALIAS), null);
        // starContactVersion is loaded before the fetch, so a later Fav_Contact_Updated refetch
        // starts from the stored version even if this request fails.
        starContactVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAR_STAFF);
        getStarContactListFromServer(starContactVersion, null);
    }

    /**
     * Deletes each listed staff in turn, each in its own transaction. A null or empty list does
     * nothing.
     */
    private void deleteStaffs(List<StaffInfo> staffs) {
        if (staffs == null || staffs.size() == 0) {
            return;
        }
        for (StaffInfo staff : staffs) {
            deleteStaff(staff);
        }
    }

    private void deleteStaff(StaffInfo staff) {
        if (staff == null) {
            return;
        }
        // Removes the user id from staff, favourites, group membership, conversations and
        // organization membership. All five deletes run in one transaction and are committed
        // together.
        String sqls[] = {
                "DELETE FROM t_staff WHERE uid = ?",
                "DELETE FROM t_fav_contact WHERE contact_id = ?",
                "DELETE FROM t_group_member WHERE staff_id = ?",
                "DELETE FROM t_conversation WHERE cid = ?",
                "DELETE FROM t_organization_member WHERE member_id = ?"
        };
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        for (String sql : sqls) {
            // Each statement is compiled, bound to the same user id, executed and closed before
            // the next, so nothing stays open after the loop.
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, staff.getUserId());
            statement.executeUpdateDelete();
            statement.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 从服务器获取常用联系人列表
     */
    private void getStarContactListFromServer(long version, final Callback<Boolean> callback) {
        // The version is sent as decimal text (version 0 becomes "0"), together with the current
        // user id from CacheTask.
        Map<String, String> param = new HashMap<>();
        param.put("version", "" + version);
        param.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().get(GET_STAR_CONTACT_LIST, param, new HttpClientHelper.Callback<InternalFavContactListInfo>() {
            @Override
            public void onSuccess(InternalFavContactListInfo contactListInfo) {
                if (contactListInfo != null) {
                    // A non-null response always moves starContactVersion to the server's version
                    // and persists it, even when its data list is null and the table is left as it
                    // was. The callback receives true whether or not the body was null. Only a
                    // request failure reaches onFail.
                    starContactVersion = contactListInfo.getVersion();
                    if (contactListInfo.getData() != null) {
                        saveStarContactListToDB(contactListInfo.getData());
                    }
                    VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAR_STAFF, starContactVersion);
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 从本地获取常用联系人列表
     */
    public void getStarContactList(final SimpleResultCallback<List<StaffInfo>> callback) {
        // Reads the whole favourite list on the work handler, newest update_dt first, and calls
        // onSuccess there. A null callback still runs the query.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<StaffInfo> starContactList = getStarContactListFromDB(null);
                if (callback != null) {
                    callback.onSuccess(starContactList);
                }
            }
        });
    }

    /**
     * 从本地获取常用联系人列表，并进行过滤
     */
    public void getStarContactList(final SimpleResultCallback<List<StaffInfo>> callback, final Filter filter) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null filter keeps every row. Otherwise only rows for which filter returns true
                // are kept, still in update_dt order.
                List<StaffInfo> starContactList = getStarContactListFromDB(filter);
                if (callback != null) {
                    callback.onSuccess(starContactList);
                }
            }
        });
    }

    public void isStarContact(final String contact, final BooleanResultCallback callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // Counts matching rows in t_fav_contact alone, so a favourite with no t_staff row
                // still reports true.
                SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
                Cursor cursor = db.rawQuery("SELECT * FROM t_fav_contact WHERE contact_id = ?;", new String[]{contact});
                boolean ret = cursor.getCount() > 0;
                cursor.close();
                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }
        });
    }

    public void getStarContact(final String contact, final SimpleResultCallback<StaffInfo> callback) {
        // A null or empty id throws IllegalArgumentException on the caller's thread before
        // anything is posted.
        if (TextUtils.isEmpty(contact)) {
            throw new IllegalArgumentException("contact : " + contact);
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // Passes null to onSuccess when the id is not a favourite or has no t_staff row,
                // because the query starts from t_staff.
                StaffInfo staffInfo = getStarContactFromDB(contact);
                if (callback != null) {
                    callback.onSuccess(staffInfo);
                }
            }
        });
    }

    /**
     * 获取员工别名列表
     */
    private void getStaffAliasListFromServer(long version, final Callback<List<StaffAliasInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        // The current user id and the version go with the request. Version -1 is passed through
        // unchanged as "-1".
        params.put("userId", CacheTask.getInstance().getUserId());
        params.put("version", version + "");
        taskDispatcher.getHttpClientHelper().get(GET_ALIAS_LIST, params, new HttpClientHelper.Callback<InternalAliasInfo>() {
            @Override
            public void onSuccess(InternalAliasInfo data) {
                // With a non-null response the aliases are written to t_staff first, then the chat
                // display names are refreshed, then the alias version is stored. The refresh reads
                // each staff back from the database, so it must come after the write. A null body
                // reports success with null and leaves the stored version unchanged.
                if (data != null) {
                    List<StaffAliasInfo> staffAliasInfoList = data.getStaffAliasInfoList();
                    updateStaffAliasToDB(staffAliasInfoList);
                    updateStaffAliasToChatsList(staffAliasInfoList);
                    VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAFF_ALIAS, data.getVersion());
                    if (callback != null) {
                        callback.onSuccess(staffAliasInfoList);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }


    /**
     * 更新会话列表中的会话和常用联系人列表中的和后台的别名一致
     *
     * @param staffAliasInfoList 员工别名列表
     */
    private void updateStaffAliasToChatsList(List<StaffAliasInfo> staffAliasInfoList) {
        // A null or empty list does nothing. Otherwise each alias starts its own asynchronous
        // staff lookup, so the updates finish independently and in no fixed order.
        if (staffAliasInfoList == null || staffAliasInfoList.size() == 0) {
            return;
        }
        for (final StaffAliasInfo a : staffAliasInfoList) {
            UserTask.getInstance().getStaffInfo(a.getId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo data) {
                    // The display name prefers the stored alias and falls back to the real name.
                    // The portrait URI comes from DefaultPortraitGenerate for the same staff
                    // record.
                    Uri imageUri = Uri.parse(DefaultPortraitGenerate.generateDefaultAvatar(data));
                    String userName = data.getName();
                    if (!TextUtils.isEmpty(data.getAlias())) {
                        userName = data.getAlias();
                    }
                    UserInfo userInfo = new UserInfo(data.getUserId(), userName, imageUri);
                    // 更新会话列表 和 常用联系人列表的显示
                    IMTask.IMKitApi.refreshUserInfoCache(userInfo);
                    if (taskDispatcher.getAcRceObserver() != null) {
                        taskDispatcher.getAcRceObserver().getAcRceConversationObserver().onConversationInfoChanged(userInfo, ACRCEConversationObserver.CONVERSATION_CHANGED_TYPE_MODIFIED);
                    }
                }
            });
        }
    }

    private void updateStaffAliasToDB(List<StaffAliasInfo> staffAliasInfoList) {
        if (staffAliasInfoList == null || staffAliasInfoList.size() == 0) {
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        // One compiled UPDATE is reused for every entry, with clearBindings between entries.
        // Entries with a null id are skipped. bindString rejects null, so each alias must be
        // non-null. Only existing rows change, so an alias for a staff missing from t_staff is
        // dropped.
        SQLiteStatement statement = db.compileStatement("UPDATE t_staff SET alias = ?, alias_pinyin_initial = ?, alias_pinyin_full = ?  where uid = ? ");
        for (StaffAliasInfo a : staffAliasInfoList) {
            if (a.getId() == null) {
                continue;
            }
            statement.clearBindings();
            statement.bindString(1, a.getAlias());
            // The pinyin initial and full forms stored beside the alias are what searchStaffFromDb
            // matches against, so they are rewritten together with the alias.
            statement.bindString(2, SearchUtils.initialSearchableString(a.getAlias()));
            statement.bindString(3, SearchUtils.fullSearchableString(a.getAlias()));
            statement.bindString(4, a.getId());
            statement.executeUpdateDelete();
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private StaffInfo getStarContactFromDB(String contact) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        // Cursor positions 0 to 9 follow this select list. Adding or reordering a column means
        // shifting every getString index after it.
        String sql = "SELECT t_staff.uid,\n"
                + "       t_staff.email,\n"
                + "       t_staff.name,\n"
                + "       t_staff.mobile,\n"
                + "       t_staff.tel,\n"
                + "       t_staff.portrait_url,\n"
                + "       t_staff.depart_id,\n"
                + "       t_staff.duty,\n"
                + "       t_depart.name,\n"
                + "       t_staff.alias\n"
                + "FROM t_staff\n"
                + "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n"
                + "LEFT JOIN t_fav_contact ON t_staff.uid = t_fav_contact.contact_id\n"
                + "WHERE t_fav_contact.contact_id = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{contact});
        StaffInfo ret = null;
        if (cursor.moveToFirst()) {
            ret = new StaffInfo();
            ret.setId(cursor.getString(0));
            ret.setEmail(cursor.getString(1));
            ret.setName(cursor.getString(2));
            ret.setMobile(cursor.getString(3));
            ret.setTel(cursor.getString(4));
            ret.setPortraitUrl(cursor.getString(5));
            ret.setDepartmentId(cursor.getString(6));
            ret.setDuty(cursor.getString(7));
            ret.setDepartmentName(cursor.getString(8));
            ret.setAlias(cursor.getString(9));
        }
        cursor.close();
        return ret;
    }

    private List<StaffInfo> getStarContactListFromDB(Filter filter) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        // Only staff ids present in t_fav_contact are returned, ordered by update_dt descending.
        // SQLite sorts NULL lowest, so rows added by addStarContactToDB, which leave update_dt
        // unset, come after timestamped rows until the next server sync rewrites the table.
        String sql = "SELECT t_staff.uid,\n"
                + "       t_staff.email,\n"
                + "       t_staff.name,\n"
                + "       t_staff.mobile,\n"
                + "       t_staff.tel,\n"
                + "       t_staff.portrait_url,\n"
                + "       t_staff.depart_id,\n"
                + "       t_staff.duty,\n"
                + "       t_depart.name,\n"
                + "       t_depart.depart_path, \n"
                + "       t_staff.alias,\n"
                + "       t_staff.executive_level,\n"
                + "       t_staff.user_type\n"
                + "FROM t_staff\n"
                + "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n"
                + "LEFT JOIN t_fav_contact ON t_staff.uid = t_fav_contact.contact_id\n"
                + "WHERE t_staff.uid IN\n"
                + "    ( SELECT t_fav_contact.contact_id FROM t_fav_contact )\n"
                + "ORDER BY t_fav_contact.update_dt DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        List<StaffInfo> ret = new ArrayList<>();
        while (cursor.moveToNext()) {
            StaffInfo item = new StaffInfo();
            item.setId(cursor.getString(0));
            item.setEmail(cursor.getString(1));
            item.setName(cursor.getString(2));
            item.setMobile(cursor.getString(3));
            item.setTel(cursor.getString(4));
            item.setPortraitUrl(cursor.getString(5));
            item.setDepartmentId(cursor.getString(6));
            item.setDuty(cursor.getString(7));
            item.setDepartmentName(cursor.getString(8));
            item.setDepartPath(cursor.getString(9));
            item.setAlias(cursor.getString(10));
            // executive_level is read as a flag: 1 means executive, and any other value means not.
            item.setExecutive(cursor.getInt(11) == 1);
            // user_type is mapped back through UserType.valueOf, the reverse of the getValue used
            // when rows are written.
            item.setUserType(UserType.valueOf(cursor.getInt(12)));
            if ((filter == null || (filter != null && filter.filter(item)))) {
                ret.add(item);
            }
        }
        cursor.close();
        return ret;
    }

    /**
     * Replaces t_fav_contact with the server list. The first transaction clears the table and
     * inserts every entry with its create and update times. The second transaction deletes any row
     * whose id is not in the collected list. dataList must be non-null; the only caller checks
     * that.
     */
    private void saveStarContactListToDB(List<FavContactInfo> dataList) {
        // 1. collect server list
        List<String> serverList = new ArrayList<String>();

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        // 2.1 delete all
        SQLiteStatement statement = db.compileStatement("DELETE FROM t_fav_contact");
        statement.executeUpdateDelete();
        // 2.2 insert all
        statement = db.compileStatement("INSERT OR REPLACE INTO t_fav_contact (contact_id, create_dt, update_dt) VALUES (?, ?, ?)");
        for (FavContactInfo item : dataList) {
            serverList.add(item.getId());
            statement.clearBindings();
            statement.bindString(1, item.getId());
            statement.bindLong(2, item.getCreate_dt());
            statement.bindLong(3, item.getUpdate_dt());
            statement.executeInsert();
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();

        // 3. delete no exist
        // 3.1 calc delete list
        // 3.2 exec delete
        String sql = "";
        // For ids a and b, this builds DELETE FROM t_fav_contact WHERE contact_id NOT IN ('a',
        // 'b'), with each id passed through quote. An empty server list falls back to deleting
        // every row.
        if (serverList.size() > 0) {
            sql += "DELETE FROM t_fav_contact WHERE contact_id NOT IN (";
            for (int i = 0; i < serverList.size(); ++i) {
                String contact = serverList.get(i);
                if (i == serverList.size() - 1) {
                    sql += quote(contact) + ")";
                } else {
                    sql += quote(contact) + ", ";
                }
            }
        } else {
            sql = "DELETE FROM t_fav_contact";
        }
        db.beginTransaction();
        db.execSQL(sql);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes one t_staff row with INSERT OR REPLACE. Optional strings that are null are left
     * unbound, and SQLite treats unbound parameters as NULL. An empty department id is stored as
     * "0", and empty supervisor fields as empty strings. Because REPLACE removes a conflicting row
     * before inserting, columns outside this list, such as alias and extra, take their defaults
     * rather than keeping earlier values.
     */
    public void saveStaffInfoToDb(StaffInfo dbStaffInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO t_staff(uid, email, name, mobile, tel, portrait_url, portrait_big_url, depart_id, company_id, duty, version, name_pinyin_initial, name_pinyin_full, alias_pinyin_initial, alias_pinyin_full,supervisor_id,user_type, supervisor_name, state, executive_level,duty_pinyin_initial,duty_pinyin_full) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)");
        // The user id is bound without a null check, so it must be non-null. getUserType and
        // getState must also be non-null, since getValue is called on them.
        statement.bindString(1, dbStaffInfo.getUserId());
        if (dbStaffInfo.getEmail() != null) {
            statement.bindString(2, dbStaffInfo.getEmail());
        }
        if (dbStaffInfo.getName() != null) {
            statement.bindString(3, dbStaffInfo.getName());
        }
        if (dbStaffInfo.getMobile() != null) {
            statement.bindString(4, dbStaffInfo.getMobile());
        }
        if (dbStaffInfo.getTel() != null) {
            statement.bindString(5, dbStaffInfo.getTel());
        }
        if (dbStaffInfo.getPortraitUrl() != null) {
            statement.bindString(6, dbStaffInfo.getPortraitUrl());
        }
        if (dbStaffInfo.getPortraitBigUrl() != null) {
            statement.bindString(7, dbStaffInfo.getPortraitBigUrl());
        }
        statement.bindString(8, TextUtils.isEmpty(dbStaffInfo.getDepartmentId()) ? "0" : dbStaffInfo.getDepartmentId());
        if (dbStaffInfo.getCompanyId() != null) {
            statement.bindString(9, dbStaffInfo.getCompanyId());
        }
        if (dbStaffInfo.getDuty() != null) {
            statement.bindString(10, dbStaffInfo.getDuty());
        }
        statement.bindLong(11, dbStaffInfo.getVersion());
        // Computes the pinyin initial and full forms of name, alias and duty here, because those
        // columns are what the search queries match against.
        statement.bindString(12, SearchUtils.initialSearchableString(dbStaffInfo.getName()));
        statement.bindString(13, SearchUtils.fullSearchableString(dbStaffInfo.getName()));
        statement.bindString(14, SearchUtils.initialSearchableString(dbStaffInfo.getAlias()));
        statement.bindString(15, SearchUtils.fullSearchableString(dbStaffInfo.getAlias()));
        statement.bindString(16, TextUtils.isEmpty(dbStaffInfo.getSupervisorId()) ? "" : dbStaffInfo.getSupervisorId());
        statement.bindLong(17, dbStaffInfo.getUserType().getValue());
        statement.bindString(18, TextUtils.isEmpty(dbStaffInfo.getSupervisorName()) ? "" : dbStaffInfo.getSupervisorName());
        statement.bindLong(19, dbStaffInfo.getState().getValue());
        statement.bindLong(20, dbStaffInfo.isExecutive() ? 1 : 0);
        statement.bindString(21, SearchUtils.initialSearchableString(dbStaffInfo.getDuty()));
        statement.bindString(22, SearchUtils.fullSearchableString(dbStaffInfo.getDuty()));
        statement.executeInsert();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Overwrites only the two portrait URLs and the version of an existing row. No row is created
     * if the uid is absent, and both URLs must be non-null for bindString.
     */
    private void updateStaffPortrait(String userId, String smallPortraitUrl, String bigPortraitUrl, int version) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement("UPDATE t_staff SET portrait_url = ?, portrait_big_url = ?, version = ? " +
                " where uid = ? ");
        statement.bindString(1, smallPortraitUrl);
        statement.bindString(2, bigPortraitUrl);
        statement.bindLong(3, version);
        statement.bindString(4, userId);
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Nullable
    public StaffInfo getStaffInfoFromDB(String userId) {
        List<String> ids = new ArrayList<>(1);
        ids.add(userId);
        List<StaffInfo> ret = getStaffInfoList(ids);
        return ret == null || ret.isEmpty() ? null : ret.get(0);
    }

    /**
     * 从本地数据库批量获取员工信息
     */
    public void getStaffInfoList(final List<String> ids, final SimpleResultCallback<List<StaffInfo>> callback) {
        // Null or empty ids are answered at once on the caller's thread, through
        // onSuccessOnUiThread, with an empty list and without using the work handler. Otherwise
        // the query and onSuccess both run on the work handler, with results in the order of ids
        // and missing ids left out.
        if (ids == null || ids.size() == 0) {
            if (callback != null) {
                callback.onSuccessOnUiThread(new ArrayList<StaffInfo>());
            }
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<StaffInfo> staffInfoList = getStaffInfoList(ids);
                if (callback != null) {
                    callback.onSuccess(staffInfoList);
                }
            }
        });
    }

    /**
     * 更新本地员工信息
     *
     * @param userId
     */
    public void updateStaffInfo(String userId) {
        // Passing a null callback means getStaffInfo never takes its local shortcut, which
        // requires a callback. So this always asks the server and writes the response into
        // t_staff, except when the id is empty.
        getStaffInfo(userId, null);
    }

    /**
     * 获取某个员工的详细信息。
     * 如果在本地数据库中能找到该用户的信息，则优先返回该信息；
     * 否则，直接从服务器获取该用户的信息。
     *
     * @param userId
     * @param callback
     */
    public void getStaffInfo(final String userId, final SimpleResultCallback<StaffInfo> callback) {
        // The local row is used only when it has a non-empty name and a callback is present;
        // otherwise the server is asked. A server answer without a name is reported as
        // STAFF_NOT_FOUND. A server STAFF_NOT_FOUND is routed by getStaffInfoFromServer to
        // getDeletedStaffInfo with this inner callback, so a removed user can still be returned
        // from t_deleted_user or the batch endpoint.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                final StaffInfo staffInfoDb = getStaffInfoFromDB(userId);
                if (staffInfoDb != null && !TextUtils.isEmpty(staffInfoDb.getName()) && callback != null) {
                    callback.onSuccess(staffInfoDb);
                } else {
                    getStaffInfoFromServer(userId, new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo data) {
                            if (data != null && !TextUtils.isEmpty(data.getName()) && callback != null) {
                                callback.onSuccess(data);
                            } else {
                                RceLog.e(TAG, "'" + userId + "' STAFF_NOT_FOUND");
                                if (callback != null) {
                                    callback.onFail(RceErrorCode.STAFF_NOT_FOUND);
                                }
                            }
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode errorCode) {
                            if (callback != null) {
                                callback.onFailOnUiThread(errorCode);
                            }
                            // Forwards the error to the caller first, then runs
                            // SimpleResultCallback's own failure handling.
                            super.onFailOnUiThread(errorCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks t_robot on the work handler and asks the server only when no row exists.
     * getRobotUserInfoFromServer saves a server result before passing it on. A null server body is
     * forwarded as null.
     */
    public void getRobotUserInfo(final String userId, final SimpleResultCallback<RobotUserInfo> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                RobotUserInfo info = getRobotUserInfoFromDb(userId);
                if (info != null) {
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                } else {
                    getRobotUserInfoFromServer(userId, new SimpleResultCallback<RobotUserInfo>() {
                        @Override
                        public void onSuccessOnUiThread(RobotUserInfo data) {
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode errorCode) {
                            super.onFailOnUiThread(errorCode);
                            if (callback != null) {
                                callback.onFail(errorCode);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Formats the /user/%s path with the id and sends no parameters. A non-null body is written to
     * t_robot before the callback, which may be null.
     */
    public void getRobotUserInfoFromServer(String userId, final SimpleResultCallback<RobotUserInfo> callback) {
        String url = String.format(USER_INFO, userId);
        taskDispatcher.getHttpClientHelper().get(url, null, new HttpClientHelper.Callback<RobotUserInfo>() {
            @Override
            public void onSuccess(RobotUserInfo data) {
                if (data != null) {
                    saveRobotInfoToDB(data);
                }

                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Runs on the calling thread and reads the first t_robot row for the id by column name. It
     * returns null when there is no row.
     */
    public RobotUserInfo getRobotUserInfoFromDb(String userId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM t_robot WHERE uid = ?", new String[]{userId});
        RobotUserInfo robotUserInfo = null;
        if (cursor.moveToFirst()) {
            robotUserInfo = new RobotUserInfo();
            robotUserInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            robotUserInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            robotUserInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            robotUserInfo.setUserType(UserType.valueOf(cursor.getInt(cursor.getColumnIndex("user_type"))));
        }
        cursor.close();
        return robotUserInfo;
    }

    /**
     * Looks up one number as either a mobile or a tel value. The callback runs only when at least
     * one staff matches, and then receives the first row. When nothing matches, neither onSuccess
     * nor onFail is called.
     */
    public void getStaffInfoByPhoneNumber(final String phoneNumber, final SimpleResultCallback<StaffInfo> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                list.add(phoneNumber);
                List<StaffInfo> staffInfoList = getStaffInfoListByPhoneNumber(list);
                if (staffInfoList != null && staffInfoList.size() > 0) {
                    if (callback != null) {
                        callback.onSuccess(staffInfoList.get(0));
                    }
                }
            }
        });
    }

    /**
     * 根据手机号或者座机号码来获取员工信息
     *
     * @param phoneNumberList 手机号码
     */
    public void getStaffInfoListByPhoneNumber(final List<String> phoneNumberList, final SimpleResultCallback<List<StaffInfo>> callback) {
        // Runs the lookup on the work handler and passes the whole list, possibly empty, to
        // onSuccess.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<StaffInfo> staffInfoList = getStaffInfoListByPhoneNumber(phoneNumberList);
                if (callback != null) {
                    callback.onSuccess(staffInfoList);
                }
            }
        });
    }

    private List<StaffInfo> getStaffInfoListByPhoneNumber(List<String> phoneNumberList) {
        List<StaffInfo> result = new ArrayList<>();

        // Null or empty input returns an empty list without opening the database.
        if (phoneNumberList == null || phoneNumberList.isEmpty()) {
            return result;
        }

        // The mobile and tel IN lists are built from the same numbers with quote, so the WHERE
        // reads mobile IN (...) OR tel IN (...). For example, 138 and 021 give ('138','021') in
        // each list.
        String in = "(";
        for (int i = 0; i < phoneNumberList.size(); i++) {
            if (i > 0) {
                in += ",";
            }
            in += quote(phoneNumberList.get(i));
        }
        in += ")";

        String sql = "SELECT t_staff.uid,\n"
                + "       t_staff.email,\n"
                + "       t_staff.name,\n"
                + "       t_staff.mobile,\n"
                + "       t_staff.tel,\n"
                + "       t_staff.portrait_url,\n"
                + "       t_staff.portrait_big_url,\n"
                + "       t_staff.depart_id,\n"
                + "       t_staff.duty,\n"
                + "       t_staff.version,\n"
                + "       t_staff.user_type,\n"
                + "       t_depart.depart_path,\n"
                + "       t_depart.manager_id, \n"
                + "       t_depart.name AS depart_name,\n"
                + "       t_staff.alias,\n"
                + "       t_staff.supervisor_id,\n"
                + "       t_staff.supervisor_name,\n"
                + "       t_staff.executive_level\n"
                + "FROM t_staff\n"
                + "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n"
                + "LEFT JOIN t_fav_contact ON t_staff.uid = t_fav_contact.contact_id \n"
                + "WHERE t_staff.mobile IN " + in;

        sql += " OR t_staff.tel IN ";
        in = "(";
        for (int i = 0; i < phoneNumberList.size(); i++) {
            if (i > 0) {
                in += ",";
            }
            in += quote(phoneNumberList.get(i));
        }
        in += ")";
        sql += in;
        sql += " ORDER BY CASE t_staff.uid \n";
        int index = 0;
        for (String phoneNumber : phoneNumberList) {
            sql += "WHEN " + quote(phoneNumber) + " THEN " + (++index) + "\n";
        }
        sql += "END";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            StaffInfo staffInfo = new StaffInfo();
            // Columns are read by name, so the order of the select list does not matter here. The
            // depart_name alias must stay, because t_depart.name and t_staff.name would otherwise
            // share the column name name.
            staffInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            staffInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            staffInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            staffInfo.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            staffInfo.setTel(cursor.getString(cursor.getColumnIndex("tel")));
            staffInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            staffInfo.setPortraitBigUrl(cursor.getString(cursor.getColumnIndex("portrait_big_url")));
            staffInfo.setDepartmentId(cursor.getString(cursor.getColumnIndex("depart_id")));
            staffInfo.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
            staffInfo.setDepartmentName(cursor.getString(cursor.getColumnIndex("depart_name")));
            staffInfo.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
            staffInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            staffInfo.setUserType(UserType.valueOf(cursor.getInt(cursor.getColumnIndex("user_type"))));
            staffInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
            staffInfo.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
            staffInfo.setSupervisorId(cursor.getString(cursor.getColumnIndex("supervisor_id")));
            staffInfo.setSupervisorName(cursor.getString(cursor.getColumnIndex("supervisor_name")));
            staffInfo.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1);
            result.add(staffInfo);
        }
        cursor.close();
        return result;
    }

    /**
     * 判断是否已经被删除的用户，即在t_deleted_user表里
     */
    public boolean isDeletedStaffInfo(String staffId) {
        // Runs synchronously on the caller's thread. Any row for the id counts, and the answer is
        // logged before it is returned.
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM t_deleted_user where uid = ? ", new String[]{staffId});
        boolean isDeletedUser = cursor.moveToFirst();
        cursor.close();
        RceLog.i(TAG, staffId + " isDeletedStaffInfo? " + isDeletedUser);
        return isDeletedUser;
    }

    /**
     * 获取已经被删除的用户，如果t_deleted_user表中没有，就调从服务器获取
     */
    private void getDeletedStaffInfo(final String staffId, final Callback<StaffInfo> callback) {
        // When t_deleted_user has a row, answers from it with only the id, name and both portrait
        // URLs set on a new StaffInfo. Otherwise it asks the batch endpoint, which also runs
        // saveDiffStaff on the result. It then copies the first entry carrying this id into
        // t_deleted_user and returns it. If no entry carries the id, neither callback method is
        // called.
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM t_deleted_user where uid = ? ", new String[]{staffId});
        StaffInfo deleteStaffInfo = new StaffInfo();
        if (cursor.moveToFirst()) {
            deleteStaffInfo.setId(staffId);
            deleteStaffInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            deleteStaffInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            deleteStaffInfo.setPortraitBigUrl(cursor.getString(cursor.getColumnIndex("portrait_big_url")));
            if (callback != null) {
                callback.onSuccess(deleteStaffInfo);
            }
        } else {
            Map<String, String> param = new HashMap<>();
            List<String> ids = new ArrayList<>();
            ids.add(staffId);
            getBatchStaffInfoListFromServer(ids, new Callback<List<StaffInfo>>() {
                @Override
                public void onSuccess(List<StaffInfo> staffInfos) {
                    for (StaffInfo info : staffInfos) {
                        if (info != null && staffId.equals(info.getUserId())) {
                            saveDeletedStaff(info);
                            if (callback != null) {
                                callback.onSuccess(info);
                            }
                            return;
                        }
                    }
                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFail(errorCode);
                    }
                }
            });
        }
        cursor.close();
    }

    /**
     * Single-id convenience form that wraps the id in a one-element list.
     */
    public void getBatchStaffInfoListFromServerAndRefreshUserCache(String userId, final Callback<List<StaffInfo>> callback) {
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        getBatchStaffInfoListFromServerAndRefreshUserCache(ids, callback);
    }

    /**
     * 批量获取用户信息，并更新融云的用户缓存
     */
    public void getBatchStaffInfoListFromServerAndRefreshUserCache(List<String> ids, final Callback<List<StaffInfo>> callback) {
        // The batch request has already saved the entries through saveDiffStaff. Each non-null
        // entry then refreshes the IM user cache before the caller's callback runs, so the cache
        // is updated by the time the caller sees the list.
        getBatchStaffInfoListFromServer(ids, new Callback<List<StaffInfo>>() {
            @Override
            public void onSuccess(List<StaffInfo> data) {
                for (StaffInfo staffInfo : data) {
                    if (staffInfo != null) {
                        IMTask.getInstance().refreshRongIMUserCache(staffInfo, staffInfo.getUserId());
                    }
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 从服务器批量获取员工信息，并保存到本地
     */
    private void getBatchStaffInfoListFromServer(List<String> ids, final Callback<List<StaffInfo>> callback) {
        // A null or empty id list fails at once with ARGUMENT_ERROR and sends no request. Here the
        // callback is called without a null check, so callers must pass one.
        if (ids == null || ids.isEmpty()) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        taskDispatcher.getHttpClientHelper().post(STAFF_BATCH, params, new HttpClientHelper.Callback<InternalStaffList>() {
            @Override
            public void onSuccess(InternalStaffList data) {
                // A missing body or missing list is turned into NETWORK_ERROR through this helper
                // callback's own onFail, which forwards it. Otherwise the list goes through
                // saveDiffStaff first, so entries flagged as deleted move to t_deleted_user before
                // the caller sees them.
                if (data == null || data.getStaffInfoList() == null) {
                    onFail(RceErrorCode.NETWORK_ERROR);
                } else {
                    List<StaffInfo> staffInfos = data.getStaffInfoList();
                    saveDiffStaff(staffInfos);
                    if (callback != null) {
                        callback.onSuccess(staffInfos);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Public form with no extra parameters. The three-argument getStaffInfo instead passes a
     * version parameter through the private overload.
     */
    public void getStaffInfoFromServer(String userId, SimpleResultCallback<StaffInfo> callback) {
        getStaffInfoFromServer(userId, null, callback);
    }

    private void getStaffInfoFromServer(final String userId, Map<String, String> params, final SimpleResultCallback<StaffInfo> callback) {
        // An empty id returns with no request and no callback, so the caller never hears back.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String url = String.format(STAFF_INFO, userId);
        taskDispatcher.getHttpClientHelper().get(url, params, new HttpClientHelper.Callback<StaffInfo>() {
            @Override
            public void onSuccess(StaffInfo data) {
                // A null body produces no callback at all. A non-null body is written to t_staff
                // through updateStaffInfo(StaffInfo) before the caller is told.
                if (data != null) {
                    updateStaffInfo(data);
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // Only STAFF_NOT_FOUND takes this route. The same callback then receives the
                // stored deleted-user record or the batch result, or nothing if the batch has no
                // entry for the id.
                if (errorCode.equals(RceErrorCode.STAFF_NOT_FOUND)) { //服务器返回用户不存在，则获取已删除用户的信息或者从服务器获取
                    getDeletedStaffInfo(userId, callback);
                } else if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 获取某个用户的信息
     * 如果t_staff表中有该用户的信息，则返回该信息，并检查该用户的信息是否有更新，否则，从服务器获取数据
     * 如果t_deleted_user表中有该用户的信息，也返回该信息，，并检查该用户的信息是否有更新，否则，从服务器获取数据
     */
    public void getStaffInfo(final String userId,
                             final SimpleResultCallback<StaffInfo> localCallback,
                             final SimpleResultCallback<StaffInfo> serverCallback) {
        // localCallback receives what the database holds, either the t_staff row or a deleted-user
        // record. serverCallback receives the later server result. The request carries the local
        // version as text, so version 7 sends "7". In the t_staff branch the request is sent
        // before localCallback runs. In the deleted branch it starts only after a deleted record
        // is found, and a lookup failure reaches only localCallback.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                final StaffInfo staffInfoDb = getStaffInfoFromDB(userId);
                if (staffInfoDb == null) { //t_staff表中没有该用户，查找已删除的用户表(t_deleted_user)
                    getDeletedStaffInfo(userId, new Callback<StaffInfo>() {
                        @Override
                        public void onSuccess(StaffInfo data) {
                            if (localCallback != null) {
                                localCallback.onSuccess(data);
                            }
                            Map<String, String> param = new HashMap<>();
                            param.put("version", data.getVersion() + "");
                            getStaffInfoFromServer(userId, param, serverCallback);
                        }

                        @Override
                        public void onFail(RceErrorCode errorCode) {
                            if (localCallback != null) {
                                localCallback.onFail(errorCode);
                            }
                        }
                    });
                } else {
                    Map<String, String> param = new HashMap<>();
                    param.put("version", staffInfoDb.getVersion() + "");
                    getStaffInfoFromServer(userId, param, serverCallback);
                    if (localCallback != null) {
                        localCallback.onSuccess(staffInfoDb);
                    }
                }
            }
        });
    }

    /**
     * 转义单引号并加上引号，用于拼接 SQL
     */
    private static String quote(String value) {
        // Example: O'Neil becomes 'O''Neil', so the value stays a single SQL string literal. A
        // null value becomes the literal 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 从数据库中获取员工信息列表
     *
     * @param ids 员工id列表
     * @return
     */
    private List<StaffInfo> getStaffInfoList(List<String> ids) {
        // Builds an IN list plus a CASE that ranks each uid by its position in ids, so rows come
        // back in input order. For example, ids b then a give WHEN 'b' THEN 1 WHEN 'a' THEN 2 and
        // the rows b, a. Ids without a t_staff row are absent, so the result can be shorter than
        // ids.
        List<StaffInfo> result = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        String in = "(";
        for (int i = 0; i < ids.size(); ++i) {
            if (i > 0) {
                in += ",";
            }
            in += quote(ids.get(i));
        }
        in += ")";
        String sql = "SELECT t_staff.uid,\n"
                + "       t_staff.email,\n"
                + "       t_staff.name,\n"
                + "       t_staff.mobile,\n"
                + "       t_staff.tel,\n"
                + "       t_staff.portrait_url,\n"
                + "       t_staff.portrait_big_url,\n"
                + "       t_staff.depart_id,\n"
                + "       t_staff.company_id,\n"
                + "       t_staff.duty,\n"
                + "       t_staff.version,\n"
                + "       t_staff.user_type,\n"
                + "       t_depart.depart_path,\n"
                + "       t_depart.manager_id, \n"
                + "       t_depart.name AS depart_name,\n"
                + "       t_staff.alias,\n"
                + "       t_staff.supervisor_id,\n"
                + "       t_staff.supervisor_name,\n"
                + "       t_staff.int_p1,\n"
                + "       t_staff.int_p2,\n"
                + "       t_staff.vchar_p3,\n"
                + "       t_staff.executive_level,\n"
                + "       t_staff.extra,\n"
                + "       t_staff.job_name,\n"
                + "       t_staff.position_name,\n"
                + "       t_staff.room_num,\n"
                + "       t_staff.office_phone,\n"
                + "       t_staff.org_name,\n"
                + "       t_staff.company_name\n"
                + "FROM t_staff\n"
                + "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n"
                + "LEFT JOIN t_fav_contact ON t_staff.uid = t_fav_contact.contact_id \n"
                + "WHERE t_staff.uid IN " + in;

        sql += " ORDER BY CASE t_staff.uid \n";
        int index = 0;
        for (String str : ids) {
            sql += "WHEN " + quote(str) + " THEN " + (++index) + "\n";
        }
        sql += "END";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            StaffInfo staffInfo = new StaffInfo();
            // Columns are read by name, and depart_name must stay aliased so it does not collide
            // with t_staff.name.
            staffInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            staffInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            staffInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            staffInfo.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            staffInfo.setTel(cursor.getString(cursor.getColumnIndex("tel")));
            staffInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            staffInfo.setPortraitBigUrl(cursor.getString(cursor.getColumnIndex("portrait_big_url")));
            staffInfo.setDepartmentId(cursor.getString(cursor.getColumnIndex("depart_id")));
            staffInfo.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
            staffInfo.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
            staffInfo.setDepartmentName(cursor.getString(cursor.getColumnIndex("depart_name")));
            staffInfo.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
            staffInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            staffInfo.setUserType(UserType.valueOf(cursor.getInt(cursor.getColumnIndex("user_type"))));
            staffInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
            staffInfo.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
            staffInfo.setSupervisorId(cursor.getString(cursor.getColumnIndex("supervisor_id")));
            staffInfo.setSupervisorName(cursor.getString(cursor.getColumnIndex("supervisor_name")));
            staffInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            staffInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            staffInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            staffInfo.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1);
            staffInfo.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
            staffInfo.setJobName(cursor.getString(cursor.getColumnIndex("job_name")));
            staffInfo.setPositionName(cursor.getString(cursor.getColumnIndex("position_name")));
            staffInfo.setRoomNum(cursor.getString(cursor.getColumnIndex("room_num")));
            staffInfo.setOfficePhone(cursor.getString(cursor.getColumnIndex("office_phone")));
            staffInfo.setOrg_name(cursor.getString(cursor.getColumnIndex("org_name")));
            staffInfo.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            result.add(staffInfo);
        }
        cursor.close();
        return result;
    }

    /**
     * 添加常用联系人
     */
    public void addStarContact(final String contact, final BooleanResultCallback callback) {
        // The contact is sent inside an ids list, together with the current user id. On success
        // the caller is told first, then the row is inserted locally, then the AcRce user-action
        // observer is told the contact was marked. Nothing local changes on failure.
        Map<String, Object> param = new HashMap<>();
        List<String> ids = new ArrayList<String>();
        ids.add(contact);
        param.put("ids", ids);
        param.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(ADD_STAR_CONTACT, param, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                addStarContactToDB(contact);
                // 处理常用列表的更新
                if (taskDispatcher.getAcRceObserver() != null) {
                    taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkContact(contact, true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    private void addStarContactToDB(String contact) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // Sets only contact_id, leaving create_dt and update_dt unset until a server sync rewrites
        // the table. It runs outside any transaction.
        SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO t_fav_contact (contact_id) VALUES (?)");
        statement.bindString(1, contact);
        statement.executeInsert();
        statement.close();
    }

    private void removeStarContactFromDb(String contact) {
        // Deletes every row for the contact, outside any transaction.
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        SQLiteStatement statement = db.compileStatement("DELETE FROM t_fav_contact where contact_id = ?");
        statement.bindString(1, contact);
        statement.executeUpdateDelete();
        statement.close();
    }

    /**
     * 删除常用联系人
     */
    public void deleteStarContact(final String contact, final BooleanResultCallback callback) {
        // The contact id goes into the path through DELETE_STAR_CONTACT, and the current user id
        // goes into the body. On success the order is: caller callback, local delete, then the
        // AcRce observer with false.
        String url = String.format(DELETE_STAR_CONTACT, contact);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", CacheTask.getInstance().getUserId());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                removeStarContactFromDb(contact);
                // 处理常用列表的更新
                if (taskDispatcher.getAcRceObserver() != null) {
                    taskDispatcher.getAcRceObserver().getAcRceUserActionObserver().onMarkContact(contact, false);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 修改用户别名
     */
    public void updateStaffAlias(final String userId, final String alias, final BooleanResultCallback callback) {
        // On success the caller is told first, then the new alias is written through
        // updateStaffAliasToDB as a one-entry list, which also rewrites the alias pinyin columns
        // used by search. Chat display names are not refreshed on this path.
        String url = String.format(STAFF_UPDATE_ALIAS, userId);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", CacheTask.getInstance().getUserId());
        params.put("alias", alias);
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                List<StaffAliasInfo> staffAliasInfoList = new ArrayList<>();
                StaffAliasInfo staffAliasInfo = new StaffAliasInfo();
                staffAliasInfo.setId(userId);
                staffAliasInfo.setAlias(alias);
                staffAliasInfoList.add(staffAliasInfo);
                updateStaffAliasToDB(staffAliasInfoList);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 搜索联系人（整个公司）
     */
    public void searchStaff(String keyword, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        // Company-wide search: with no department, group or id list, searchStaffFromDb adds the
        // visibility clause based on the current user's type.
        searchStaffFromDb(keyword, null, null, null, callback, null);
    }

    public void searchStaff(String keyword, final SimpleResultCallback<List<SearchStaffInfo>> callback, final SearchFilter filter) {
        searchStaffFromDb(keyword, null, null, null, callback, filter);
    }

    /**
     * An empty id list fails with ARGUMENT_ERROR instead of searching, because an empty list would
     * otherwise add no uid restriction at all.
     */
    public void searchStaffInList(String keyword, List<String> userIdList, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        if (userIdList == null || userIdList.size() == 0) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            return;
        }
        searchStaffFromDb(keyword, null, null, userIdList, callback, null);
    }

    /**
     * 搜索联系人（某个部门）
     */
    public void searchStaffFromDepartment(String keyword, String departmentId, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        // The ARGUMENT_ERROR check for an empty department applies only when a callback is given.
        if (TextUtils.isEmpty(departmentId) && callback != null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        searchStaffFromDb(keyword, departmentId, null, null, callback, null);
    }

    /**
     * 搜索名字包括keyword的联系人（某个部门，并且userIdParam 包含在 userIdList 里面的）
     */
    public void searchStaffFromDepartmentAndInList(final String keyword, final String departmentId, final List<String> userIdList, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        // Requires both a department and a non-empty id list. The search then keeps staff whose
        // department path contains the id and whose uid is in the list.
        if (TextUtils.isEmpty(departmentId)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            return;
        }

        if (userIdList == null || userIdList.size() == 0) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            return;
        }

        searchStaffFromDb(keyword, departmentId, null, userIdList, callback, null);

    }


    /**
     * 搜索联系人（某个群组）
     */
    public void searchStaffFromGroup(String keyword, String groupId, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        // Requires both a group id and a keyword. The group form also matches each member's group
        // alias.
        if (TextUtils.isEmpty(groupId)
                || TextUtils.isEmpty(keyword)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            return;
        }
        searchStaffFromDb(keyword, null, groupId, null, callback, null);
    }

    private void searchStaffFromDb(final String keyword, final String departmentId, final String groupId, final List<String> userIdList,
                                   final SimpleResultCallback<List<SearchStaffInfo>> callback, final SearchFilter filter) {
        // An empty keyword fails immediately on the caller's thread when a callback is present.
        // Otherwise the query runs on the work handler and its list, possibly empty, goes to
        // onSuccess there. With a null callback the runnable is posted but queries nothing.
        if (TextUtils.isEmpty(keyword) && callback != null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(searchStaffFromDb(keyword, departmentId, groupId, userIdList, filter));
                }
            }
        });
    }

    /**
     * 搜索职位
     */
    public void searchStaffPosition(final String keyword, final String position, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        // Same contract as searchStaffFromDb: an empty keyword fails at once when a callback is
        // given, and otherwise the query runs on the work handler.
        if (TextUtils.isEmpty(keyword) && null != callback) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess(searchStaffPositionFromDb(keyword, position));
                }
            }
        });
    }


    /**
     * Without a position, staff are matched on duty or its pinyin forms and grouped by duty. Each
     * row then stands for one duty, count holds how many staff share it, and the other columns
     * come from one of the grouped rows. For example, three staff titled Engineer give one row
     * with count 3. With a position, rows are staff whose duty equals it exactly, grouped per uid,
     * so each count is 1.
     */
    private List<SearchStaffInfo> searchStaffPositionFromDb(String keyword, String position) {
        List<SearchStaffInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }

        // DbHelper.sqliteEscape prepares the keyword for the ESCAPE '/' clauses. If escaping
        // leaves nothing, no query runs.
        String escapedKeyword = DbHelper.sqliteEscape(keyword);

        if (TextUtils.isEmpty(escapedKeyword)) {
            return result;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        String sql;
        if (TextUtils.isEmpty(position)) {
            sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_staff.portrait_url, t_staff.duty, count(t_staff.uid),  t_staff.executive_level, REPLACE(t_staff.duty_pinyin_full,'|','') as full, t_staff.mobile" +
                    " FROM t_staff" +
                    (" WHERE (t_staff.duty LIKE '%?%' ESCAPE '/' OR t_staff.duty_pinyin_initial LIKE '%?%' ESCAPE '/' OR t_staff.duty_pinyin_full LIKE '%$?%' ESCAPE '/') " +
                            "GROUP BY t_staff.duty");
        } else {
            sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_staff.portrait_url, t_staff.duty, count(t_staff.uid),  t_staff.executive_level, REPLACE(t_staff.duty_pinyin_full,'|','') as full, t_staff.mobile" +
                    " FROM t_staff" +
                    " WHERE t_staff.duty = " + quote(position) + " " +
                    "GROUP BY t_staff.uid";
        }
        sql += " ORDER BY full ASC, t_staff.uid ASC";
        // Every '?' in the assembled SQL is replaced by the escaped keyword, so this replacement
        // must stay the last edit before rawQuery.
        sql = sql.replace("?", escapedKeyword);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            SearchStaffInfo info = new SearchStaffInfo();
            info.setId(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setAlias(cursor.getString(2));
            info.setPortraitUrl(cursor.getString(3));
            String duty = cursor.getString(4);
            info.setPosition(duty);
            info.setCount(cursor.getInt(5));
            info.setExecutive(cursor.getInt(6) == 1);
            info.setPhoneNumber(cursor.getString(8));

            // Name and alias match positions are fixed at 0. Only the duty gets a computed range,
            // with its end stored one past the end SearchUtils returns.
            info.setNameMatchStart(0);
            info.setNameMatchEnd(0);
            info.setAliasMatchStart(0);
            info.setAliasMatchEnd(0);
            if (null != duty) {
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(duty, keyword);
                if (null != range) {
                    info.setPositionMatchStart(range.getStart());
                    info.setPositionMatchEnd(range.getEnd() + 1);
                }
            }
            result.add(info);
        }
        cursor.close();
        return result;
    }

    /**
     * Synchronous package-level searches run on the caller's thread. They return an empty list
     * instead of reporting ARGUMENT_ERROR.
     */
    List<SearchStaffInfo> searchStaff(String keyword) {
        return searchStaffFromDb(keyword, null, null);
    }

    List<SearchStaffInfo> searchStaffFromDepartment(String keyword, String departmentId) {
        if (TextUtils.isEmpty(departmentId)) {
            return new ArrayList<>();
        }
        return searchStaffFromDb(keyword, departmentId, null);
    }

    /**
     * Takes the group id first and the keyword second, the reverse of the public
     * searchStaffFromGroup. An empty group id is not rejected and then runs the ungrouped query.
     */
    List<SearchStaffInfo> searchStaffFromGroup(String groupId, String keyword) {
        return searchStaffFromDb(keyword, null, groupId, null, null);
    }

    /**
     * An empty or null id list returns an empty list, because without it the query would not be
     * limited to any ids.
     */
    public List<SearchStaffInfo> searchStaffInList(String keyword, List<String> userIdList) {

        if (userIdList == null || userIdList.size() == 0) {
            return new ArrayList<>();
        }
        return searchStaffFromDb(keyword, null, userIdList);
    }

    /**
     * 搜索名字包括keyword的联系人（某个部门，并且userId 包含在 userIdList 里面的）
     */
    List<SearchStaffInfo> searchStaffFromDepartmentAndInList(String keyword, String departmentId, List<String> userIdList) {
        if (TextUtils.isEmpty(departmentId)) {
            return new ArrayList<>();
        }

        if (userIdList == null || userIdList.size() == 0) {
            return new ArrayList<>();
        }

        return searchStaffFromDb(keyword, departmentId, userIdList);
    }


    /**
     * Forwards with no group and no filter.
     */
    private List<SearchStaffInfo> searchStaffFromDb(String keyword, String departmentId, List<String> userIdList) {
        return searchStaffFromDb(keyword, departmentId, null, userIdList, null);

    }

    /**
     * Assembles one SQL string, then replaces every '?' in it with the escaped keyword. Name,
     * alias and their initial-pinyin columns match anywhere. The full-pinyin columns need the
     * keyword right after a literal '$'. Email must match the whole keyword. Mobile and tel match
     * as a prefix only when the escaped keyword has at least 4 characters, so 1380 adds mobile
     * LIKE '1380%' while 138 does not.
     */
    private List<SearchStaffInfo> searchStaffFromDb(String keyword, String departmentId, String groupId, List<String> userIdList, final SearchFilter filter) {
        List<SearchStaffInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }


        String escapedKeyword = DbHelper.sqliteEscape(keyword);

        if (TextUtils.isEmpty(escapedKeyword)) {
            return result;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        String sql;
        String where = "";
        if (escapedKeyword.length() >= 4) {
            where += " OR t_staff.mobile LIKE '?%' ESCAPE '/' OR t_staff.tel LIKE '?%' ESCAPE '/'";
        }
        where += " OR t_staff.email LIKE '?' ESCAPE '/'";

        // Without a group, staff are joined only to their department. With a group, t_group_member
        // is also joined and its galias column is searched and selected, which is why the galias
        // lookup further down can return -1.
        if (TextUtils.isEmpty(groupId)) {
            sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_depart.name, t_staff.portrait_url , t_staff.executive_level,"
                    + " REPLACE(t_staff.name_pinyin_full,'|','') as full, t_staff.mobile, t_staff.email FROM t_staff"
                    + " LEFT JOIN t_depart ON depart_id = t_depart.uid"
                    + " WHERE ( t_staff.name LIKE '%?%' ESCAPE '/' OR t_staff.name_pinyin_initial LIKE '%?%' ESCAPE '/' OR t_staff.name_pinyin_full LIKE '%$?%' ESCAPE '/'"
                    + " OR t_staff.alias LIKE '%?%' ESCAPE '/' OR t_staff.alias_pinyin_initial LIKE '%?%' ESCAPE '/' OR t_staff.alias_pinyin_full LIKE '%$?%' ESCAPE '/'"
                    + where + ") ";
        } else {
            sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_depart.name, t_staff.portrait_url , t_staff.executive_level,"
                    + " REPLACE(t_staff.name_pinyin_full,'|','') as full, t_group_member.galias, t_staff.mobile, t_staff.email FROM t_staff"
                    + " LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid"
                    + " LEFT JOIN t_group_member ON t_staff.uid = t_group_member.staff_id"
                    + " WHERE ( t_staff.name LIKE '%?%' ESCAPE '/' OR t_staff.name_pinyin_initial LIKE '%?%' ESCAPE '/' OR t_staff.name_pinyin_full LIKE '%$?%' ESCAPE '/'"
                    + " OR t_staff.alias LIKE '%?%' ESCAPE '/' OR t_staff.alias_pinyin_initial LIKE '%?%' ESCAPE '/' OR t_staff.alias_pinyin_full LIKE '%$?%' ESCAPE '/'"
                    + " OR t_group_member.galias LIKE '%?%' ESCAPE '/'"
                    + where + ") ";
        }

        if (!TextUtils.isEmpty(departmentId)) {
            // Keeps staff whose department path contains the department id anywhere as text, with
            // single quotes doubled. Each appended clause starts with AND because the WHERE group
            // above ends with a closing bracket and a space.
            sql += "AND t_staff.depart_id IN (SELECT uid FROM t_depart WHERE depart_path like '%" + departmentId.replace("'", "''") + "%' )";

        }

        if (!TextUtils.isEmpty(groupId)) {
            // The group condition turns the LEFT JOIN on t_group_member into a membership test for
            // that one group.
            sql += "AND t_group_member.group_id = " + quote(groupId);
        }

        if (null != userIdList && userIdList.size() > 0) {
            sql += " AND t_staff.uid IN (";
            for (int i = 0; i < userIdList.size(); i++) {
                String id = userIdList.get(i);
                if (i != userIdList.size() - 1) {
                    sql += quote(id) + ", ";
                } else {
                    sql += quote(id) + " ";
                }
            }

            sql += " )";
        }
        // The visibility clause is added only for an unrestricted search with no department, group
        // or id list. Non-visitors see user_type 0 and 2 rows, plus user_type 1 rows whose uid is
        // in t_friends. Visitors see only t_friends entries. When no own staff record is cached,
        // no clause is added.
        if (!TextUtils.isEmpty(departmentId) || !TextUtils.isEmpty(groupId) || (userIdList != null && userIdList.size() != 0)) {
        } else {
            StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
            if (staffInfo != null) {
                if (!UserType.VISITOR.equals(staffInfo.getUserType())) {
                    sql += "AND ((t_staff.user_type = 0 OR t_staff.user_type = 2) OR (t_staff.user_type = 1  AND t_staff.uid IN (SELECT uid FROM t_friends)))";
                } else {
                    sql += "AND t_staff.uid IN (SELECT uid FROM t_friends)";
                }
            }

        }
        // Sorts by the full name pinyin with '|' removed, which is the full column selected above,
        // then by uid so equal names keep a fixed order.
        sql += " ORDER BY full asc, t_staff.uid asc";

        sql = sql.replace("?", escapedKeyword);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            SearchStaffInfo info = new SearchStaffInfo();
            info.setId(cursor.getString(0));
            String name = cursor.getString(1);
            info.setName(name);
            // A name match is stored with its end one past the end SearchUtils returns. A null
            // range leaves the fields untouched.
            if (null != name) {
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(name, keyword);
                if (null != range) {
                    info.setNameMatchStart(range.getStart());
                    info.setNameMatchEnd(range.getEnd() + 1);
                }
            }
            String alias = cursor.getString(2);
            String galias = null;
            // getColumnIndex returns -1 for the ungrouped query, which has no galias column, so
            // galias stays null there.
            int index = cursor.getColumnIndex("galias");
            if (index != -1) {
                galias = cursor.getString(index);
            }
            // A personal alias wins over a group alias. Only one of the two is stored and
            // highlighted.
            if (!TextUtils.isEmpty(alias)) {
                info.setAlias(alias);
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(alias, keyword);
                if (null != range) {
                    info.setAliasMatchStart(range.getStart());
                    info.setAliasMatchEnd(range.getEnd() + 1);
                }
            } else if (!TextUtils.isEmpty(galias)) {
                info.setAlias(galias);
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(galias, keyword);
                if (null != range) {
                    info.setAliasMatchStart(range.getStart());
                    info.setAliasMatchEnd(range.getEnd() + 1);
                }
            }
            if(info.getNameMatchStart() == -1)
                info.setNameMatchStart(-2);
            if(info.getAliasMatchStart() == -1)
                info.setAliasMatchStart(-2);
            info.setDepartName(cursor.getString(3));
            info.setPortraitUrl(cursor.getString(4));
            info.setExecutive(cursor.getInt(5) == 1);
            // The optional filter sees each fully built result and keeps it only when it returns
            // true.
            if ((filter == null || (filter != null && filter.filter(info)))) {
                result.add(info);
            }

        }
        cursor.close();
        return result;
    }

    /**
     * Fetches changes since the version, saves a non-empty list through saveDiffStaff, and calls
     * back. Only after that does it store the response timestamp as the new STAFF version, so code
     * run inside the callback still reads the old version.
     */
    private void diffStaff(long version, final Callback<List<StaffInfo>> callback) {
        String url = String.format(STAFF_DIFF, version);
        taskDispatcher.getHttpClientHelper().get(url, null, new HttpClientHelper.Callback<InternalStaffList>() {
            @Override
            public void onSuccess(InternalStaffList data) {
                List<StaffInfo> staffInfoList = data.getStaffInfoList();
                if (staffInfoList != null && staffInfoList.size() > 0) {
                    saveDiffStaff(staffInfoList);
                }
                if (callback != null) {
                    callback.onSuccess(staffInfoList);
                }
                VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAFF, data.getTimestamp());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Writes the four deleted-user fields in its own transaction. The id, name and both portrait
     * URLs must be non-null for bindString.
     */
    private void saveDeletedStaff(StaffInfo staffInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();

        SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO t_deleted_user(uid, name, portrait_url, portrait_big_url) VALUES(?, ?, ?, ?)");
        statement.clearBindings();
        statement.bindString(1, staffInfo.getUserId());
        statement.bindString(2, staffInfo.getName());
        statement.bindString(3, staffInfo.getPortraitUrl());
        statement.bindString(4, staffInfo.getPortraitBigUrl());
        statement.executeInsert();

        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Applies a server staff list in a single transaction. Entries flagged as deleted are copied
     * to t_deleted_user and removed from t_staff and t_fav_contact. All other entries are upserted
     * into t_staff across 33 columns. Entries that are null or have an empty id are skipped. With
     * no DbHelper it logs and returns.
     */
    private void saveDiffStaff(List<StaffInfo> staffInfoList) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "saveDiffStaff error: DBHelper is null");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        // Every string here is bound with bindString, which rejects null, so the server objects
        // must carry non-null values for these fields. orgs_info is always written as an empty
        // string.
        SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO t_staff(uid, email, name, mobile, tel, portrait_url, portrait_big_url, depart_id, company_id, duty, version, name_pinyin_initial, name_pinyin_full, alias_pinyin_initial, alias_pinyin_full,supervisor_id,user_type, supervisor_name,state, executive_level, int_p1, int_p2, vchar_p3, duty_pinyin_initial, duty_pinyin_full, extra, job_name, position_name, room_num, office_phone, org_name, company_name, orgs_info) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement statementDeletedUser = db.compileStatement("INSERT OR REPLACE INTO t_deleted_user(uid, name, portrait_url, portrait_big_url) VALUES(?, ?, ?, ?)");
        SQLiteStatement deleteStatement = db.compileStatement("DELETE FROM t_staff WHERE uid = ?");
        SQLiteStatement deleteStarContactStaffStatement = db.compileStatement("DELETE FROM t_fav_contact WHERE contact_id = ?");
        for (StaffInfo item : staffInfoList) {
            if (item == null || TextUtils.isEmpty(item.getUserId())) {
                continue;
            }
            if (item.isDeleted()) {  //从t_staff 表中删除该员工信息，并且保存到已经删除的用户表
                statementDeletedUser.clearBindings();
                statementDeletedUser.bindString(1, item.getUserId());
                statementDeletedUser.bindString(2, item.getName());
                statementDeletedUser.bindString(3, item.getPortraitUrl());
                statementDeletedUser.bindString(4, item.getPortraitBigUrl());
                statementDeletedUser.executeInsert();

                deleteStatement.clearBindings();
                deleteStatement.bindString(1, item.getUserId());
                deleteStatement.executeUpdateDelete();

                deleteStarContactStaffStatement.clearBindings();
                deleteStarContactStaffStatement.bindString(1, item.getUserId());
                deleteStarContactStaffStatement.executeUpdateDelete();
            } else {
                statement.clearBindings();
                statement.bindString(1, item.getUserId());
                statement.bindString(2, item.getEmail());
                statement.bindString(3, item.getName());
                statement.bindString(4, item.getMobile());
                statement.bindString(5, item.getTel());
                statement.bindString(6, item.getPortraitUrl());
                statement.bindString(7, item.getPortraitBigUrl());
                // An empty department id is stored as "0", and an empty supervisor id or name as
                // an empty string, as in saveStaffInfoToDb.
                statement.bindString(8, TextUtils.isEmpty(item.getDepartmentId()) ? "0" : item.getDepartmentId());
                statement.bindString(9, item.getCompanyId());
                statement.bindString(10, item.getDuty());
                statement.bindLong(11, item.getVersion());
                statement.bindString(12, SearchUtils.initialSearchableString(item.getName()));
                statement.bindString(13, SearchUtils.fullSearchableString(item.getName()));
                statement.bindString(14, SearchUtils.initialSearchableString(item.getAlias()));
                statement.bindString(15, SearchUtils.fullSearchableString(item.getAlias()));
                statement.bindString(16, TextUtils.isEmpty(item.getSupervisorId()) ? "" : item.getSupervisorId());
                statement.bindLong(17, item.getUserType().getValue());
                statement.bindString(18, TextUtils.isEmpty(item.getSupervisorName()) ? "" : item.getSupervisorName());
                statement.bindLong(19, item.getState().getValue());
                statement.bindLong(20, item.isExecutive() ? 1 : 0);
                statement.bindLong(21, item.getExtra1());
                statement.bindLong(22, item.getExtra2());
                statement.bindString(23, item.getExtra3());
                statement.bindString(24, SearchUtils.initialSearchableString(item.getDuty()));
                statement.bindString(25, SearchUtils.fullSearchableString(item.getDuty()));
                statement.bindString(26, item.getExtra());
                statement.bindString(27, item.getJobName());
                statement.bindString(28, item.getPositionName());
                statement.bindString(29, item.getRoomNum());
                statement.bindString(30, item.getOfficePhone());
                statement.bindString(31, item.getOrg_name());
                statement.bindString(32, item.getCompanyName());
                // orgs_info
                statement.bindString(33, "");
                statement.executeInsert();
            }
        }
        deleteStatement.close();
        deleteStarContactStaffStatement.close();
        statementDeletedUser.close();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Uses INSERT OR REPLACE when the staff has no t_staff row and UPDATE when it does. The UPDATE
     * keeps the columns it does not list, such as alias and extra. Each form has a variant that
     * includes the alias pinyin columns, chosen only when the incoming alias is non-empty. Without
     * an alias there are 30 parameters and uid is parameter 30; with one there are 32 and uid is
     * 32.
     */
    private void updateStaffInfo(StaffInfo staffInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql;
        StaffInfo dbInfo = getStaffInfoFromDB(staffInfo.getUserId());

        if (dbInfo == null) {
            sql = TextUtils.isEmpty(staffInfo.getAlias()) ?
                    "INSERT OR REPLACE INTO t_staff(email, name, mobile, tel, portrait_url, portrait_big_url, depart_id, company_id, duty, version, name_pinyin_initial, name_pinyin_full, supervisor_id, user_type, supervisor_name, state, executive_level, int_p1, int_p2, vchar_p3, duty_pinyin_initial, duty_pinyin_full, job_name, position_name, room_num, office_phone, org_name, company_name, orgs_info, uid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) "
                    : "INSERT OR REPLACE INTO t_staff(email, name, mobile, tel, portrait_url, portrait_big_url, depart_id, company_id, duty, version, name_pinyin_initial, name_pinyin_full, supervisor_id, user_type, supervisor_name, state, executive_level, int_p1, int_p2, vchar_p3, duty_pinyin_initial, duty_pinyin_full, alias_pinyin_initial, alias_pinyin_full, job_name, position_name, room_num, office_phone, org_name, company_name, orgs_info, uid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        } else {
            sql = TextUtils.isEmpty(staffInfo.getAlias()) ?
                    "UPDATE t_staff SET email = ?, name = ?, mobile = ?, tel = ?, portrait_url = ?, portrait_big_url = ?, depart_id = ?, company_id = ?, duty = ?, version = ?, name_pinyin_initial = ?, name_pinyin_full = ?, supervisor_id = ?, user_type = ?, supervisor_name = ?, state = ?, executive_level = ?, int_p1 = ?, int_p2 = ?, vchar_p3 = ?, duty_pinyin_initial = ?, duty_pinyin_full = ?, job_name = ?, position_name = ?, room_num = ?, office_phone = ?, org_name = ?, company_name = ?, orgs_info = ? where uid = ? "
                    : "UPDATE t_staff SET email = ?, name = ?, mobile = ?, tel = ?, portrait_url = ?, portrait_big_url = ?, depart_id = ?, company_id = ?, duty = ?, version = ?, name_pinyin_initial = ?, name_pinyin_full = ?, supervisor_id = ?, user_type = ?, supervisor_name = ?, state = ?, executive_level = ?, int_p1 = ?, int_p2 = ?, vchar_p3 = ?, duty_pinyin_initial = ?, duty_pinyin_full = ?, alias_pinyin_initial = ?, alias_pinyin_full = ?, job_name = ?, position_name = ?, room_num = ?, office_phone = ?, org_name = ?, company_name = ?, orgs_info = ? where uid = ? ";

        }
        // uid is the last parameter in all four statements, so the shared bindings 1 to 22 line up
        // whichever form was chosen.
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);

        statement.clearBindings();

        statement.bindString(1, staffInfo.getEmail());
        statement.bindString(2, staffInfo.getName());
        statement.bindString(3, staffInfo.getMobile());
        statement.bindString(4, staffInfo.getTel());
        statement.bindString(5, staffInfo.getPortraitUrl());
        statement.bindString(6, staffInfo.getPortraitBigUrl());
        statement.bindString(7, TextUtils.isEmpty(staffInfo.getDepartmentId()) ? "0" : staffInfo.getDepartmentId());
        statement.bindString(8, staffInfo.getCompanyId());
        statement.bindString(9, staffInfo.getDuty());
        statement.bindLong(10, staffInfo.getVersion());
        statement.bindString(11, SearchUtils.initialSearchableString(staffInfo.getName()));
        statement.bindString(12, SearchUtils.fullSearchableString(staffInfo.getName()));
        statement.bindString(13, TextUtils.isEmpty(staffInfo.getSupervisorId()) ? "" : staffInfo.getSupervisorId());
        statement.bindLong(14, staffInfo.getUserType().getValue());
        statement.bindString(15, TextUtils.isEmpty(staffInfo.getSupervisorName()) ? "" : staffInfo.getSupervisorName());
        statement.bindLong(16, staffInfo.getState().getValue());
        statement.bindLong(17, staffInfo.isExecutive() ? 1 : 0);
        statement.bindLong(18, staffInfo.getExtra1());
        statement.bindLong(19, staffInfo.getExtra2());
        statement.bindString(20, staffInfo.getExtra3());
        statement.bindString(21, SearchUtils.initialSearchableString(staffInfo.getDuty()));
        statement.bindString(22, SearchUtils.fullSearchableString(staffInfo.getDuty()));
        // Indexes from 23 on depend on the alias. With an alias, 23 and 24 are its pinyin forms
        // and the job fields start at 25. Without one, the job fields start at 23.
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            statement.bindString(23, SearchUtils.initialSearchableString(staffInfo.getAlias()));
            statement.bindString(24, SearchUtils.fullSearchableString(staffInfo.getAlias()));
            statement.bindString(25, staffInfo.getJobName());
            statement.bindString(26, staffInfo.getPositionName());
            statement.bindString(27, staffInfo.getRoomNum());
            statement.bindString(28, staffInfo.getOfficePhone());
            statement.bindString(29, staffInfo.getOrg_name());
            statement.bindString(30, staffInfo.getCompanyName());
            statement.bindString(31, "");
            statement.bindString(32, staffInfo.getUserId());

        } else {

            statement.bindString(23, staffInfo.getJobName());
            statement.bindString(24, staffInfo.getPositionName());
            statement.bindString(25, staffInfo.getRoomNum());
            statement.bindString(26, staffInfo.getOfficePhone());
            statement.bindString(27, staffInfo.getOrg_name());
            statement.bindString(28, staffInfo.getCompanyName());
            statement.bindString(29, "");
            statement.bindString(30, staffInfo.getUserId());

        }

        statement.executeInsert();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes the robot's id, name, portrait URL and user type in its own transaction. All three
     * strings must be non-null for bindString.
     */
    private void saveRobotInfoToDB(RobotUserInfo robotUserInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO t_robot(uid, name, portrait_url, user_type) VALUES(?, ?, ?, ?)");
        statement.bindString(1, robotUserInfo.getId());
        statement.bindString(2, robotUserInfo.getName());
        statement.bindString(3, robotUserInfo.getPortraitUrl());
        statement.bindLong(4, robotUserInfo.getUserType().getValue());
        statement.executeInsert();

        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Return true to keep a star contact in the list; used by getStarContactList.
     */
    public static interface Filter {
        public boolean filter(StaffInfo staffInfo);
    }

    /**
     * Return true to keep a search result; used by the company-wide searchStaff overload.
     */
    public static interface SearchFilter {
        public boolean filter(SearchStaffInfo staffInfo);
    }

    /**
     * Lets other code send the same notification as the Fav_Contact_Updated refetch, calling every
     * registered observer in registration order on the caller's thread.
     */
    public void onStarContactChanged() {
        Iterator<StarContactChangedObserver> iterator = starContactChangedObservers.iterator();
        while (iterator.hasNext()) {
            StarContactChangedObserver observer = iterator.next();
            observer.onStarContactChanged();
        }
    }

    /**
     * Observers are not de-duplicated, so one added twice is notified twice. Removal takes out
     * only the first occurrence.
     */
    public void addStarContactChangedObserver(StarContactChangedObserver observer) {
        starContactChangedObservers.add(observer);
    }

    public void removeStarContactChangedObserver(StarContactChangedObserver observer) {
        starContactChangedObservers.remove(observer);
    }

    /**
     * Same list rules as the star-contact observers: duplicates are notified twice, and onInit
     * must have run first.
     */
    public void addStaffChangedObserverObserver(StaffChangedObserver observer) {
        staffChangedObservers.add(observer);
    }

    public void removeStaffChangedObserver(StaffChangedObserver observer) {
        staffChangedObservers.remove(observer);
    }
}
