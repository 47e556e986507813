/*
 * Gives the app one shared object for pins: it sends pin requests to the server through the
 * dispatcher's HTTP helper, mirrors pins, comments, receivers and attachments into local SQLite
 * tables, and forwards pin-related IM messages to registered observers on the UI handler. onInit
 * must run first, since it registers the six pin message types, installs the message router and
 * creates the observer list. List fetches record a newest time and a per-box success flag, and
 * fall back to the cached table when the request fails. Some database methods run on the caller's
 * thread, while the list-save and list-load wrappers post their work to the dispatcher's work
 * handler.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.message.PinCommentMessage;
import cn.rongcloud.rce.lib.message.PinCommentReadMessage;
import cn.rongcloud.rce.lib.message.PinConfirmMessage;
import cn.rongcloud.rce.lib.message.PinDeletedMessage;
import cn.rongcloud.rce.lib.message.PinMessage;
import cn.rongcloud.rce.lib.message.PinNewReceiverMessage;
import cn.rongcloud.rce.lib.model.PinAttachmentInfo;
import cn.rongcloud.rce.lib.model.PinCommentInfo;
import cn.rongcloud.rce.lib.model.PinCountInfo;
import cn.rongcloud.rce.lib.model.PinMessageBoxInfo;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.model.PinReceiverInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalPinMessageListInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ITask, whose taskDispatcher supplies the HTTP helper, database helper, work handler and
 * UI handler used below; one instance exists per process, reached through getInstance.
 */
public class PinTask extends ITask {

    /**
     * Paths are relative and are handed to HttpClientHelper as they are; PIN_CREATE and PIN_ALL
     * hold the same path and differ only in being sent with post versus get.
     */
    private static final String PIN_CREATE = "/pins";
    private static final String PIN_UNREAD_COMMENT_COUNT = "/pins/unreadcommentcount";
    private static final String PIN_GET_INBOX = "/pins/inbox";
    private static final String PIN_GET_UNCONFIRMED_LIST = "/pins/inbox/unconfirm";
    private static final String PIN_OUTBOX_UNREAD_COMMENT_LIST = "/pins/outbox/unread";
    private static final String PIN_ALL_UNREAD_COMMENT_LIST = "/pins/unread";
    private static final String PIN_CONFIRM_ONE_KEY = "/pins/confirm";
    private static final String PIN_INBOX_UNREAD_COMMENT_LIST = "/pins/inbox/unread";
    private static final String PIN_OUTBOX_UNREAD_COMMENT_COUNT = "/pins/outbox/unreadcommentcount";
    private static final String PIN_INBOX_UNREAD_COMMENT_COUNT = "/pins/inbox/unreadcommentcount";
    private static final String PIN_GET_OUTBOX = "/pins/outbox";
    private static final String PIN_ALL = "/pins";
    private static final String PIN_UNCONFIRMED_COUNT = "/pins/unconfirmedcount";
    private static final String PIN_SEARCH = "/pins/search";

    /**
     * Each template has one %s that String.format fills with a pin uid, for example PIN_GET_ONE
     * with "p1" gives "/pins/p1". Several pairs share one path and are told apart only by HTTP
     * method: PIN_GET_ONE and PIN_DELETE, PIN_COMMENT and PIN_GET_COMMENT, PIN_ADD_NEW_RECEIVERS
     * and PIN_GET_RECEIVER_LIST.
     */
    private static final String PIN_COMMENT = "/pins/%s/comments";
    private static final String PIN_CONFIRM = "/pins/%s/confirm";
    private static final String PIN_GET_ONE = "/pins/%s";
    private static final String PIN_GET_COMMENT = "/pins/%s/comments";
    private static final String PIN_DELETE = "/pins/%s";
    private static final String PIN_GET_ATTACH_LIST = "/pins/%s/attachments";
    private static final String PIN_ADD_NEW_RECEIVERS = "/pins/%s/receivers";
    private static final String PIN_GET_RECEIVER_LIST = "/pins/%s/receivers";
    private static final String PIN_CANCEL_DELAY = "/pins/%s/cancel";

    /**
     * Newest timestamps per box, written through setNewestTime; only newestPinTime has a getter.
     * Because getPinFromServer assigns newestPinTime directly before calling setNewestTime, a
     * non-empty fetch of any box type leaves newestPinTime equal to that fetch's first send time.
     */
    private long newestInboxTime = 0, newestPinTime = 0, newestOutboxTime = 0;

    /**
     * Whether the last server list fetch for each box succeeded; they start true in the
     * constructor, are set by getPinFromServer on each response, and are read through
     * isUpdateSuccess.
     */
    private boolean pinUpdateSuccess, inboxPinUpdateSuccess, outboxPinUpdateSuccess;

    /**
     * Implemented by code that wants to hear about incoming pin IM messages;
     * onReceiveNewPinNotification gets the raw Message, whichever of the six pin content classes
     * it carries.
     */
    public interface NewPinNotificationObserver extends ITaskObserver {
        void onReceiveNewPinNotification(Message msg);
    }

    /**
     * Null until onInit assigns a CopyOnWriteArrayList, so adding or removing an observer before
     * onInit throws NullPointerException.
     */
    private List<NewPinNotificationObserver> newPinNotificationObservers;

    /**
     * Private so the holder's instance is the only one; the three update flags start true so
     * isUpdateSuccess reports success before any fetch has run.
     */
    private PinTask() {
        super();
        this.pinUpdateSuccess = true;
        this.inboxPinUpdateSuccess = true;
        this.outboxPinUpdateSuccess = true;
    }

    /**
     * Returns the holder's instance; the JVM creates it on first use, and class initialization
     * makes that creation happen once even with concurrent callers.
     */
    public static PinTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private static class SingleTonHolder {
        private static PinTask sIns = new PinTask();
    }

    @Override
    public void onInit(Context appContext, EABConfig config, TaskDispatcher dispatcher) {
        super.onInit(appContext, config, dispatcher);
        IMTask.IMKitApi.registerMessageType(PinMessage.class);
        IMTask.IMKitApi.registerMessageType(PinCommentMessage.class);
        IMTask.IMKitApi.registerMessageType(PinNewReceiverMessage.class);
        IMTask.IMKitApi.registerMessageType(PinConfirmMessage.class);
        IMTask.IMKitApi.registerMessageType(PinDeletedMessage.class);
        IMTask.IMKitApi.registerMessageType(PinCommentReadMessage.class);

        this.context = appContext;

        this.newPinNotificationObservers = new CopyOnWriteArrayList<>();
        // The router answers true after notifying observers when the content is one of the six pin
        // message classes, and false for any other content.
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(final Message msg, final int left) {

                if (msg.getContent() instanceof PinMessage ||
                        msg.getContent() instanceof PinCommentMessage ||
                        msg.getContent() instanceof PinNewReceiverMessage ||
                        msg.getContent() instanceof PinConfirmMessage ||
                        msg.getContent() instanceof PinDeletedMessage ||
                        msg.getContent() instanceof PinCommentReadMessage) {
                    newPinNotification(msg);
                    return true;
                }
                return false;

            }
        });


    }

    /**
     * One Runnable is posted per observer, so each observer is called on the UI thread even when
     * the message arrives on an IM thread. The list is copy-on-write, so it may be changed from
     * any thread while this loop runs.
     */
    private void newPinNotification(final Message msg) {
        for (final NewPinNotificationObserver observer : newPinNotificationObservers) {
            taskDispatcher.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    observer.onReceiveNewPinNotification(msg);
                }
            });
        }
    }

    @Override
    public void onLoginSuccess(String token, StaffInfo selfInfo) {
        super.onLoginSuccess(token, selfInfo);

    }

    /**
     * Fetches one pin by uid with a GET and hands it to the callback as received; unlike the list
     * fetches it writes nothing to the database. A null callback simply drops the result.
     */
    public void getPinByUidFromServer(String pinUid, final SimpleResultCallback<PinMessageInfo> callback) {
        String pinUrl = String.format(PIN_GET_ONE, pinUid);
        taskDispatcher.getHttpClientHelper().get(pinUrl, new HttpClientHelper.Callback<PinMessageInfo>() {
            @Override
            public void onSuccess(PinMessageInfo pinMessageInfo) {
                if (callback != null) {
                    callback.onSuccess(pinMessageInfo);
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
     * Sends the new receiver uids as the "ids" entry of a POST body; success is reported as true,
     * the response body is ignored and no local receiver row is touched here.
     */
    public void addPinNewReceivers(String pinUid, List<String> receiverUids, final BooleanResultCallback callback) {
        String newReceiverUrl = String.format(PIN_ADD_NEW_RECEIVERS, pinUid);
        Map<String, Object> params = new HashMap<>();
        params.put("ids", receiverUids);

        taskDispatcher.getHttpClientHelper().post(newReceiverUrl, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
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
     * Deletes every row of one box table on the caller's thread. Box values map 0 to t_pin_message
     * and 1 to t_pin_inbox; any other value, such as 2 or an invalid 7, falls to t_pin_outbox.
     */
    public void clearPinMessagesFromDb(int pinBoxType) {

        String tableName;
        if (pinBoxType == PinBoxType.ALL.getValue()) {
            tableName = "t_pin_message";
        } else if (pinBoxType == PinBoxType.INBOX.getValue()) {
            tableName = "t_pin_inbox";
        } else {
            tableName = "t_pin_outbox";
        }

        // The table name comes only from the three fixed names above; it is concatenated because
        // SQLite cannot bind a table name as a ? parameter.
        String sql = "DELETE FROM " + tableName;

        // One statement inside its own transaction; setTransactionSuccessful before endTransaction
        // is what makes the delete commit rather than roll back.
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stat = db.compileStatement(sql);
        stat.executeUpdateDelete();
        stat.close();
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Same box mapping as clearPinMessagesFromDb; removes the row whose uid matches, and a uid
     * with no row deletes nothing. The uid is bound as a parameter, and binding a null uid throws.
     */
    public void deletePinByUidFromDb(int pinBoxType, String pinUid) {

        String tableName;
        if (pinBoxType == PinBoxType.ALL.getValue()) {
            tableName = "t_pin_message";
        } else if (pinBoxType == PinBoxType.INBOX.getValue()) {
            tableName = "t_pin_inbox";
        } else {
            tableName = "t_pin_outbox";
        }

        String sql = "DELETE FROM " + tableName + " where uid = ?";

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stat = db.compileStatement(sql);
        stat.bindString(1, pinUid);
        stat.executeUpdateDelete();
        stat.close();
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Removes the pin from each of the three box tables, ALL, then INBOX, then OUTBOX.
     */
    public void deletePinMessageByUidFromDb(String pinUid) {
        deletePinByUidFromDb(PinBoxType.ALL.getValue(), pinUid);
        deletePinByUidFromDb(PinBoxType.INBOX.getValue(), pinUid);
        deletePinByUidFromDb(PinBoxType.OUTBOX.getValue(), pinUid);
    }

    /**
     * Removes the pin from the three box tables and then its comments, receivers and attachments:
     * six DELETE statements, each committed in its own transaction, all on the caller's thread.
     */
    public void deletePinDataByUidFromDb(String pinUid) {
        //删除 pin 及相关表的数据
        deletePinMessageByUidFromDb(pinUid);
        deletePinCommentByUidFromDb(pinUid);
        deletePinReceiverByUidFromDb(pinUid);
        deletePinAttachmentByUidFromDb(pinUid);
    }

    /**
     * Child tables key rows by pin_uid, while the box tables key by uid; every comment of the pin
     * is removed.
     */
    public void deletePinCommentByUidFromDb(String pinUid) {
        String sql = "DELETE FROM t_pin_comment where pin_uid = ?";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stat = db.compileStatement(sql);
        stat.bindString(1, pinUid);
        stat.executeUpdateDelete();
        stat.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes every receiver row for the pin, keyed by pin_uid.
     */
    public void deletePinReceiverByUidFromDb(String pinUid) {
        String sql = "DELETE FROM t_pin_receiver where pin_uid = ?";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stat = db.compileStatement(sql);
        stat.bindString(1, pinUid);
        stat.executeUpdateDelete();
        stat.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes every cached attachment row for the pin, keyed by pin_uid.
     */
    public void deletePinAttachmentByUidFromDb(String pinUid) {
        String sql = "DELETE FROM t_pin_attachment where pin_uid = ?";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stat = db.compileStatement(sql);
        stat.bindString(1, pinUid);
        stat.executeUpdateDelete();
        stat.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Builds the JSON body by hand and POSTs it; the created pin returned by the server goes to
     * the callback and is not stored locally here. Any exception while building, including a
     * NullPointerException from a null receipt list, is printed and swallowed, and the request is
     * still sent with whichever fields were already put.
     */
    public void createPin(PinMessageInfo pinMessageInfo, final SimpleResultCallback<PinMessageInfo> callback) {
        JSONObject pinJson = new JSONObject();
        try {
            pinJson.put("title", pinMessageInfo.getTitle());
            pinJson.put("content", pinMessageInfo.getContent());
            pinJson.put("send_sms", pinMessageInfo.getNeedSendSms());
            pinJson.put("delayed", pinMessageInfo.getDelayed());
            pinJson.put("delayed_send_time", pinMessageInfo.getDelaySendTime());

            JSONArray receivers = new JSONArray();
            // Each receiver id is copied into a JSON array under "receiver_ids"; an empty list
            // sends an empty array.
            for (String id : pinMessageInfo.getReceiptIdList()) { // receiverId;
                receivers.put(id);
            }
            pinJson.put("receiver_ids", receivers);

            // One attachment object is built from the single name, size, type and url getters,
            // whatever count above zero getAttachmentCount returns; with a count of 0 the
            // "attachments" key is left out entirely.
            if (pinMessageInfo.getAttachmentCount() > 0) {
                JSONArray attachments = new JSONArray();
                JSONObject attachment = new JSONObject();
                attachment.put("name", pinMessageInfo.getAttachmentName());
                attachment.put("size", pinMessageInfo.getAttachmentSize());
                attachment.put("mime_type", pinMessageInfo.getAttachmentType());
                attachment.put("url", pinMessageInfo.getAttachmentUrl());
                attachments.put(attachment);
                pinJson.put("attachments", attachments);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the other POSTs here, which pass a Map, this one passes the already serialised
        // JSON string as the body.
        taskDispatcher.getHttpClientHelper().post(PIN_CREATE, pinJson.toString(), new HttpClientHelper.Callback<PinMessageInfo>() {
            @Override
            public void onSuccess(PinMessageInfo pinMessageInfo) {
                if (callback != null) {
                    callback.onSuccess(pinMessageInfo);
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
     * Convenience overload: offset 0 and saveToDb true, so results are cached.
     */
    public void getPinFromServer(int type, long start, long end, int count, final SimpleResultCallback<PinMessageBoxInfo> callback) {
        getPinFromServer(type, start, end, count, 0, true, callback);
    }

    /**
     * Query values are sent as strings; box 1 uses the inbox path, 2 the outbox path, and any
     * other value, including 0, the full list path.
     */
    public void getPinFromServer(final int type, long start, long end, int count, int offset, final boolean saveToDb, final SimpleResultCallback<PinMessageBoxInfo> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("start", "" + start);
        params.put("end", "" + end);
        params.put("limit", "" + count);
        params.put("offset", offset + "");

        String url;
        if (type == PinBoxType.INBOX.getValue()) {
            url = PIN_GET_INBOX;
        } else if (type == PinBoxType.OUTBOX.getValue()) {
            url = PIN_GET_OUTBOX;
        } else {
            url = PIN_ALL;
        }

        taskDispatcher.getHttpClientHelper().get(url, null, params, new HttpClientHelper.Callback<InternalPinMessageListInfo>() {
            @Override
            public void onSuccess(InternalPinMessageListInfo internalPinMessageListInfo) {
                // The first element's send time is taken as the newest time for this box; with
                // data whose first entry has send time 500 and second 300, the box's newest time
                // becomes 500 whatever the later entries hold. An empty or null list leaves the
                // newest times unchanged and saves nothing.
                List<PinMessageInfo> messageInfos = internalPinMessageListInfo.getData();
                if (messageInfos != null && messageInfos.size() > 0) {
                    newestPinTime = messageInfos.get(0).getSendTime();
                    setNewestTime(type, newestPinTime);
                    // savePinMessageListToDb posts to the work handler, so the callback below can
                    // run before the rows are written.
                    if (saveToDb) {
                        savePinMessageListToDb(type, messageInfos);
                    }
                }

                // The box info is built even when data is null or empty, carrying the server's
                // count, total count and offset; fromServer true marks it as fresh rather than
                // cached.
                PinMessageBoxInfo pinMessageBoxInfo = new PinMessageBoxInfo();
                pinMessageBoxInfo.setPinMessageInfos(messageInfos);

                pinMessageBoxInfo.setCount(internalPinMessageListInfo.getCount());
                pinMessageBoxInfo.setTotalCount(internalPinMessageListInfo.getTotalCount());
                pinMessageBoxInfo.setOffset(internalPinMessageListInfo.getOffset());

                pinMessageBoxInfo.setFromServer(true);

                // The flag for the fetched box is set true, so isUpdateSuccess reflects only the
                // latest response for that box.
                if (type == PinBoxType.INBOX.getValue()) {
                    setInboxPinUpdateSuccess(true);
                } else if (type == PinBoxType.OUTBOX.getValue()) {
                    setOutboxPinUpdateSuccess(true);
                } else {
                    setPinUpdateSuccess(true);
                }


                if (callback != null) {
                    callback.onSuccess(pinMessageBoxInfo);
                }

            }

            @Override
            public void onFail(RceErrorCode errorCode) {

                // A failed fetch clears this box's flag, then serves whatever the cache table
                // holds instead of reporting the error.
                if (type == PinBoxType.INBOX.getValue()) {
                    setInboxPinUpdateSuccess(false);
                } else if (type == PinBoxType.OUTBOX.getValue()) {
                    setOutboxPinUpdateSuccess(false);
                } else {
                    setPinUpdateSuccess(false);
                }

                // getPinMessagesFromDb returns a non-null list, empty when the table has no rows,
                // so the callback gets onSuccess with fromServer false; count, total and offset
                // are not set on this cached result.
                List<PinMessageInfo> cachePinList = getPinMessagesFromDb(type);
                if (callback != null) {
                    if (cachePinList != null) {
                        PinMessageBoxInfo pinMessageBoxInfo = new PinMessageBoxInfo();
                        pinMessageBoxInfo.setPinMessageInfos(cachePinList);
                        pinMessageBoxInfo.setFromServer(false);
                        callback.onSuccess(pinMessageBoxInfo);
                    } else {
                        callback.onFail(RceErrorCode.PIN_GET_LIST_FROM_DB_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Confirms several pins in one POST, with the ids sent as the "ids" entry; an empty list is
     * still sent. Success is reported as true and no local row changes.
     */
    public void pinConfirmOneKey(List<String> pinIds, final BooleanResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", pinIds);

        taskDispatcher.getHttpClientHelper().post(PIN_CONFIRM_ONE_KEY, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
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
     * Confirms one pin with a POST that has no body; the server response is ignored and the
     * callback gets true.
     */
    public void pinConfirm(String pinUid, final BooleanResultCallback callback) {
        String pinUrl = String.format(PIN_CONFIRM, pinUid);
        taskDispatcher.getHttpClientHelper().post(pinUrl, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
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
     * Deletes the pin on the server only; the cached rows stay until deletePinDataByUidFromDb or a
     * clear removes them.
     */
    public void deletePin(String pinUid, final BooleanResultCallback callback) {
        String pinUrl = String.format(PIN_DELETE, pinUid);

        taskDispatcher.getHttpClientHelper().delete(pinUrl, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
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
     * Posts the text as the "comment" entry and returns the comment the server creates; that
     * comment is not written to t_pin_comment here, so it reaches the cache through a later fetch
     * of the comment list.
     */
    public void pinComment(String pinUid, String content, final SimpleResultCallback<PinCommentInfo> callback) {

        String commentUrl = String.format(PIN_COMMENT, pinUid);
        Map<String, Object> params = new HashMap<>();
        params.put("comment", content);

        taskDispatcher.getHttpClientHelper().post(commentUrl, params, new HttpClientHelper.Callback<PinCommentInfo>() {
            @Override
            public void onSuccess(PinCommentInfo pinCommentInfo) {
                if (callback != null) {
                    callback.onSuccess(pinCommentInfo);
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
     * Reads the count field of the server's PinCountInfo and passes it, boxed as an Integer, to
     * the callback.
     */
    public void getUnconfirmedPinCount(final SimpleResultCallback<Integer> callback) {
        taskDispatcher.getHttpClientHelper().get(PIN_UNCONFIRMED_COUNT, new HttpClientHelper.Callback<PinCountInfo>() {
            @Override
            public void onSuccess(PinCountInfo pinCountInfo) {
                if (callback != null) {
                    callback.onSuccess(pinCountInfo.getCount());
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
     * Box 0, 1 and 2 pick the total, inbox and outbox unread-comment count paths; any other value
     * leaves the url as the empty string, which is then requested as is.
     */
    public void getUnreadComment(int type, final SimpleResultCallback<Integer> callback) {
        String unreadCommentUrl = "";
        if (type == PinBoxType.ALL.getValue()) {
            unreadCommentUrl = PIN_UNREAD_COMMENT_COUNT;
        } else if (type == PinBoxType.INBOX.getValue()) {
            unreadCommentUrl = PIN_INBOX_UNREAD_COMMENT_COUNT;
        } else if (type == PinBoxType.OUTBOX.getValue()) {
            unreadCommentUrl = PIN_OUTBOX_UNREAD_COMMENT_COUNT;
        }

        taskDispatcher.getHttpClientHelper().get(unreadCommentUrl, null, new HttpClientHelper.Callback<PinCountInfo>() {
            @Override
            public void onSuccess(PinCountInfo pinCountInfo) {
                if (callback != null) {
                    callback.onSuccess(pinCountInfo.getCount());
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
     * Runs on the work handler and always asks the server for the whole range, start 0 to
     * Long.MAX_VALUE; the local cache is read only when that request fails.
     */
    public void getPinCommentList(final String pinUid, final SimpleResultCallback<List<PinCommentInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                getPinCommentListFromServer(pinUid, 0, Long.MAX_VALUE, callback);
            }
        });
    }

    /**
     * Box 1 and 2 pick the inbox and outbox paths, any other value the combined one; nothing here
     * is cached.
     */
    public void getUnreadCommentPinListFromServer(int pinBoxType, final SimpleResultCallback<PinMessageInfo[]> callback) {
        String unreadCommentPinListUrl;
        if (pinBoxType == PinBoxType.INBOX.getValue()) {
            unreadCommentPinListUrl = PIN_INBOX_UNREAD_COMMENT_LIST;
        } else if (pinBoxType == PinBoxType.OUTBOX.getValue()) {
            unreadCommentPinListUrl = PIN_OUTBOX_UNREAD_COMMENT_LIST;
        } else {
            unreadCommentPinListUrl = PIN_ALL_UNREAD_COMMENT_LIST;
        }
        taskDispatcher.getHttpClientHelper().get(unreadCommentPinListUrl, new HttpClientHelper.Callback<List<PinMessageInfo>>() {
            @Override
            public void onSuccess(List<PinMessageInfo> pinMessageInfos) {
                if (callback != null) {
                    // toArray with a zero-length typed array returns a PinMessageInfo[] sized to
                    // the list.
                    callback.onSuccess(pinMessageInfos.toArray(new PinMessageInfo[0]));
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
     * Fetches the pins not yet confirmed and returns them as an array; they are not cached.
     */
    public void getUnconfirmedPinsFromServer(final SimpleResultCallback<PinMessageInfo[]> callback) {
        taskDispatcher.getHttpClientHelper().get(PIN_GET_UNCONFIRMED_LIST, new HttpClientHelper.Callback<List<PinMessageInfo>>() {
            @Override
            public void onSuccess(List<PinMessageInfo> pinMessageInfos) {
                if (callback != null) {
                    callback.onSuccess(pinMessageInfos.toArray(new PinMessageInfo[0]));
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
     * Unlike the pin list fetch, the attachments are written to t_pin_attachment synchronously
     * inside onSuccess, on whatever thread the helper delivers it, before the callback runs.
     */
    public void getPinAttachListFromServer(String pinUid, final SimpleResultCallback<PinAttachmentInfo[]> callback) {
        String attachListUrl = String.format(PIN_GET_ATTACH_LIST, pinUid);
        taskDispatcher.getHttpClientHelper().get(attachListUrl, new HttpClientHelper.Callback<List<PinAttachmentInfo>>() {
            @Override
            public void onSuccess(List<PinAttachmentInfo> pinAttachmentInfos) {
                savePinAttachmentListToDb(pinAttachmentInfos.toArray(new PinAttachmentInfo[0]));
                if (callback != null) {
                    callback.onSuccess(pinAttachmentInfos.toArray(new PinAttachmentInfo[0]));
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
     * Cache-first on the work handler: a non-empty t_pin_attachment result is returned at once,
     * otherwise the server is asked. The callback is called without a null check, so it must not
     * be null.
     */
    public void getPinAttachList(final String pinUid, final SimpleResultCallback<List<PinAttachmentInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<PinAttachmentInfo> attachmentInfos = getPinAttachListFromDb(pinUid);
                if (attachmentInfos != null && attachmentInfos.size() > 0) {
                    // This branch calls onSuccess directly from the work thread, while the server
                    // branch below goes through an inner SimpleResultCallback that overrides
                    // onSuccessOnUiThread.
                    callback.onSuccess(attachmentInfos);
                } else {
                    // On the server path, an empty result reaches the caller as an empty list and
                    // a server error is passed on through onFail.
                    getPinAttachListFromServer(pinUid, new SimpleResultCallback<PinAttachmentInfo[]>() {
                        @Override
                        public void onSuccessOnUiThread(PinAttachmentInfo[] pinAttachmentInfos) {
                            if (pinAttachmentInfos != null && pinAttachmentInfos.length > 0) {
                                // The array is copied into a fresh ArrayList so the caller gets
                                // the List type it asked for; a null or empty array becomes an
                                // empty list, never null.
                                List<PinAttachmentInfo> infoList = new ArrayList<>();
                                for (PinAttachmentInfo info : pinAttachmentInfos) {
                                    infoList.add(info);
                                }
                                callback.onSuccess(infoList);
                            } else {
                                callback.onSuccess(new ArrayList<PinAttachmentInfo>());
                            }
                        }

                        @Override
                        public void onFail(RceErrorCode errorCode) {
                            callback.onFail(errorCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the pin's cached attachments newest first by create_dt, or an empty list when there
     * are none. getColumnIndex looks up each column by name, so column order in the table does not
     * matter.
     */
    public List<PinAttachmentInfo> getPinAttachListFromDb(String pinUid) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("select uid,pin_uid,name,mime_type,size,url,create_dt " +
                "from t_pin_attachment where pin_uid = ? order by create_dt desc", new String[]{pinUid});
        List<PinAttachmentInfo> attachmentInfoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            PinAttachmentInfo attachmentInfo = new PinAttachmentInfo();
            attachmentInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            attachmentInfo.setPinUid(cursor.getString(cursor.getColumnIndex("pin_uid")));
            attachmentInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            attachmentInfo.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
            attachmentInfo.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            attachmentInfo.setAttachUrl(cursor.getString(cursor.getColumnIndex("url")));
            attachmentInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_dt")));
            attachmentInfoList.add(attachmentInfo);
        }
        cursor.close();
        return attachmentInfoList;
    }

    /**
     * Sends start and end as query strings. Success saves every comment synchronously and then
     * returns a copy of the list; failure falls back to the cache.
     */
    public void getPinCommentListFromServer(final String pinUid, long start, long end, final SimpleResultCallback<List<PinCommentInfo>> callback) {
        String getCommentUrl = String.format(PIN_GET_COMMENT, pinUid);

        Map<String, String> map = new HashMap<>();
        map.put("start", "" + start);
        map.put("end", "" + end);
        taskDispatcher.getHttpClientHelper().get(getCommentUrl, null, map, new HttpClientHelper.Callback<List<PinCommentInfo>>() {
            @Override
            public void onSuccess(List<PinCommentInfo> pinCommentInfos) {

                // Saved before the callback runs and on the same thread, so a cache read started
                // from the callback already sees these rows.
                savePinCommentListToDb(pinCommentInfos.toArray(new PinCommentInfo[0]));

                // The callback gets a new ArrayList holding the same PinCommentInfo objects, not
                // the helper's list itself.
                List<PinCommentInfo> commentInfos = new ArrayList<>();
                for (PinCommentInfo info : pinCommentInfos) {
                    commentInfos.add(info);
                }

                if (callback != null) {
                    callback.onSuccess(commentInfos);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // getPinCommentsfromDatabase returns null when the pin has no cached comments, so
                // the original error reaches onFail only in that case; one or more cached rows
                // turn the failure into onSuccess.
                List<PinCommentInfo> pinCommentInfos = getPinCommentsfromDatabase(pinUid);
                if (callback != null) {
                    if (pinCommentInfos != null) {
                        callback.onSuccess(pinCommentInfos);
                    } else {
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                }

            }
        });
    }

    /**
     * Fetches receivers, caches each one synchronously with INSERT OR REPLACE, and returns them as
     * an array; a failure is passed on with no cache fallback.
     */
    public void getPinReceiverListFromServer(String pinUid, final SimpleResultCallback<PinReceiverInfo[]> callback) {

        String receiverUrl = String.format(PIN_GET_RECEIVER_LIST, pinUid);

        taskDispatcher.getHttpClientHelper().get(receiverUrl, new HttpClientHelper.Callback<List<PinReceiverInfo>>() {
            @Override
            public void onSuccess(List<PinReceiverInfo> infoList) {
                savePinReceiverListToDb(infoList.toArray(new PinReceiverInfo[0]));
                if (callback != null) {
                    callback.onSuccess(infoList.toArray(new PinReceiverInfo[0]));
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
     * Sends a DELETE to the pin's cancel path; success reports true and local rows are left as
     * they are.
     */
    public void cancelDelayedPin(String pinUid, final BooleanResultCallback callback) {
        String url = String.format(PIN_CANCEL_DELAY, pinUid);
        taskDispatcher.getHttpClientHelper().delete(url, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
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
     * Null or empty input is a no-op; each comment then gets its own transaction, so if one
     * throws, the ones before it stay saved.
     */
    public void savePinCommentListToDb(PinCommentInfo[] pinCommentInfos) {

        if (pinCommentInfos != null && pinCommentInfos.length > 0) {
            for (PinCommentInfo pinCommentInfo : pinCommentInfos) {
                savePinCommentToDB(pinCommentInfo);
            }
        }
    }

    /**
     * INSERT OR REPLACE makes fetching the same comments again idempotent, as long as the table
     * has a unique key. A null content is stored as an empty string and a null parent as NULL. A
     * null uid, pin uid or publisher makes bindString throw.
     */
    private void savePinCommentToDB(PinCommentInfo pinCommentInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR REPLACE INTO t_pin_comment(uid, pin_uid, user_id, parent_comment_id, content, create_dt) " +
                        "VALUES (?, ?, ?, ?, ?, ?)"
        );
        stmt.bindString(1, pinCommentInfo.getUid());
        stmt.bindString(2, pinCommentInfo.getPinUid());
        stmt.bindString(3, pinCommentInfo.getPublisherUid());
        if (pinCommentInfo.getParentUid() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, pinCommentInfo.getParentUid());
        }
        stmt.bindString(5, pinCommentInfo.getContent() == null ? "" : pinCommentInfo.getContent());
        stmt.bindLong(6, pinCommentInfo.getCommentTime());
        stmt.executeInsert();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void savePinAttachmentListToDb(PinAttachmentInfo[] pinAttachmentInfos) {

        if (pinAttachmentInfos != null && pinAttachmentInfos.length > 0) {
            for (PinAttachmentInfo pinAttachmentInfo : pinAttachmentInfos) {
                savePinAttachmentToDB(pinAttachmentInfo);
            }
        }
    }

    /**
     * Every column except size and create_dt is bound with bindString, so a null uid, pin uid,
     * name, mime type or url throws instead of storing NULL.
     */
    private void savePinAttachmentToDB(PinAttachmentInfo pinAttachmentInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR REPLACE INTO t_pin_attachment(uid, pin_uid, name, mime_type, size, url, create_dt) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?)"
        );
        stmt.bindString(1, pinAttachmentInfo.getUid());
        stmt.bindString(2, pinAttachmentInfo.getPinUid());
        stmt.bindString(3, pinAttachmentInfo.getName());
        stmt.bindString(4, pinAttachmentInfo.getMimeType());
        stmt.bindLong(5, pinAttachmentInfo.getSize());
        stmt.bindString(6, pinAttachmentInfo.getAttachUrl());
        stmt.bindLong(7, pinAttachmentInfo.getCreateTime());
        stmt.executeInsert();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same pattern as the comment and attachment savers: null or empty input does nothing, and
     * each receiver is written in its own transaction.
     */
    public void savePinReceiverListToDb(PinReceiverInfo[] pinReceiverInfos) {
        if (pinReceiverInfos != null && pinReceiverInfos.length > 0) {
            for (PinReceiverInfo pinReceiverInfo : pinReceiverInfos) {
                savePinReceiverToDB(pinReceiverInfo);
            }
        }
    }

    /**
     * One row per receiver and pin; confirmed is stored as 1 for true and 0 for false, and a null
     * receiver uid or pin uid throws from bindString.
     */
    private void savePinReceiverToDB(PinReceiverInfo pinReceiverInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR REPLACE INTO t_pin_receiver(user_id, pin_uid, confirmed, confirm_dt) " +
                        "VALUES (?, ?, ?, ?)"
        );
        stmt.bindString(1, pinReceiverInfo.getReceiverUid());
        stmt.bindString(2, pinReceiverInfo.getPinUid());
        stmt.bindLong(3, pinReceiverInfo.getConfirmed() ? 1 : 0);
        stmt.bindLong(4, pinReceiverInfo.getConfirmTime());
        stmt.executeInsert();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Unlike the other cache readers, this returns null, not an empty list, when the pin has no
     * comments; getPinCommentListFromServer relies on that to choose between cached success and
     * failure. Rows come newest first by create_dt.
     */
    private List<PinCommentInfo> getPinCommentsfromDatabase(String pinId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String querySql = "SELECT * \n"
                + "FROM t_pin_comment\n"
                + "WHERE pin_uid = ?\n"
                + "ORDER BY create_dt desc";
        Cursor cursor = db.rawQuery(querySql, new String[]{pinId});
        List<PinCommentInfo> pinCommentInfoList = null;
        // moveToFirst returns false on an empty result, which skips creating the list; the
        // do-while then reads the first row before advancing.
        if (cursor.moveToFirst()) {
            pinCommentInfoList = new ArrayList<>();
            do {
                PinCommentInfo pinCommentInfo = new PinCommentInfo();
                pinCommentInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                pinCommentInfo.setPinUid(cursor.getString(cursor.getColumnIndex("pin_uid")));
                pinCommentInfo.setPublisherUid(cursor.getString(cursor.getColumnIndex("user_id")));
                pinCommentInfo.setParentUid(cursor.getString(cursor.getColumnIndex("parent_comment_id")));
                pinCommentInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
                pinCommentInfo.setCommentTime(cursor.getLong(cursor.getColumnIndex("create_dt")));
                pinCommentInfoList.add(pinCommentInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pinCommentInfoList;
    }

    /**
     * Posts the save to the work handler and returns at once; box 0 writes t_pin_message, 1
     * t_pin_inbox and any other value t_pin_outbox.
     */
    public void savePinMessageToDb(final int type, final PinMessageInfo pinMessageInfo) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                String tableName;
                if (type == PinBoxType.ALL.getValue()) {
                    tableName = "t_pin_message";
                } else if (type == PinBoxType.INBOX.getValue()) {
                    tableName = "t_pin_inbox";
                } else {
                    tableName = "t_pin_outbox";
                }

                savePinMessageToDb(tableName, pinMessageInfo);
            }
        });
    }

    /**
     * Posted to the work handler, so it runs after this call returns and in post order with other
     * work-handler tasks; each pin is saved in its own transaction by the table-name overload.
     */
    public void savePinMessageListToDb(final int type, final List<PinMessageInfo> pinMessageInfoList) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                String tableName;
                if (type == PinBoxType.ALL.getValue()) {
                    tableName = "t_pin_message";
                } else if (type == PinBoxType.INBOX.getValue()) {
                    tableName = "t_pin_inbox";
                } else {
                    tableName = "t_pin_outbox";
                }

                if (pinMessageInfoList != null && pinMessageInfoList.size() > 0) {
                    for (PinMessageInfo pinMessageInfo : pinMessageInfoList) {
                        savePinMessageToDb(tableName, pinMessageInfo);
                    }
                }
            }
        });
    }

    /**
     * Synchronous writer shared by both posted wrappers; it binds sixteen columns in the order
     * listed, so a column added to the SQL needs a matching bind at the right index. A null title
     * or content is stored as an empty string; a null uid or creator id throws.
     */
    public void savePinMessageToDb(String tableName, PinMessageInfo pinMessageInfo) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "INSERT OR REPLACE INTO " + tableName + "(uid, creator_uid, title, type, content, create_dt, " +
                "send_dt, confirm_dt, delayed, confirmed, delayed_send_dt, send_sms, un_read_comment_count, " +
                "comment_count, attachment_count, un_confirm_count) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindString(1, pinMessageInfo.getUid());
        stmt.bindString(2, pinMessageInfo.getCreatorId());
        stmt.bindString(3, pinMessageInfo.getTitle() == null ? "" : pinMessageInfo.getTitle());
        stmt.bindLong(4, pinMessageInfo.getType());
        stmt.bindString(5, pinMessageInfo.getContent() == null ? "" : pinMessageInfo.getContent());
        stmt.bindLong(6, pinMessageInfo.getCreateTime());
        stmt.bindLong(7, pinMessageInfo.getSendTime());
        stmt.bindLong(8, pinMessageInfo.getConfirmTime());
        // Booleans are stored as 1 or 0; getPinMessagesFromDb maps them back with == 1.
        stmt.bindLong(9, pinMessageInfo.getDelayed() ? 1 : 0);
        stmt.bindLong(10, pinMessageInfo.getConfirmed() ? 1 : 0);
        stmt.bindLong(11, pinMessageInfo.getDelaySendTime());
        stmt.bindLong(12, pinMessageInfo.getNeedSendSms() ? 1 : 0);
        stmt.bindLong(13, pinMessageInfo.getUnreadCommentCount());
        stmt.bindLong(14, pinMessageInfo.getCommentCount());
        stmt.bindLong(15, pinMessageInfo.getAttachmentCount());
        stmt.bindLong(16, pinMessageInfo.getUnconfirmCount());

        stmt.executeInsert();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Runs on the work handler and fetches from the server with start 0, end set to the current
     * time in milliseconds and offset 0, saving results to the cache; the cache is read only if
     * the request fails.
     */
    public void getPinMessageList(final int type, final int count, final SimpleResultCallback<PinMessageBoxInfo> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {

                getPinFromServer(type, 0, System.currentTimeMillis(), count, callback);

            }
        });
    }

    /**
     * Reads a whole box table with no ORDER BY, so rows come back in SQLite's own order rather
     * than by time; the result is empty, never null, when the table has no rows. Box 1 reads
     * inbox, 2 outbox, anything else t_pin_message.
     */
    public List<PinMessageInfo> getPinMessagesFromDb(int type) {
        String querySql = "";
        if (type == PinBoxType.INBOX.getValue()) {
            querySql = "SELECT * FROM t_pin_inbox";
        } else if (type == PinBoxType.OUTBOX.getValue()) {
            querySql = "SELECT * FROM t_pin_outbox";
        } else {
            querySql = "SELECT * FROM t_pin_message";
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(querySql, new String[]{});

        List<PinMessageInfo> pinMessageInfos = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                PinMessageInfo pinMessageInfo = new PinMessageInfo();
                // The uid column is stored through setId, while savePinMessageToDb writes it from
                // getUid.
                pinMessageInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
                pinMessageInfo.setCreatorId(cursor.getString(cursor.getColumnIndex("creator_uid")));
                pinMessageInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                pinMessageInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
                pinMessageInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
                pinMessageInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_dt")));
                pinMessageInfo.setSendTime(cursor.getLong(cursor.getColumnIndex("send_dt")));
                pinMessageInfo.setConfirmTime(cursor.getLong(cursor.getColumnIndex("confirm_dt")));
                // 1 means true and any other stored value false, matching the 1 or 0 written by
                // savePinMessageToDb.
                pinMessageInfo.setDelayed(cursor.getLong(cursor.getColumnIndex("delayed")) == 1);
                pinMessageInfo.setConfirmed(cursor.getLong(cursor.getColumnIndex("confirmed")) == 1);
                pinMessageInfo.setDelaySendTime(cursor.getLong(cursor.getColumnIndex("delayed_send_dt")));
                pinMessageInfo.setNeedSendSms(cursor.getLong(cursor.getColumnIndex("send_sms")) == 1);
                pinMessageInfo.setUnreadCommentCount(cursor.getInt(cursor.getColumnIndex("un_read_comment_count")));
                pinMessageInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("comment_count")));
                pinMessageInfo.setAttachmentCount(cursor.getInt(cursor.getColumnIndex("attachment_count")));
                pinMessageInfo.setUnconfirmCount(cursor.getInt(cursor.getColumnIndex("un_confirm_count")));

                pinMessageInfos.add(pinMessageInfo);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return pinMessageInfos;
    }

    public void setNewestInboxTime(long newestInboxTime) {
        this.newestInboxTime = newestInboxTime;
    }

    public long getNewestPinTime() {
        return newestPinTime;
    }

    public void setNewestPinTime(long newestPinTime) {
        this.newestPinTime = newestPinTime;
    }

    /**
     * Picks a different timestamp per box: sort time for ALL, send time for INBOX and create time
     * for OUTBOX. An unknown box value changes nothing.
     */
    public void setNewestTime(int pinBoxType, PinMessageInfo pinMessageInfo) {
        if (pinBoxType == PinBoxType.ALL.getValue()) {
            setNewestPinTime(pinMessageInfo.getSortTime());
        } else if (pinBoxType == PinBoxType.INBOX.getValue()) {
            setNewestInboxTime(pinMessageInfo.getSendTime());
        } else if (pinBoxType == PinBoxType.OUTBOX.getValue()) {
            setNewestOutboxTime(pinMessageInfo.getCreateTime());
        }
    }

    /**
     * Stores the given time in the box's field; unlike clearPinMessagesFromDb, an unknown box
     * value is ignored rather than treated as outbox.
     */
    public void setNewestTime(int pinBoxType, long newestPinTime) {
        if (pinBoxType == PinBoxType.ALL.getValue()) {
            setNewestPinTime(newestPinTime);
        } else if (pinBoxType == PinBoxType.INBOX.getValue()) {
            setNewestInboxTime(newestPinTime);
        } else if (pinBoxType == PinBoxType.OUTBOX.getValue()) {
            setNewestOutboxTime(newestPinTime);
        }
    }

    /**
     * Returns the flag for box 1, 2 or 0; any other value returns false.
     */
    public boolean isUpdateSuccess(int pinBoxType) {
        boolean update = false;

        if (pinBoxType == PinBoxType.INBOX.getValue()) {
            update = isInboxPinUpdateSuccess();
        } else if (pinBoxType == PinBoxType.OUTBOX.getValue()) {
            update = isOutboxPinUpdateSuccess();
        } else if (pinBoxType == PinBoxType.ALL.getValue()) {
            update = isPinUpdateSuccess();
        }
        return update;
    }

    /**
     * The list allows duplicates, so adding an observer twice makes newPinNotification post it
     * twice per message; remove takes out one occurrence at a time.
     */
    public void addNewPinNotificationObserver(NewPinNotificationObserver newPinNotificationObserver) {
        this.newPinNotificationObservers.add(newPinNotificationObserver);
    }

    public void removeNewPinNotificationObserver(NewPinNotificationObserver newPinNotificationObserver) {
        this.newPinNotificationObservers.remove(newPinNotificationObserver);
    }

    public boolean isPinUpdateSuccess() {
        return pinUpdateSuccess;
    }

    public void setPinUpdateSuccess(boolean pinUpdateSuccess) {
        this.pinUpdateSuccess = pinUpdateSuccess;
    }

    public void setInboxPinUpdateSuccess(boolean inboxPinUpdateSuccess) {
        this.inboxPinUpdateSuccess = inboxPinUpdateSuccess;
    }

    public void setOutboxPinUpdateSuccess(boolean outboxPinUpdateSuccess) {
        this.outboxPinUpdateSuccess = outboxPinUpdateSuccess;
    }

    public boolean isInboxPinUpdateSuccess() {
        return inboxPinUpdateSuccess;
    }

    public boolean isOutboxPinUpdateSuccess() {
        return outboxPinUpdateSuccess;
    }

    public void setNewestOutboxTime(long newestOutboxTime) {
        this.newestOutboxTime = newestOutboxTime;
    }

    /**
     * Numeric pin direction codes, 0 for outgoing and 1 for incoming, exposed through getValue.
     */
    public enum PinMessageType {
        OUTGOING(0), INCOMING(1);

        int value;

        PinMessageType(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Methods take the box as a plain int and compare it with getValue, so callers pass ALL as 0,
     * INBOX as 1 or OUTBOX as 2. Other values are handled differently by method: the table and
     * path choosers treat them as outbox or all, getUnreadComment requests an empty path, and
     * setNewestTime and isUpdateSuccess ignore them.
     */
    public enum PinBoxType {
        ALL(0), INBOX(1), OUTBOX(2);

        private int value;

        PinBoxType(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

}
