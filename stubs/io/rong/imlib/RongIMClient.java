/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The IM client: connects the user a token stands for and works on that user's conversations,
 * which the server side ({@link IMServer}) keeps in memory. Callbacks and listeners are called
 * on the main thread (at once when the call comes from it).
 */
public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        PARAMETER_ERROR(1, "parameter error"),
        NOT_CONNECTED(2, "not connected"),
        RC_CONN_USER_OR_PASSWD_ERROR(3, "token incorrect"),
        RC_CONN_USER_BLOCKED(4, "user blocked"),
        RC_CONN_OVERFREQUENCY(5, "connecting too often"),
        RC_PUSHSETTING_CONFIG_NOT_OPEN(6, "push setting not open"),
        RC_MEDIA_EXCEPTION(8, "media file unavailable");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT, CONN_USER_BLOCKED
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** @param left how many messages of the same batch follow; true = handled */
        boolean onReceived(Message message, int left);
    }

    /** Told after a conversation's stored state changed (null type: possibly any); the kit uses it. */
    public interface OnConversationChangedListener {
        void onChanged(Conversation.ConversationType type, String targetId);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class GetNotificationQuietHoursCallback {
        public abstract void onSuccess(String startTime, int spanMinutes);

        public abstract void onError(ErrorCode errorCode);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;
    private static TypingStatusListener typingListener;
    private static OnConversationChangedListener changedListener;

    private Context context;
    private volatile String currentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private final List<Message> cancelledDownloads = Collections.synchronizedList(new ArrayList<Message>());

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * The appKey argument is ignored here, while the real client uses it to tie the session to an
     * application registered with the IM service.
     */
    public static void init(Context context, String appKey) {
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.initReceiver();
    }

    /** Attaches this client to the server as the receiver of the connected user's messages. */
    private void initReceiver() {
        IMServer.attach(this);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageCodec.register(type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingListener = listener;
    }

    public static void setOnConversationChangedListener(OnConversationChangedListener listener) {
        changedListener = listener;
    }

    private static void changed(final Conversation.ConversationType type, final String targetId) {
        onMain(new Runnable() {
            public void run() {
                if (changedListener != null) {
                    changedListener.onChanged(type, targetId);
                }
            }
        });
    }

    // ---- connection ----

    /** Connects the user the token was issued for. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        // The token is resolved in process, with no network round, and when connect is called on
        // the main thread the callback has already run by the time it returns. The real client
        // sends the token to the IM server and reports the outcome asynchronously.
        final String userId = IMServer.getUserId(token);
        INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        if (userId == null) {
            INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            onMain(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
        } else {
            INSTANCE.currentUserId = userId;
            INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            onMain(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(userId);
                    }
                }
            });
            // What came while the user was not connected follows, oldest first.
            List<Message> waiting = IMServer.takeWaiting(userId);
            for (int i = 0; i < waiting.size(); i++) {
                INSTANCE.onServerMessage(waiting.get(i), waiting.size() - 1 - i);
            }
        }
        return INSTANCE;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** Disconnects; messages sent meanwhile wait in the server for the next connect. */
    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void logout() {
        disconnect();
        currentUserId = null;
    }

    /** Self-signed HTTPS certificates: the in-process server has no connection to secure. */
    public void enableHttpsSelfCertificate(boolean enable) {
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        onMain(new Runnable() {
            public void run() {
                if (statusListener != null) {
                    statusListener.onChanged(newStatus);
                }
            }
        });
    }

    void onServerMessage(final Message message, final int left) {
        onMain(new Runnable() {
            public void run() {
                if (receiveListener != null) {
                    receiveListener.onReceived(message, left);
                }
            }
        });
        changed(message.getConversationType(), message.getTargetId());
    }

    void onServerTyping(final Conversation.ConversationType type, final String targetId, final Collection<TypingStatus> typing) {
        onMain(new Runnable() {
            public void run() {
                if (typingListener != null) {
                    typingListener.onTypingStatusChanged(type, targetId, typing);
                }
            }
        });
    }

    // ---- sending ----

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored here, so no push notification text or payload goes
        // with the message, while the real client passes them on for receivers who are offline.
        send(message, callback);
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // As in sendMessage, pushContent and pushData are ignored here.
        send(message, callback);
    }

    /**
     * Sends a message with a file. There is no media server: the file is published under its
     * own uri (the remote uri is the local one), which every receiver in the process can read.
     */
    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        MessageContent content = message.getContent();
        Uri local = content instanceof ImageMessage ? ((ImageMessage) content).getLocalUri()
                : content instanceof MediaMessageContent ? ((MediaMessageContent) content).getLocalPath() : null;
        if (content instanceof ImageMessage && ((ImageMessage) content).getRemoteUri() == null) {
            ((ImageMessage) content).setRemoteUri(local);
        } else if (content instanceof MediaMessageContent && ((MediaMessageContent) content).getMediaUrl() == null) {
            ((MediaMessageContent) content).setMediaUrl(local);
        }
        send(message, callback);
    }

    private void send(final Message message, final IRongCallback.ISendMessageCallback callback) {
        final String sender = currentUserId;
        message.setSenderUserId(sender);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        message.setObjectName(MessageCodec.objectNameOf(message.getContent()));
        message.setUId(UUID.randomUUID().toString());
        if (sender == null || message.getContent() == null || message.getTargetId() == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            onMain(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onError(message, sender == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
                    }
                }
            });
            return;
        }
        message.setSentStatus(Message.SentStatus.SENDING);
        final Message stored = MessageCodec.isPersisted(message.getObjectName()) ? IMServer.insert(sender, message) : message;
        changed(message.getConversationType(), message.getTargetId());
        onMain(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onAttached(stored);
                }
                if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    stored.setSentStatus(Message.SentStatus.FAILED);
                    if (callback != null) {
                        callback.onError(stored, ErrorCode.NOT_CONNECTED);
                    }
                    changed(stored.getConversationType(), stored.getTargetId());
                    return;
                }
                // Progress is reported once, at 100, because no file is uploaded. The real client
                // reports upload progress in steps as the file goes to its media server.
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(stored, 100);
                }
                stored.setSentStatus(Message.SentStatus.SENT);
                IMServer.route(stored);
                if (callback != null) {
                    callback.onSuccess(stored);
                }
                changed(stored.getConversationType(), stored.getTargetId());
            }
        });
    }

    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        if (currentUserId != null) {
            IMServer.typing(currentUserId, type, targetId, typingContentType);
        }
    }

    /** Stores a message as received from senderUserId, without any server round. */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setReceivedStatus(receivedStatus);
        message.setSentTime(System.currentTimeMillis());
        message.setReceivedTime(message.getSentTime());
        insert(message, callback);
    }

    /** Stores a message as sent by the connected user, without any server round. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(sentStatus);
        message.setSentTime(sentTime);
        insert(message, callback);
    }

    private void insert(Message message, ResultCallback<Message> callback) {
        message.setObjectName(MessageCodec.objectNameOf(message.getContent()));
        message.setUId(UUID.randomUUID().toString());
        if (currentUserId == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        succeed(callback, IMServer.insert(currentUserId, message).copy());
        changed(message.getConversationType(), message.getTargetId());
    }

    // ---- media ----

    /**
     * Fetches a message's file (a file or http(s) uri) into the cache folder and sets it as
     * the local file of the content.
     */
    public void downloadMediaMessage(final Message message, final IRongCallback.IDownloadMediaMessageCallback callback) {
        cancelledDownloads.remove(message);
        new Thread(new Runnable() {
            public void run() {
                final MessageContent content = message.getContent();
                Uri remote = content instanceof ImageMessage ? ((ImageMessage) content).getRemoteUri()
                        : content instanceof MediaMessageContent ? ((MediaMessageContent) content).getMediaUrl() : null;
                File target = null;
                try {
                    if (remote == null || context == null) {
                        throw new java.io.IOException("no media");
                    }
                    File folder = new File(context.getCacheDir(), "media");
                    folder.mkdirs();
                    target = new File(folder, message.getMessageId() + "_" + new File(remote.getPath()).getName());
                    InputStream in = "file".equals(remote.getScheme()) ? new java.io.FileInputStream(remote.getPath())
                            : new URL(remote.toString()).openStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            if (cancelledDownloads.contains(message)) {
                                break;
                            }
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                } catch (final Exception e) {
                    onMain(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onError(message, ErrorCode.RC_MEDIA_EXCEPTION);
                            }
                        }
                    });
                    return;
                }
                final Uri local = Uri.fromFile(target);
                final File downloaded = target;
                onMain(new Runnable() {
                    public void run() {
                        if (cancelledDownloads.remove(message)) {
                            downloaded.delete();
                            if (callback != null) {
                                callback.onCanceled(message);
                            }
                            return;
                        }
                        if (content instanceof ImageMessage) {
                            ((ImageMessage) content).setLocalUri(local);
                        } else {
                            ((MediaMessageContent) content).setLocalPath(local);
                        }
                        if (callback != null) {
                            // Progress is reported only once here, at 100, after the copy has
                            // finished, while the real client reports download progress as the
                            // bytes arrive.
                            callback.onProgress(message, 100);
                            callback.onSuccess(message);
                        }
                    }
                });
            }
        }).start();
    }

    public void cancelDownloadMediaMessage(Message message, OperationCallback callback) {
        cancelledDownloads.add(message);
        succeed(callback);
    }

    // ---- messages ----

    /** Up to count messages older than oldestMessageId (-1: the newest), newest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        return history(type, targetId, null, oldestMessageId, count);
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        succeed(callback, history(type, targetId, null, oldestMessageId, count));
    }

    /** As above, only messages of one type (object name). */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName,
                                   int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        succeed(callback, history(type, targetId, Collections.singletonList(objectName), oldestMessageId, count));
    }

    /**
     * Up to count messages of the given types sent before (FRONT) or after (BEHIND) sentTime;
     * FRONT lists them newest first, BEHIND oldest first.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, List<String> objectNames,
                                   long sentTime, int count, RongCommonDefine.GetMessageDirection direction,
                                   ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        List<Message> all = messages(type, targetId);
        boolean front = direction == RongCommonDefine.GetMessageDirection.FRONT;
        if (front) {
            Collections.reverse(all);
        }
        for (Message message : all) {
            boolean side = front ? message.getSentTime() < sentTime : message.getSentTime() > sentTime;
            if (side && objectNames.contains(message.getObjectName()) && result.size() < count) {
                result.add(message);
            }
        }
        succeed(callback, result);
    }

    private List<Message> history(Conversation.ConversationType type, String targetId, List<String> objectNames,
                                  int oldestMessageId, int count) {
        List<Message> all = messages(type, targetId);
        Collections.reverse(all);
        List<Message> result = new ArrayList<>();
        for (Message message : all) {
            if ((oldestMessageId < 0 || message.getMessageId() < oldestMessageId)
                    && (objectNames == null || objectNames.contains(message.getObjectName())) && result.size() < count) {
                result.add(message);
            }
        }
        return result;
    }

    /** The connected user's messages of a conversation, oldest first (copies). */
    private List<Message> messages(Conversation.ConversationType type, String targetId) {
        return currentUserId == null ? new ArrayList<Message>() : IMServer.getMessages(currentUserId, type, targetId);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean deleted = false;
        synchronized (IMServer.class) {
            for (IMServer.Conv conv : store().conversations.values()) {
                for (java.util.Iterator<Message> it = conv.messages.iterator(); it.hasNext(); ) {
                    int id = it.next().getMessageId();
                    for (int wanted : messageIds) {
                        if (id == wanted) {
                            it.remove();
                            deleted = true;
                            break;
                        }
                    }
                }
            }
        }
        succeed(callback, deleted);
        changed(null, null);
    }

    /** Deletes all messages of a conversation; the conversation stays listed. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean cleared;
        synchronized (IMServer.class) {
            IMServer.Conv conv = store().get(type, targetId);
            cleared = conv != null;
            if (conv != null) {
                conv.messages.clear();
            }
        }
        succeed(callback, cleared);
        changed(type, targetId);
    }

    /** Deletes the messages of a conversation sent up to recordTime. */
    public void cleanRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                           OperationCallback callback) {
        synchronized (IMServer.class) {
            IMServer.Conv conv = store().get(type, targetId);
            for (java.util.Iterator<Message> it = conv == null ? null : conv.messages.iterator(); it != null && it.hasNext(); ) {
                if (it.next().getSentTime() <= recordTime) {
                    it.remove();
                }
            }
        }
        succeed(callback);
        changed(type, targetId);
    }

    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count,
                               long beginTime, ResultCallback<List<Message>> callback) {
        List<Message> all = messages(type, targetId);
        Collections.reverse(all);
        List<Message> result = new ArrayList<>();
        for (Message message : all) {
            if ((beginTime <= 0 || message.getSentTime() < beginTime) && matches(message, keyword)
                    && (count <= 0 || result.size() < count)) {
                result.add(message);
            }
        }
        succeed(callback, result);
    }

    private static boolean matches(Message message, String keyword) {
        if (message.getContent() == null || keyword == null || keyword.isEmpty()) {
            return false;
        }
        String lower = keyword.toLowerCase(Locale.ROOT);
        for (String word : message.getContent().getSearchableWord()) {
            if (word != null && word.toLowerCase(Locale.ROOT).contains(lower)) {
                return true;
            }
        }
        return false;
    }

    // ---- conversations ----

    /** Listed conversations of the given types (all types if none), top ones first, newest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        succeed(callback, conversations(types));
    }

    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        return conversations(types);
    }

    private List<Conversation> conversations(Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        synchronized (IMServer.class) {
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (IMServer.Conv conv : store().conversations.values()) {
                if (conv.listed && (wanted.isEmpty() || wanted.contains(conv.type))) {
                    result.add(snapshot(conv));
                }
            }
        }
        Collections.sort(result, new Comparator<Conversation>() {
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return result;
    }

    private Conversation snapshot(IMServer.Conv conv) {
        Conversation conversation = Conversation.obtain(conv.type, conv.targetId);
        conversation.setTop(conv.top);
        conversation.setNotificationStatus(conv.status);
        conversation.setDraft(conv.draft);
        int unread = 0;
        int mentioned = 0;
        for (Message message : conv.messages) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.getReceivedStatus().isRead()
                    && MessageCodec.isCounted(message.getObjectName())) {
                unread++;
                if (message.getContent().getMentionedInfo() != null
                        && message.getContent().getMentionedInfo().mentions(currentUserId)) {
                    mentioned++;
                }
            }
        }
        conversation.setUnreadMessageCount(unread);
        conversation.setMentionedCount(mentioned);
        conversation.setLatestMessage(conv.messages.isEmpty() ? null : conv.messages.get(conv.messages.size() - 1).copy());
        return conversation;
    }

    /** Takes a conversation off the list (its messages stay); a new message brings it back. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (IMServer.class) {
            IMServer.Conv conv = store().get(type, targetId);
            removed = conv != null && conv.listed;
            if (conv != null) {
                conv.listed = false;
                conv.top = false;
            }
        }
        succeed(callback, removed);
        if (removed) {
            changed(type, targetId);
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
                                     ResultCallback<Boolean> callback) {
        boolean change;
        synchronized (IMServer.class) {
            IMServer.Conv conv = store().open(type, targetId);
            change = conv.top != top || !conv.listed;
            conv.top = top;
            conv.listed = true;
        }
        succeed(callback, true);
        if (change) {
            changed(type, targetId);
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        boolean change;
        synchronized (IMServer.class) {
            IMServer.Conv conv = store().open(type, targetId);
            change = conv.status != status;
            conv.status = status;
        }
        succeed(callback, status);
        if (change) {
            changed(type, targetId);
        }
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String draft,
                                     ResultCallback<Boolean> callback) {
        boolean change;
        synchronized (IMServer.class) {
            IMServer.Conv conv = store().open(type, targetId);
            change = !TextUtils.equals(conv.draft, draft);
            conv.draft = draft;
        }
        succeed(callback, true);
        if (change) {
            changed(type, targetId);
        }
    }

    /** Marks a conversation's messages read (their senders learn who read them). */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean change = currentUserId != null && IMServer.markRead(currentUserId, type, targetId);
        succeed(callback, true);
        if (change) {
            changed(type, targetId);
        }
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        int unread;
        synchronized (IMServer.class) {
            IMServer.Conv conv = store().get(type, targetId);
            unread = conv == null ? 0 : snapshot(conv).getUnreadMessageCount();
        }
        succeed(callback, unread);
    }

    /** Unread messages of listed conversations of the types (all if none). */
    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        int total = 0;
        for (Conversation conversation : conversations(types)) {
            total += conversation.getUnreadMessageCount();
        }
        succeed(callback, total);
    }

    /**
     * Conversations of the given types holding messages of the given object names whose words
     * contain the keyword, with the number of such messages.
     */
    public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        List<SearchConversationResult> result = new ArrayList<>();
        List<String> names = Arrays.asList(objectNames);
        synchronized (IMServer.class) {
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (IMServer.Conv conv : store().conversations.values()) {
                if (!wanted.contains(conv.type)) {
                    continue;
                }
                int matched = 0;
                Message lastMatch = null;
                for (Message message : conv.messages) {
                    if (names.contains(message.getObjectName()) && matches(message, keyword)) {
                        matched++;
                        lastMatch = message;
                    }
                }
                if (matched > 0) {
                    // A found conversation carries its last matching message as its latest one.
                    Conversation conversation = snapshot(conv);
                    conversation.setLatestMessage(lastMatch.copy());
                    result.add(new SearchConversationResult(conversation, matched));
                }
            }
        }
        succeed(callback, result);
    }

    // ---- settings ----

    public void setPushReceiveStatus(boolean receive, OperationCallback callback) {
        synchronized (IMServer.class) {
            store().pushReceive = receive;
        }
        succeed(callback);
    }

    public void getPushReceiveStatus(ResultCallback<Boolean> callback) {
        boolean receive;
        synchronized (IMServer.class) {
            receive = store().pushReceive;
        }
        succeed(callback, receive);
    }

    /** Quiet hours: from startTime ("HH:mm:ss") for spanMinutes. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        synchronized (IMServer.class) {
            store().quietStart = startTime;
            store().quietSpanMinutes = spanMinutes;
        }
        succeed(callback);
    }

    public void getNotificationQuietHours(final GetNotificationQuietHoursCallback callback) {
        final String start;
        final int span;
        synchronized (IMServer.class) {
            start = store().quietStart;
            span = store().quietSpanMinutes;
        }
        onMain(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onSuccess(start, span);
                }
            }
        });
    }

    // ---- helpers ----

    /** The connected user's store (an empty one when nobody is connected); call under the lock. */
    private IMServer.Store store() {
        return currentUserId == null ? new IMServer.Store() : IMServer.store(currentUserId);
    }

    static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            onMain(new Runnable() {
                public void run() {
                    callback.onSuccess(value);
                }
            });
        }
    }

    private static void succeed(final OperationCallback callback) {
        if (callback != null) {
            onMain(new Runnable() {
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    private static void fail(final Object callback, final ErrorCode code) {
        onMain(new Runnable() {
            public void run() {
                if (callback instanceof ResultCallback) {
                    ((ResultCallback<?>) callback).onError(code);
                } else if (callback instanceof ConnectCallback) {
                    ((ConnectCallback) callback).onError(code);
                }
            }
        });
    }
}
