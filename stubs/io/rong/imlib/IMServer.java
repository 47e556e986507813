/* Stand-in for the IM SDK: its server side (in-process replacement written from this tree's callers). */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The server side of the IM SDK stand-in: what the IM server does, in memory and in process.
 * It keeps every user's conversations and messages, routes what a user sends to its receivers
 * (re-decoded from the bytes the content encodes to) and hands a message to the connected
 * client's receive listener when its receiver is the connected user; a message for a user who
 * is not connected waits until that user connects.
 * <p>
 * The replacement servers use it as an IM server is used: {@link #registerToken} when they issue
 * a token at login, {@link #setGroupMembers} to say who a group message goes to,
 * {@link #deliver} to send a user a message (group notices, friend requests, pins, moments),
 * and {@link #getMessages} to read what a user holds.
 */
public final class IMServer {

    /** One conversation of one user. */
    static final class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        final Map<String, TypingStatus> typing = new LinkedHashMap<>();
        boolean top;
        Conversation.ConversationNotificationStatus status = Conversation.ConversationNotificationStatus.NOTIFY;
        String draft;
        boolean listed;
        long touched;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        Message find(String uId) {
            for (Message message : messages) {
                if (uId != null && uId.equals(message.getUId())) {
                    return message;
                }
            }
            return null;
        }
    }

    /** All a user holds: conversations and settings. */
    static final class Store {
        final Map<String, Conv> conversations = new LinkedHashMap<>();
        boolean pushReceive = true;
        String quietStart;
        int quietSpanMinutes;

        Conv get(Conversation.ConversationType type, String targetId) {
            return conversations.get(type.name() + "/" + targetId);
        }

        Conv open(Conversation.ConversationType type, String targetId) {
            Conv conv = get(type, targetId);
            if (conv == null) {
                conv = new Conv(type, targetId);
                conversations.put(type.name() + "/" + targetId, conv);
            }
            return conv;
        }
    }

    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Map<String, Set<String>> GROUPS = new HashMap<>();
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<String, List<Message>> WAITING = new HashMap<>();
    private static int lastMessageId;
    private static RongIMClient client;

    private IMServer() {
    }

    /** A token issued at login now stands for this user. */
    public static synchronized void registerToken(String token, String userId) {
        TOKENS.put(token, userId);
    }

    /** The user a token stands for, or null. */
    public static synchronized String getUserId(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** Who receives the messages sent to a group. */
    public static synchronized void setGroupMembers(String groupId, Collection<String> memberIds) {
        GROUPS.put(groupId, new LinkedHashSet<>(memberIds));
    }

    /**
     * Delivers a message to one user, as sent by another: it is stored in the receiver's
     * conversation (type, targetId as the receiver sees it: the sender for a private chat, the
     * group for a group) and handed to the receive listener if the receiver is connected.
     * The content goes through its own encode() and (byte[]) constructor on the way.
     *
     * @return the receiver's copy
     */
    public static Message deliver(String senderUserId, String receiverUserId, Conversation.ConversationType type,
                                  String targetId, MessageContent content) {
        String objectName = MessageCodec.objectNameOf(content);
        return receive(receiverUserId, type, targetId, senderUserId, objectName, content.encode(),
                System.currentTimeMillis(), UUID.randomUUID().toString());
    }

    /** A user's messages in one conversation, oldest first. */
    public static synchronized List<Message> getMessages(String userId, Conversation.ConversationType type, String targetId) {
        Conv conv = store(userId).get(type, targetId);
        List<Message> copies = new ArrayList<>();
        for (Message message : conv == null ? new ArrayList<Message>() : conv.messages) {
            copies.add(message.copy());
        }
        return copies;
    }

    /** Forgets all users, tokens, groups and messages. */
    public static synchronized void reset() {
        TOKENS.clear();
        GROUPS.clear();
        STORES.clear();
        WAITING.clear();
    }

    // ---- used by the client ----

    /** The client that receives the connected user's messages. */
    static synchronized void attach(RongIMClient receiver) {
        client = receiver;
    }

    /** The messages that came for a user while not connected, in the order they came; they wait no longer. */
    static synchronized List<Message> takeWaiting(String userId) {
        List<Message> waiting = WAITING.remove(userId);
        return waiting == null ? new ArrayList<Message>() : waiting;
    }

    static synchronized Store store(String userId) {
        Store store = STORES.get(userId);
        if (store == null) {
            store = new Store();
            STORES.put(userId, store);
        }
        return store;
    }

    /** Stores a message in a user's conversation under a new id and lists the conversation. */
    static synchronized Message insert(String userId, Message message) {
        Conv conv = store(userId).open(message.getConversationType(), message.getTargetId());
        message.setMessageId(++lastMessageId);
        conv.messages.add(message);
        conv.listed = true;
        conv.touched = System.currentTimeMillis();
        return message;
    }

    /**
     * Routes a message the connected user sent: every receiver gets a copy decoded from its
     * bytes. A private chat goes to its target, a group message to the group's members.
     */
    static void route(Message sent) {
        List<String> receivers = new ArrayList<>();
        Conversation.ConversationType type = sent.getConversationType();
        String sender = sent.getSenderUserId();
        synchronized (IMServer.class) {
            if (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.CHATROOM) {
                Set<String> members = GROUPS.get(sent.getTargetId());
                if (members != null) {
                    receivers.addAll(members);
                }
                receivers.remove(sender);
            } else {
                receivers.add(sent.getTargetId());
            }
        }
        byte[] data = sent.getContent().encode();
        for (String receiver : receivers) {
            if (receiver.equals(sender)) {
                // A note to oneself is already in the conversation: only the listener hears it.
                RongIMClient connected = connectedClient(sender);
                if (connected != null) {
                    Message copy = sent.copy();
                    copy.setContent(MessageCodec.decode(sent.getObjectName(), data));
                    connected.onServerMessage(copy, 0);
                }
                continue;
            }
            boolean byTarget = type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.CHATROOM;
            receive(receiver, type, byTarget ? sent.getTargetId() : sender, sender, sent.getObjectName(), data,
                    sent.getSentTime(), sent.getUId());
        }
    }

    /** A user typing to another: the receiver's conversation shows it until their next message. */
    static void typing(String userId, Conversation.ConversationType type, String targetId, String typingContentType) {
        if (type != Conversation.ConversationType.PRIVATE) {
            return;
        }
        Collection<TypingStatus> now;
        synchronized (IMServer.class) {
            Conv conv = store(targetId).open(type, userId);
            conv.typing.put(userId, new TypingStatus(typingContentType));
            now = new ArrayList<>(conv.typing.values());
        }
        RongIMClient connected = connectedClient(targetId);
        if (connected != null) {
            connected.onServerTyping(type, userId, now);
        }
    }

    /**
     * Marks the user's received messages of a conversation read and tells their senders.
     *
     * @return whether any message was unread
     */
    static synchronized boolean markRead(String userId, Conversation.ConversationType type, String targetId) {
        Conv conv = store(userId).get(type, targetId);
        boolean any = false;
        if (conv == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (Message message : conv.messages) {
            if (message.getMessageDirection() != Message.MessageDirection.RECEIVE || message.getReceivedStatus().isRead()) {
                continue;
            }
            message.getReceivedStatus().setRead();
            any = true;
            String sender = message.getSenderUserId();
            Conv senderConv = sender == null ? null
                    : store(sender).get(type, type == Conversation.ConversationType.PRIVATE ? userId : targetId);
            Message original = senderConv == null ? null : senderConv.find(message.getUId());
            if (original != null) {
                if (original.getReadReceiptInfo() == null) {
                    original.setReadReceiptInfo(new ReadReceiptInfo());
                }
                original.getReadReceiptInfo().getRespondUserIdList().put(userId, now);
                if (type == Conversation.ConversationType.PRIVATE) {
                    original.setSentStatus(Message.SentStatus.READ);
                }
            }
        }
        return any;
    }

    private static Message receive(String receiverUserId, Conversation.ConversationType type, String targetId,
                                   String senderUserId, String objectName, byte[] data, long sentTime, String uId) {
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setSentTime(sentTime);
        message.setReceivedTime(System.currentTimeMillis());
        message.setObjectName(objectName);
        message.setUId(uId);
        message.setContent(MessageCodec.decode(objectName, data));
        Collection<TypingStatus> typing = null;
        synchronized (IMServer.class) {
            Conv conv = store(receiverUserId).open(type, targetId);
            Message recalled = message.getContent() instanceof RecallNotificationMessage
                    ? conv.find(((RecallNotificationMessage) message.getContent()).getOriginalMessageUId()) : null;
            if (recalled != null) {
                // A recall replaces the message it takes back.
                recalled.setContent(message.getContent());
                recalled.setObjectName(objectName);
                message.setMessageId(recalled.getMessageId());
            } else if (MessageCodec.isPersisted(objectName)) {
                insert(receiverUserId, message);
                message = message.copy();
            }
            if (conv.typing.remove(senderUserId) != null) {
                typing = new ArrayList<>(conv.typing.values());
            }
        }
        RongIMClient connected = connectedClient(receiverUserId);
        if (connected != null) {
            if (typing != null) {
                connected.onServerTyping(type, targetId, typing);
            }
            connected.onServerMessage(message, 0);
        } else {
            synchronized (IMServer.class) {
                List<Message> waiting = WAITING.get(receiverUserId);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    WAITING.put(receiverUserId, waiting);
                }
                waiting.add(message);
            }
        }
        return message;
    }

    private static synchronized RongIMClient connectedClient(String userId) {
        return client != null && userId != null && userId.equals(client.getCurrentUserId())
                && client.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                ? client : null;
    }
}
