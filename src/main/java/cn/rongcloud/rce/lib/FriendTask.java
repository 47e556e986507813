/*
 * Keeps a local SQLite mirror of the signed-in user's friends (t_friends), friend requests
 * (t_friend_request) and the matching person rows in t_staff in step with the server's friend
 * endpoints, and turns incoming friend notification messages into local updates. Lookups run as
 * SQL on the dispatcher's work handler and report through callbacks, while server operations go
 * through HttpClientHelper and write their results back into the same tables before calling back.
 * Three pieces of state are shared: friendIdList, a lazily filled copy of the t_friends uids;
 * requestUnReadCount; and curUserType, which decides which people are copied into t_staff. onInit
 * has to run first, because it registers the message type and the router; onPrepareSyncData must
 * have set curUserType before the save methods copy anyone into t_staff.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.FriendNotificationMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendRequestInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.RobotUserInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalFriendRequestInfo;
import cn.rongcloud.rce.lib.model.internal.InternalFriendsInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendTask extends ITask {
    private static final String TAG = "FriendTask";
    /**
     * Null means the cache has not been loaded yet. getFriendIdList fills it from t_friends, the
     * notification router adds or removes uids only once it is loaded, and unInit sets it back to
     * null so the next account reads its own rows.
     */
    private List<String> friendIdList;
    /**
     * Written by getFriendsRequestList after each request sync and reset to 0 by
     * clearFriendRequestUnreadCount.
     */
    private int requestUnReadCount;//好友请求未读消息数
    /**
     * The version placeholders take a long through String.format, so a full fetch with 0 becomes
     * "/friends?version=0". FRIEND_INFO and FRIEND_DELETE resolve to the same path; only the HTTP
     * method (GET or DELETE) tells them apart.
     */
    private static final String FRIENDS = "/friends?version=%s";
    private static final String FRIENDS_REQUEST_LIST = "/friends/request_list?version=%s";
    private static final String FRIEND_INFO = "/friends/%s";
    private static final String FRIEND_DELETE = "/friends/%s";
    private static final String FRIEND_SEARCH = "/user/search/mobile";
    private static final String FRIEND_ACCEPT = "/friends/accept/%s";
    private static final String FRIEND_REQUEST_DELETE = "/friends/request_list/%s";
    private static final String FRIEND_CLEAR_UNREAD = "/friends/clear_unread";
    private static final String FRIEND_INVITE = "/friends/invite";
    /**
     * Set only by onPrepareSyncData. While it is VISITOR, every friend and request entry is copied
     * into t_staff; otherwise only entries whose own type is VISITOR are copied, and a null value
     * behaves like a non-visitor.
     */
    private UserType curUserType;

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily,
     * and the JVM's class initialisation keeps that creation to one thread.
     */
    public static FriendTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private static class SingleTonHolder {
        private static FriendTask sIns = new FriendTask();
    }

    private FriendTask() {
    }

    @Override
    public void onInit(Context context, EABConfig config, TaskDispatcher taskDispatcher) {
        super.onInit(context, config, taskDispatcher);
        // Registering the content class lets messages of this type arrive as
        // FriendNotificationMessage instances, which the router below recognises with instanceof.
        RongIM.registerMessageType(FriendNotificationMessage.class);
        // The router claims a message by returning true only when its content is a friend
        // notification; it returns false for anything else.
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (message.getContent() instanceof FriendNotificationMessage) {
                    final FriendNotificationMessage friendNotificationMessage = (FriendNotificationMessage) message.getContent();
                    final String operatorUserId = friendNotificationMessage.getOperatorUserId();
                    final String targetUserId = friendNotificationMessage.getTargetUserId();
                    // getMyStaffInfo() is dereferenced without a null check, so the current user's
                    // staff record must already be cached when a friend notification arrives.
                    final String currentUserId = CacheTask.getInstance().getMyStaffInfo().getUserId();
                    RceLog.d(TAG, "onReceived friendNotificationMessage :" + friendNotificationMessage.getActionType());
                    switch (friendNotificationMessage.getActionType()) {
                        // Someone has sent the current user a request. The whole request list is
                        // fetched again from version 0, which rewrites t_friend_request and posts
                        // the new unread count.
                        case ACTION_ADD:
                            getFriendsRequestList(0, null);
                            break;
                        case ACTION_ACCEPT:
                            String contentStr;
                            String convertUid;
                            // Works out who the new friend is. If the current user accepted, the
                            // operator is the current user and the friend is the target; if the
                            // other side accepted our invite, the friend is the operator. Example:
                            // operator "u1" equals current "u1", so convertUid is the target.
                            if (operatorUserId.equals(currentUserId)) {
                                // The string resource is looked up by name in the app's own
                                // package, so the host app must define
                                // rce_add_friends_agreed_by_you and rce_add_friends_agreed with a
                                // %s slot for the other person's name.
                                contentStr = String.format(context.getResources().getString(context.getResources().getIdentifier("rce_add_friends_agreed_by_you", "string", context.getPackageName())), friendNotificationMessage.getTargetUserName());
                                convertUid = targetUserId;
                            } else {
                                contentStr = String.format(context.getResources().getString(context.getResources().getIdentifier("rce_add_friends_agreed", "string", context.getPackageName())), friendNotificationMessage.getOperatorUerName());
                                convertUid = operatorUserId;
                            }
                            // The uid is added only when the cache is already loaded. Otherwise
                            // the next getFriendIdList call reads it from t_friends, which
                            // getFriendInfoFromServer below fills.
                            if (friendIdList != null) {
                                friendIdList.add(convertUid);
                            }
                            // Fetching the profile stores it in t_friends (and in t_staff when the
                            // visitor rule allows), then posts FriendInfoEvent on the UI thread so
                            // open screens can refresh.
                            getFriendInfoFromServer(convertUid, new SimpleResultCallback<FriendInfo>() {
                                @Override
                                public void onSuccessOnUiThread(FriendInfo friendInfo) {
                                    if (friendInfo != null) {
                                        RongContext.getInstance().getEventBus().post(new Event.FriendInfoEvent(friendInfo));
                                    }
                                }
                            });
                            getFriendsRequestList(0, null);
                            // A local notice is written into the private conversation as an
                            // already-sent outgoing message. It takes the notification's own sent
                            // time, so it sorts where the acceptance happened.
                            InformationNotificationMessage notificationMessage = InformationNotificationMessage.obtain(contentStr);
                            IMTask.IMKitApi.insertOutgoingMessage(Conversation.ConversationType.PRIVATE, convertUid, Message.SentStatus.SENT, notificationMessage, message.getSentTime(), null);
                            break;
                        case ACTION_DELETE:
                            // Only a deletion made by the current user is acted on. A deletion
                            // whose operator is the other person changes nothing local in this
                            // router.
                            if (operatorUserId.equals(currentUserId)) {
                                deleteFriendFromDb(targetUserId);
                                if (friendIdList != null) {
                                    friendIdList.remove(targetUserId);
                                }
                                IMTask.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetUserId, null);
                            }
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int onSyncDataCount(UserType userType) {
        // This task adds nothing to the sync item count. onPrepareSyncData below only records the
        // user type and never invokes resultCallback.
        return 0;
    }

    @Override
    public void onPrepareSyncData(UserType userType, SyncDataResultCallback resultCallback) {
        curUserType = userType;
    }

    @Override
    public void onReLogin(ReLoginType reLoginType) {
        // The friend cache is dropped before the base class handles relogin, inactivity or logout,
        // so the next session reloads uids from its own database.
        unInit();
        super.onReLogin(reLoginType);
    }

    @Override
    public void onInactive() {
        unInit();
        super.onInactive();
    }

    @Override
    public void onLogout() {
        unInit();
        super.onLogout();
    }

    /**
     * Only the uid cache is reset. requestUnReadCount and curUserType keep their values until the
     * next sync or prepare call overwrites them.
     */
    private void unInit() {
        if (friendIdList != null) {
            friendIdList.clear();
            friendIdList = null;
        }
    }

    public void searchFriendsWithName(final String keywords, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        // Empty keywords fail only when a callback exists. With a null callback the method still
        // posts a runnable, which then does nothing.
        if (TextUtils.isEmpty(keywords) && callback != null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        // The query runs on the work handler, so callback.onSuccess is invoked from that thread
        // and not from the caller's.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(searchFriendsFromDb(keywords));
                }
            }
        });
    }

    private List<SearchStaffInfo> searchFriendsFromDb(String keywords) {
        List<SearchStaffInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(keywords)) {
            return result;
        }
        // Escaping uses '/' as the escape character, matching the ESCAPE '/' clauses below. If the
        // escaped text is empty, an empty list is returned without querying.
        String keywordSql = DbHelper.sqliteEscape(keywords);
        if (TextUtils.isEmpty(keywordSql)) {
            return result;
        }
        // Searches six name fields but keeps only uids that also appear in t_friends, so a person
        // known in t_staff who is not a friend never matches. Results are ordered by full pinyin.
        final String sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_staff.portrait_url " +
                "FROM t_staff " +
                "WHERE " +
                "( t_staff.name LIKE ? ESCAPE '/' OR " +
                "t_staff.name_pinyin_initial LIKE ? ESCAPE '/' OR " +
                "t_staff.name_pinyin_full LIKE ? ESCAPE '/' OR " +
                "t_staff.alias LIKE ? ESCAPE '/' OR " +
                "t_staff.alias_pinyin_initial LIKE ? ESCAPE '/' OR " +
                "t_staff.alias_pinyin_full LIKE ? ESCAPE '/') AND " +
                "t_staff.uid IN (SELECT uid FROM t_friends) " +//仅在好友中搜索.
                "ORDER BY t_staff.name_pinyin_full";


        // The argument order follows the placeholders. Name, name initials, alias and alias
        // initials use a plain contains pattern; the two full-pinyin columns require a '$' right
        // before the keyword. Keyword "li" gives "%li%" and "%$li%".
        final String containsPattern = "%" + keywordSql + "%";
        final String fullPinyinPattern = "%$" + keywordSql + "%";
        String[] selectionArgs = new String[]{
                containsPattern,
                containsPattern,
                fullPinyinPattern,
                containsPattern,
                containsPattern,
                fullPinyinPattern};
        // Column indexes 0 to 3 follow the SELECT order: uid, name, alias, portrait_url.
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            SearchStaffInfo searchStaffInfo = new SearchStaffInfo();
            //id
            String id = cursor.getString(0);
            searchStaffInfo.setId(id);
            //name
            String name = cursor.getString(1);
            searchStaffInfo.setName(name);
            // Highlight ranges are computed on the raw keywords rather than the escaped text. When
            // rangeOfKeyword finds no match, for example because the hit came from a pinyin
            // column, the match fields stay unset.
            if (name != null) {
                SearchUtils.Range nameMatch = SearchUtils.rangeOfKeyword(name, keywords);
                if (nameMatch != null) {
                    //end should be exclusive, so add 1 here.
                    searchStaffInfo.setNameMatchStart(nameMatch.getStart());
                    searchStaffInfo.setNameMatchEnd(nameMatch.getEnd() + 1); // 这里要加回来
                }
            }
            //alias
            String alias = cursor.getString(2);
            // Alias and its match range are set only when the row has an alias.
            if (alias != null) {
                searchStaffInfo.setAlias(alias);
                SearchUtils.Range aliasMatch = SearchUtils.rangeOfKeyword(alias, keywords);
                if (aliasMatch != null) {
                    searchStaffInfo.setAliasMatchStart(aliasMatch.getStart());
                    searchStaffInfo.setAliasMatchEnd(aliasMatch.getEnd() + 1); // 这里要加回来
                }
            }
            //portraitUrl
            searchStaffInfo.setPortraitUrl(cursor.getString(3));
            result.add(searchStaffInfo);
        }
        cursor.close();
        return result;
    }

    /**
     * 搜索好友(通过手机号)
     */
    public void searchFriendsWithMobile(String keywords, final SimpleResultCallback<FriendInfo> callback) {
        // The body asks for both STAFF and VISITOR users and sends the single keyword wrapped in a
        // one-element array.
        Map<String, Object> params = new HashMap<>();
        int[] userTypes = new int[2];
        userTypes[0] = UserType.STAFF.getValue();
        userTypes[1] = UserType.VISITOR.getValue();
        params.put("user_type", userTypes);
        String[] keywordsList = new String[1];
        keywordsList[0] = keywords;
        params.put("keywords", keywordsList);
        taskDispatcher.getHttpClientHelper().post(FRIEND_SEARCH, params, new HttpClientHelper.Callback<List<FriendInfo>>() {
            @Override
            public void onSuccess(List<FriendInfo> result) {
                // Every returned user goes into t_staff with INSERT OR IGNORE before the callback
                // runs. Only the first result is handed back, and an empty list yields success
                // with null. callback is used without a null check, so it must be non-null.
                saveSearchInfoIntoStaff(result);
                if (result != null && result.size() > 0) {
                    callback.onSuccess(result.get(0));
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * 加好友
     */
    public void inviteFriend(final String id, String content, final BooleanResultCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("content", content);
        taskDispatcher.getHttpClientHelper().post(FRIEND_INVITE, map, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // FRIEND_ALREADY_CREATED means the server already holds the friendship. The
                // profile is fetched with no callback so that the local t_friends catches up, and
                // the caller still receives the failure.
                if (errorCode.getValue() == RceErrorCode.FRIEND_ALREADY_CREATED.getValue()) {
                    FriendTask.getInstance().getFriendInfoFromServer(id, null);
                }
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 同意加好友邀请
     */
    public void acceptRequest(final String requestId, final BooleanResultCallback callback) {
        String url = String.format(FRIEND_ACCEPT, requestId);
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                // The friend's uid is read from the locally stored request row, so the request
                // must have been synced into t_friend_request before it is accepted.
                final String uid = getUidByRequestId(requestId);
                getFriendInfoFromServer(uid, new SimpleResultCallback<FriendInfo>() {
                    @Override
                    public void onSuccessOnUiThread(FriendInfo friendInfo) {
                        if (friendInfo != null) {
                            RongContext.getInstance().getEventBus().post(new Event.FriendInfoEvent(friendInfo));
                        }
                        RongContext.getInstance().getEventBus().post(new Event.FriendAcceptRequestEvent(uid));
                    }
                });
                // The local state is set to ACCEPT and the caller is told it succeeded straight
                // away. The profile fetch above finishes later and posts FriendInfoEvent and then
                // FriendAcceptRequestEvent.
                updateFriendRequestStatus(requestId, FriendStatus.ACCEPT);
                if (null != callback) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // An expired request is marked TIME_OUT locally so the request list shows it as
                // such. Other errors leave the row unchanged.
                if (errorCode.equals(RceErrorCode.FRIEND_REQUEST_TIMEOUT)) { // 过期
                    updateFriendRequestStatus(requestId, FriendStatus.TIME_OUT);
                }
                if (null != callback) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 删除好友
     */
    public void deleteFriend(String id, final BooleanResultCallback callback) {
        // Only the server is told. Local rows are cleared when the matching ACTION_DELETE
        // notification comes back with the current user as operator.
        String url = String.format(FRIEND_DELETE, id);
        taskDispatcher.getHttpClientHelper().delete(url, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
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
     * Runs on the work handler in this order: star-visitor cleanup first, because it reads the
     * person's t_staff type; then the t_friends row; then any request row, both locally and on the
     * server.
     */
    private void deleteFriendFromDb(final String id) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                doDeleteStarVisitor(id);
                doDeleteFriend(id);
                deleteFriendRequestByUid(id);
            }
        });
    }

    /**
     * 获取文件传输助手信息,先查本地,没有再从服务器获取
     */
    public void getFileTransferHelperInfo(final Callback<RobotUserInfo> callback) {
        String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        // Without a configured robot id the caller gets USER_NOT_FOUND and nothing is queried.
        if (TextUtils.isEmpty(fileTransferRobotId)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.USER_NOT_FOUND);
            }
            return;
        }
        RobotUserInfo robotUserInfo = UserTask.getInstance().getRobotUserInfoFromDb(fileTransferRobotId);
        // A local hit is returned synchronously on the caller's thread. When callback is null the
        // method does not return here and the server fetch below still runs.
        if (robotUserInfo != null && callback != null) {
            callback.onSuccess(robotUserInfo);
            return;
        }
        //服务器返回
        UserTask.getInstance().getRobotUserInfo(fileTransferRobotId, new SimpleResultCallback<RobotUserInfo>() {
            @Override
            public void onSuccessOnUiThread(RobotUserInfo robotUserInfo) {
                if (callback != null) {
                    callback.onSuccess(robotUserInfo);
                }
            }
        });
    }

    /**
     * A non-empty list is upserted into t_friends, and an empty or null list writes nothing. The
     * callback receives the list as returned, possibly null, and the server version is stored
     * after the callback runs.
     */
    private void getFriendsList(long updateDt, final Callback<List<FriendInfo>> callback) {
        String url = String.format(FRIENDS, updateDt);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<InternalFriendsInfo>() {
            @Override
            public void onSuccess(InternalFriendsInfo result) {
                List<FriendInfo> friendsList = result.getFriendInfoList();
                if (friendsList != null && friendsList.size() > 0) {
                    saveFriends(friendsList);
                }
                if (callback != null) {
                    callback.onSuccess(friendsList);
                }
                VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.FRIEND, result.getVersion());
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
     * A non-empty list replaces the whole table: the clear and the insert run as separate
     * transactions, so the table is briefly empty between them. An empty or null list leaves the
     * stored requests as they are.
     */
    private void getFriendsRequestList(long updateDt, final Callback<List<FriendRequestInfo>> callback) {
        String url = String.format(FRIENDS_REQUEST_LIST, updateDt);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<InternalFriendRequestInfo>() {
            @Override
            public void onSuccess(InternalFriendRequestInfo result) {
                List<FriendRequestInfo> friendRequestList = result.getFriendRequestInfoList();
                if (friendRequestList != null && friendRequestList.size() > 0) {
                    clearFriendRequest();
                    saveFriendRequest(friendRequestList);
                }
                // The unread count is always recounted from the database, not from the response,
                // and posted as FriendRequestEvent even when nothing was saved.
                requestUnReadCount = getFriendRequestUnreadCount();
                friendRequestUnreadCountChanged(requestUnReadCount);
                if (callback != null) {
                    callback.onSuccess(friendRequestList);
                }
                VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.FRIEND_REQUEST, result.getVersion());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // On failure the count is refreshed from the database but no event is posted.
                requestUnReadCount = getFriendRequestUnreadCount();
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Removes every stored request; it is called only right before saveFriendRequest refills the
     * table.
     */
    private void clearFriendRequest() {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement clearFriendRequest = db.compileStatement("DELETE FROM t_friend_request");
        clearFriendRequest.executeUpdateDelete();
        clearFriendRequest.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * One transaction wraps all inserts. The t_staff copy that follows receives the full input
     * list, including the INVITE and ACCEPTED entries this loop skips.
     */
    private void saveFriendRequest(List<FriendRequestInfo> friendRequestInfos) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement insertFriend = db.compileStatement("INSERT OR REPLACE INTO " +
                "t_friend_request(uid, requestId, content, state, read_state, create_dt, update_dt) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)");
        for (FriendRequestInfo friendRequestInfo : friendRequestInfos) {
            if (friendRequestInfo.getState() != FriendStatus.INVITE && friendRequestInfo.getState() != FriendStatus.ACCEPTED) {//不保存自己邀请对方的请求
                // Bindings are cleared on every row so that a missing create_dt or update_dt is
                // stored as NULL and not left over from the previous row.
                insertFriend.clearBindings();
                insertFriend.bindString(1, friendRequestInfo.getUid());
                insertFriend.bindString(2, friendRequestInfo.getRequestId());
                // Empty or null content is stored as "" so the column always holds a string.
                insertFriend.bindString(3, TextUtils.isEmpty(friendRequestInfo.getContent()) ? "" : friendRequestInfo.getContent());
                insertFriend.bindLong(4, friendRequestInfo.getState().getValue());
                insertFriend.bindLong(5, friendRequestInfo.getRead_state());
                if (friendRequestInfo.getCreate_dt() != null) {
                    insertFriend.bindLong(6, friendRequestInfo.getCreate_dt());
                }
                if (friendRequestInfo.getUpdate_dt() != null) {
                    insertFriend.bindLong(7, friendRequestInfo.getUpdate_dt());
                }
                insertFriend.executeInsert();
            }
        }
        insertFriend.close();
        db.setTransactionSuccessful();
        db.endTransaction();

        saveFriendRequestInfoIntoStaff(friendRequestInfos);
    }

    /**
     * Upserts each friend's uid and timestamps, then copies visitor-related entries into t_staff.
     * A timestamp that is null stays unbound and is stored as NULL.
     */
    private void saveFriends(List<FriendInfo> friendsList) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement insertFriend = db.compileStatement("INSERT OR REPLACE INTO " +
                "t_friends(uid, create_dt, update_dt) " +
                "VALUES (?,?,?)");
        for (FriendInfo friendInfo : friendsList) {
            insertFriend.clearBindings();
            insertFriend.bindString(1, friendInfo.getId());
            if (friendInfo.getCreate_dt() != null) {
                insertFriend.bindLong(2, friendInfo.getCreate_dt());
            }
            if (friendInfo.getUpdate_dt() != null) {
                insertFriend.bindLong(3, friendInfo.getUpdate_dt());
            }
            insertFriend.executeInsert();
        }
        insertFriend.close();
        db.setTransactionSuccessful();
        db.endTransaction();

        saveFriendsInfoIntoStaff(friendsList);
    }

    /**
     * INSERT OR REPLACE rewrites an existing t_staff row as a whole. For rows it replaces, columns
     * not listed here, such as alias and depart_id, take their defaults rather than keeping their
     * old values.
     */
    private void saveFriendsInfoIntoStaff(List<FriendInfo> friendsList) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement replaceStaff = db.compileStatement("INSERT OR REPLACE INTO " +
                "t_staff(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full,user_type) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)");
        for (FriendInfo friendInfo : friendsList) {
            // The copy is limited to entries that need it: every entry when the current user is a
            // visitor, otherwise only visitor friends.
            if (UserType.VISITOR.equals(curUserType) || UserType.VISITOR.equals(friendInfo.getUserType())) {
                replaceStaff.clearBindings();
                replaceStaff.bindString(1, friendInfo.getId());
                replaceStaff.bindString(2, friendInfo.getName());
                if (friendInfo.getTel() != null) {
                    replaceStaff.bindString(3, friendInfo.getTel());
                }
                if (friendInfo.getPortraitUrl() != null) {
                    replaceStaff.bindString(4, friendInfo.getPortraitUrl());
                }
                replaceStaff.bindString(5, SearchUtils.initialSearchableString(friendInfo.getName()));
                replaceStaff.bindString(6, SearchUtils.fullSearchableString(friendInfo.getName()));
                replaceStaff.bindLong(7, friendInfo.getUserType().getValue());
                replaceStaff.executeInsert();
            }
        }
        replaceStaff.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Uses INSERT OR IGNORE, so a search result never overwrites a t_staff row that already
     * exists; only people not yet stored are added.
     */
    private void saveSearchInfoIntoStaff(List<FriendInfo> friendsList) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement replaceStaff = db.compileStatement("INSERT OR IGNORE INTO " +
                "t_staff(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full,user_type) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)");
        for (FriendInfo friendInfo : friendsList) {
            if (UserType.VISITOR.equals(curUserType) || UserType.VISITOR.equals(friendInfo.getUserType())) {
                replaceStaff.clearBindings();
                replaceStaff.bindString(1, friendInfo.getId());
                replaceStaff.bindString(2, friendInfo.getName());
                if (friendInfo.getTel() != null) {
                    replaceStaff.bindString(3, friendInfo.getTel());
                }
                if (friendInfo.getPortraitUrl() != null) {
                    replaceStaff.bindString(4, friendInfo.getPortraitUrl());
                }
                replaceStaff.bindString(5, SearchUtils.initialSearchableString(friendInfo.getName()));
                replaceStaff.bindString(6, SearchUtils.fullSearchableString(friendInfo.getName()));
                replaceStaff.bindLong(7, friendInfo.getUserType().getValue());
                replaceStaff.executeInsert();
            }
        }
        replaceStaff.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Also INSERT OR IGNORE, and with no mobile column, because request entries carry no phone
     * number.
     */
    private void saveFriendRequestInfoIntoStaff(List<FriendRequestInfo> friendRequesList) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement replaceStaff = db.compileStatement("INSERT OR IGNORE INTO " +
                "t_staff(uid, name, portrait_url, name_pinyin_initial, name_pinyin_full, user_type) " +
                "VALUES (?, ?, ?, ?, ?, ?)");
        for (FriendRequestInfo friendRequestInfo : friendRequesList) {
            if (UserType.VISITOR.equals(curUserType) || UserType.VISITOR.equals(friendRequestInfo.getUserType())) {
                replaceStaff.clearBindings();
                replaceStaff.bindString(1, friendRequestInfo.getUid());
                replaceStaff.bindString(2, friendRequestInfo.getName());
                if (friendRequestInfo.getPortraitUrl() != null) {
                    replaceStaff.bindString(3, friendRequestInfo.getPortraitUrl());
                }
                replaceStaff.bindString(4, SearchUtils.initialSearchableString(friendRequestInfo.getName()));
                replaceStaff.bindString(5, SearchUtils.fullSearchableString(friendRequestInfo.getName()));
                replaceStaff.bindLong(6, friendRequestInfo.getUserType().getValue());
                replaceStaff.executeInsert();
            }
        }
        replaceStaff.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void doDeleteStarVisitor(final String uid) {
        //如果是删除了联系人,如果该联系人是星标访客,也把该访客从星标访客中删除
        StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(uid);
        // Runs when the removed person is a visitor according to t_staff, or when the current user
        // is a visitor. The star deletion is asynchronous, and the star-change notice fires only
        // once it succeeds.
        if ((staffInfo != null && UserType.VISITOR.equals(staffInfo.getUserType())) || UserType.VISITOR.equals(curUserType)) {
            UserTask.getInstance().deleteStarContact(uid, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    UserTask.getInstance().onStarContactChanged();
                }
            });
        }
    }

    private void doDeleteFriend(String uid) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement deleteFriend = db.compileStatement("DELETE FROM t_friends WHERE uid = ?;");
        deleteFriend.bindString(1, uid);
        deleteFriend.executeUpdateDelete();
        deleteFriend.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Sets the state of every request row for this uid, where updateFriendRequestStatus works by
     * request id.
     */
    private void updateFriendRequestByUid(String uid, FriendStatus state) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement updateRequest = db.compileStatement("UPDATE t_friend_request SET state = ? WHERE uid = ?;");
        updateRequest.bindLong(1, state.getValue());
        updateRequest.bindString(2, uid);
        updateRequest.executeUpdateDelete();
        updateRequest.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void deleteFriendRequestByUid(String uid) {
        // If no request row exists for the uid, neither the local nor the server delete happens.
        // If several rows exist, all of them are deleted locally but only the last request id read
        // is deleted on the server.
        String requestId = getRequestIdByUid(uid);
        if (requestId != null) {
            deleteFriendRequestFromDb(uid);
            deleteFriendRequestFromServer(requestId);
        }
    }

    private void deleteFriendRequestFromServer(String requestId) {
        String url = String.format(FRIEND_REQUEST_DELETE, requestId);
        // The server result is ignored; the local row is already gone whether or not the request
        // succeeds.
        taskDispatcher.getHttpClientHelper().delete(url, null, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
            }

            @Override
            public void onFail(RceErrorCode errorCode) {

            }
        });
    }

    private void deleteFriendRequestFromDb(String uid) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement deleteRequest = db.compileStatement("DELETE FROM t_friend_request WHERE uid = ?;");
        deleteRequest.bindString(1, uid);
        deleteRequest.executeUpdateDelete();
        deleteRequest.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Counts synchronously on the caller's thread, unlike the callback-based reads.
     */
    public int getRequestUnReadCountFromDb() {
        return getFriendRequestUnreadCount();
    }

    public void getFriendInfo(final String id, final SimpleResultCallback<StaffInfo> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(id);
                // A cached person with a non-empty name is returned as is. A null callback also
                // falls through to the server branch, which still saves the fetched profile.
                if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getName()) && callback != null) {
                    callback.onSuccess(staffInfo);
                } else {
                    getFriendInfoFromServer(id, new SimpleResultCallback<FriendInfo>() {
                        @Override
                        public void onSuccessOnUiThread(FriendInfo friendInfo) {
                            // A server answer without a name counts as not found. A found friend
                            // is converted to a StaffInfo holding only id, name, mobile, portrait
                            // and type.
                            if (friendInfo != null && !TextUtils.isEmpty(friendInfo.getName()) && callback != null) {
                                callback.onSuccess(convertFriendInfoToStaffInfo(friendInfo));
                            } else {
                                RceLog.e(TAG, "'" + id + "' Friend_NOT_FOUND");
                                if (callback != null) {
                                    callback.onFail(RceErrorCode.FRIEND_NOT_FOUND);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Rows come from t_staff, so a friend in t_friends with no t_staff row is left out. The LEFT
     * JOIN to t_depart keeps friends without a department, whose department name is then null.
     */
    private List<StaffInfo> getFriendListFromDB() {
        String sql = "SELECT t_staff.uid,\n" +
                "       t_staff.name,\n" +
                "       t_staff.mobile,\n" +
                "       t_staff.portrait_url,\n" +
                "       t_staff.user_type,\n" +
                "       t_staff.alias,\n" +
                "       t_depart.name\n" +
                "FROM t_staff\n" +
                " left join t_depart on t_staff.depart_id = t_depart.uid" +
                " WHERE t_staff.uid IN\n" +
                "    ( SELECT t_friends.uid FROM t_friends )";
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{});
        List<StaffInfo> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            StaffInfo staffInfo = new StaffInfo();
            staffInfo.setId(cursor.getString(0));
            staffInfo.setName(cursor.getString(1));
            staffInfo.setTel(cursor.getString(2));
            staffInfo.setPortraitUrl(cursor.getString(3));
            // Type, alias and department name are read by column position 4 to 6, so the SELECT
            // order must not change.
            staffInfo.setUserType(UserType.valueOf(cursor.getInt(4)));
            staffInfo.setAlias(cursor.getString(5));
            staffInfo.setDepartmentName(cursor.getString(6));
            result.add(staffInfo);
        }
        cursor.close();
        return result;
    }

    /**
     * A profile returned by the server is saved through saveFriends before the callback runs, so a
     * caller that then queries the database already sees it. A null result is reported as success
     * with null.
     */
    private void getFriendInfoFromServer(String id, final SimpleResultCallback<FriendInfo> callback) {
        String url = String.format(FRIEND_INFO, id);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<FriendInfo>() {
            @Override
            public void onSuccess(FriendInfo result) {
                if (result != null) {
                    List<FriendInfo> friendInfoList = new ArrayList<>();
                    friendInfoList.add(result);
                    saveFriends(friendInfoList);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else if (callback != null) {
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
     * Returns null for a null input and copies only the fields FriendInfo provides; alias and
     * department stay unset.
     */
    private StaffInfo convertFriendInfoToStaffInfo(FriendInfo friendInfo) {
        StaffInfo staffInfo = null;
        if (friendInfo != null) {
            staffInfo = new StaffInfo();
            staffInfo.setId(friendInfo.getId());
            staffInfo.setName(friendInfo.getName());
            staffInfo.setMobile(friendInfo.getTel());
            staffInfo.setPortraitUrl(friendInfo.getPortraitUrl());
            staffInfo.setUserType(friendInfo.getUserType());
        }
        return staffInfo;
    }

    /**
     * When several rows match, the loop keeps the last requestId read. It returns null when the
     * uid has no stored request.
     */
    private String getRequestIdByUid(String uid) {
        String requestId = null;
        String sql = "SELECT requestId FROM t_friend_request WHERE uid = ?;";
        Cursor cursor = taskDispatcher.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{uid});
        while (cursor.moveToNext()) {
            requestId = cursor.getString(cursor.getColumnIndex("requestId"));
        }
        cursor.close();
        return requestId;
    }

    /**
     * Reverse lookup for acceptRequest; the last matching uid wins, and the result is null when
     * the request id is not stored.
     */
    private String getUidByRequestId(String requestId) {
        String uid = null;
        String sql = "SELECT uid FROM t_friend_request WHERE requestId = ?;";
        Cursor cursor = taskDispatcher.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{requestId});
        while (cursor.moveToNext()) {
            uid = cursor.getString(cursor.getColumnIndex("uid"));
        }
        cursor.close();
        return uid;
    }

    public void getFriendList(final SimpleResultCallback<List<StaffInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess(getFriendListFromDB());
                }
            }
        });
    }

    public void getFriendRequestList(final SimpleResultCallback<List<FriendRequestInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess(getFriendRequestListFromDb());
                }
            }
        });
    }

    /**
     * Returns only rows in the INVITED, ACCEPT or TIME_OUT state. Name and portrait come from
     * t_staff through a LEFT JOIN, so they are null when that person has no staff row.
     */
    private List<FriendRequestInfo> getFriendRequestListFromDb() {
        String sql = "SELECT t_friend_request.uid,\n" +
                "       t_staff.name,\n" +
                "       t_staff.portrait_url,\n" +
                "       t_friend_request.requestId,\n" +
                "       t_friend_request.content,\n" +
                "       t_friend_request.state,\n" +
                "       t_friend_request.read_state FROM t_friend_request LEFT JOIN t_staff ON t_staff.uid = t_friend_request.uid\n" +
                "WHERE t_friend_request.state = ? OR t_friend_request.state = ? OR t_friend_request.state = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(FriendStatus.INVITED.getValue()),
                String.valueOf(FriendStatus.ACCEPT.getValue()),
                String.valueOf(FriendStatus.TIME_OUT.getValue())};
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, selectionArgs);
        List<FriendRequestInfo> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            FriendRequestInfo info = new FriendRequestInfo();
            info.setUid(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setPortraitUrl(cursor.getString(2));
            info.setRequestId(cursor.getString(3));
            info.setContent(cursor.getString(4));
            info.setState(FriendStatus.getFriendStatus(cursor.getInt(5)));
            info.setRead_state(cursor.getInt(6));
            result.add(info);
        }
        cursor.close();
        return result;
    }

    /**
     * Same state filter narrowed to one uid; only the first matching row is read, and read_state
     * is not loaded.
     */
    private FriendRequestInfo getFriendRequestInfo(String id) {
        FriendRequestInfo friendRequestInfo = null;
        String sql = "SELECT t_friend_request.uid,\n" +
                "       t_staff.name,\n" +
                "       t_staff.portrait_url,\n" +
                "       t_friend_request.requestId,\n" +
                "       t_friend_request.content,\n" +
                "       t_friend_request.state\n" +
                "FROM t_friend_request LEFT JOIN t_staff ON t_staff.uid = t_friend_request.uid\n" +
                "WHERE (t_friend_request.state = ? OR t_friend_request.state = ? OR t_friend_request.state = ?) AND t_friend_request.uid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(FriendStatus.INVITED.getValue()),
                String.valueOf(FriendStatus.ACCEPT.getValue()),
                String.valueOf(FriendStatus.TIME_OUT.getValue()),
                id};
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, selectionArgs);
        if (cursor.moveToNext()) {
            friendRequestInfo = new FriendRequestInfo();
            friendRequestInfo.setUid(cursor.getString(0));
            friendRequestInfo.setName(cursor.getString(1));
            friendRequestInfo.setPortraitUrl(cursor.getString(2));
            friendRequestInfo.setRequestId(cursor.getString(3));
            friendRequestInfo.setContent(cursor.getString(4));
            friendRequestInfo.setState(FriendStatus.getFriendStatus(cursor.getInt(5)));

        }
        cursor.close();
        return friendRequestInfo;
    }

    /**
     * Rows with read_state 0 are counted as unread by using the cursor's row count;
     * clearFriendRequestUnreadCount sets them to 1.
     */
    public int getFriendRequestUnreadCount() {
        String sql = "SELECT read_state\nFROM t_friend_request \nwhere read_state = 0";
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 更新好友请求数量为0
     */
    public void clearFriendRequestUnreadCount(final BooleanResultCallback callback) {
        // Local state changes first: the field, the UI event and the database. The server call
        // comes afterwards, and its failure only reaches the callback and does not restore the old
        // count.
        requestUnReadCount = 0;
        friendRequestUnreadCountChanged(requestUnReadCount);
        updateFriendRequestUnreadCount();
        taskDispatcher.getHttpClientHelper().put(FRIEND_CLEAR_UNREAD, new HashMap<String, Object>(), new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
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

    private void updateFriendRequestUnreadCount() {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        db.beginTransaction();
        // Marks every unread row as read in one statement, matching the read_state = 0 rule used
        // by getFriendRequestUnreadCount.
        SQLiteStatement updateUnreadCount = db.compileStatement("UPDATE t_friend_request SET read_state = 1  \nwhere read_state = 0");
        updateUnreadCount.executeUpdateDelete();
        updateUnreadCount.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Updates every row with this request id and does nothing if none is stored.
     */
    public void updateFriendRequestStatus(String requestId, FriendStatus status) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement updateRequestStatus = db.compileStatement("UPDATE t_friend_request SET state = ? WHERE requestId = ?");
        updateRequestStatus.bindLong(1, status.getValue());
        updateRequestStatus.bindString(2, requestId);
        updateRequestStatus.executeUpdateDelete();
        updateRequestStatus.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void friendRequestUnreadCountChanged(final int count) {
        // Posting to the UI handler lets worker-thread and HTTP callbacks raise the event while
        // subscribers receive it on the UI thread.
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                RongContext.getInstance().getEventBus().post(new Event.FriendRequestEvent(count));
            }
        });
    }

    public void isFriend(final String uid, final SimpleResultCallback<Boolean> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Checks t_friends directly rather than the uid cache, so the answer reflects
                    // rows saved since the cache was loaded.
                    callback.onSuccess(isFiendRelationShip(uid));
                }
            }
        });
    }

    private boolean isFiendRelationShip(final String uid) {
        String sql = "SELECT * FROM t_friends WHERE uid = ?;";
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{uid});
        boolean isFriend = false;
        // Any matching row counts as a friendship; the row's columns are never read.
        if (cursor.getCount() > 0) {
            isFriend = true;
        }
        cursor.close();
        return isFriend;
    }

    public boolean isFriend(String uid) {
        // Answers from the uid cache and loads it synchronously on the first call. After loading,
        // the cache changes only through the notification router, while saves from other paths go
        // only to t_friends.
        return getFriendIdList().contains(uid);
    }

    /**
     * Returns the cached list itself, so a caller that modifies it changes what isFriend(String)
     * reports.
     */
    public List<String> getFriendIdList() {
        if (friendIdList == null) {
            friendIdList = new ArrayList<>();
            String sql = "SELECT uid FROM t_friends";
            Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                friendIdList.add(cursor.getString(0));
            }
            cursor.close();
        }
        return friendIdList;
    }

    public void getFriendRelationShip(final String id, final SimpleResultCallback<FriendRelationship> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    boolean isFriend = isFiendRelationShip(id);
                    FriendRelationship friendRelationship = new FriendRelationship(isFriend);
                    StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(id);
                    friendRelationship.setStaffInfo(staffInfo);
                    // A friend gets only the flag and the staff info. For anyone else, the stored
                    // request's state, content and id are attached when an INVITED, ACCEPT or
                    // TIME_OUT row exists; otherwise those fields keep their defaults.
                    if (isFriend) {
                        callback.onSuccess(friendRelationship);
                    } else {
                        FriendRequestInfo friendRequestInfo = getFriendRequestInfo(id);
                        if (friendRequestInfo != null) {
                            friendRelationship.setStatus(friendRequestInfo.getState());
                            friendRelationship.setContent(friendRequestInfo.getContent());
                            friendRelationship.setRequestId(friendRequestInfo.getRequestId());
                        }
                        callback.onSuccess(friendRelationship);
                    }
                }
            }
        });
    }
}
