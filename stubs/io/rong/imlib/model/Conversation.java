/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib.model;

import java.util.Locale;

/** A snapshot of one conversation of the connected user, as the conversation list shows it. */
public class Conversation {

    public enum ConversationType {
        NONE(0), PRIVATE(1), GROUP(2), CHATROOM(3), SYSTEM(4), APP_PUBLIC_SERVICE(5), PUBLIC_SERVICE(6);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Lower-case name, as in the kit's uris ("private", "group", ...). */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }

        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return PRIVATE;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    /** The two kinds of public service accounts, named as their conversation types. */
    public enum PublicServiceType {
        APP_PUBLIC_SERVICE, PUBLIC_SERVICE;

        public static PublicServiceType of(ConversationType type) {
            return type == ConversationType.PUBLIC_SERVICE ? PUBLIC_SERVICE : APP_PUBLIC_SERVICE;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private boolean top;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;
    private int unreadMessageCount;
    private int mentionedCount;
    private String draft;
    private Message latest;

    public Conversation() {
    }

    public static Conversation obtain(ConversationType type, String targetId) {
        Conversation conversation = new Conversation();
        conversation.conversationType = type;
        conversation.targetId = targetId;
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** The IM server keeps no names: the app finds the title of the target itself (null here). */
    public String getConversationTitle() {
        return null;
    }

    /** As the title: no portrait is kept by the IM server (null here). */
    public String getPortraitUrl() {
        return null;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getMentionedCount() {
        return mentionedCount;
    }

    public void setMentionedCount(int mentionedCount) {
        this.mentionedCount = mentionedCount;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /** Sets the latest message, from which the getters below read. */
    public void setLatestMessage(Message latest) {
        this.latest = latest;
    }

    public MessageContent getLatestMessage() {
        return latest == null ? null : latest.getContent();
    }

    public String getSenderUserId() {
        return latest == null ? null : latest.getSenderUserId();
    }

    public String getSenderUserName() {
        UserInfo user = latest == null || latest.getContent() == null ? null : latest.getContent().getUserInfo();
        return user == null ? null : user.getName();
    }

    public long getSentTime() {
        return latest == null ? 0 : latest.getSentTime();
    }

    public long getReceivedTime() {
        return latest == null ? 0 : latest.getReceivedTime();
    }
}
