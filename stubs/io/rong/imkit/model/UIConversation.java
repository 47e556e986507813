/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.model;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

/**
 * A conversation as a row of the conversation list: the stored conversation plus what the row
 * shows (title, portrait, summary line) and an extra the app may attach.
 */
public class UIConversation {
    private Conversation conversation;
    private String extra;
    private String senderName;

    private UIConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    /** Takes the newer state of the same conversation. */
    public void update(Conversation newer) {
        conversation = newer;
        senderName = null;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public boolean isTop() {
        return conversation.isTop();
    }

    public void setTop(boolean top) {
        conversation.setTop(top);
    }

    public Conversation.ConversationNotificationStatus getNotificationStatus() {
        return conversation.getNotificationStatus();
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public int getMentionedCount() {
        return conversation.getMentionedCount();
    }

    /** Rows here stand for one conversation each, never for a gathered type. */
    public boolean getConversationGatherState() {
        // The IM kit's own UIConversation returns true here for list rows that gather a whole
        // conversation type, so code that branches on gathered rows never takes that branch
        // against this stub.
        return false;
    }

    public String getConversationSenderId() {
        return conversation.getSenderUserId();
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** A group member's nickname changed: the summary shows it if they sent the latest message. */
    public void updateConversation(GroupUserInfo groupUserInfo) {
        if (groupUserInfo.getUserId().equals(getConversationSenderId())) {
            senderName = groupUserInfo.getNickname();
        }
    }

    /** The title: from the conversation provider, else the user, group or service name. */
    public String getUIConversationTitle() {
        IContainerItemProvider.ConversationProvider provider = RongContext.getInstance()
                .getConversationTemplate(getConversationType().getName());
        String title = provider == null ? null : provider.getTitle(getConversationTargetId());
        if (title == null) {
            title = nameOf(getConversationType(), getConversationTargetId());
        }
        return title == null ? getConversationTargetId() : title;
    }

    public Uri getIconUrl() {
        IContainerItemProvider.ConversationProvider provider = RongContext.getInstance()
                .getConversationTemplate(getConversationType().getName());
        if (provider != null && provider.getPortraitUri(getConversationTargetId()) != null) {
            return provider.getPortraitUri(getConversationTargetId());
        }
        RongUserInfoManager info = RongUserInfoManager.getInstance();
        switch (getConversationType()) {
            case GROUP:
                Group group = info.getGroupInfo(getConversationTargetId());
                return group == null ? null : group.getPortraitUri();
            case PUBLIC_SERVICE:
            case APP_PUBLIC_SERVICE:
                PublicServiceProfile profile = info.getPublicServiceProfile(
                        Conversation.PublicServiceType.of(getConversationType()), getConversationTargetId());
                return profile == null ? null : profile.getPortraitUri();
            default:
                UserInfo user = info.getUserInfo(getConversationTargetId());
                return user == null ? null : user.getPortraitUri();
        }
    }

    /**
     * The summary line: "[@you]" when mentioned, the sender's name in a group, then the latest
     * message's summary from its provider (or the draft).
     */
    public Spannable getConversationContent(Context context) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (getMentionedCount() > 0) {
            text.append(context.getString(R.string.rc_message_content_mentioned));
        }
        MessageContent content = getMessageContent();
        if (content == null) {
            if (conversation.getDraft() != null) {
                text.append(conversation.getDraft());
            }
            return text;
        }
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        ProviderTag tag = RongContext.getInstance().getMessageProviderTag(content.getClass());
        if (provider == null) {
            return text.append(context.getString(R.string.rc_message_unknown));
        }
        if (getConversationType() == Conversation.ConversationType.GROUP && tag.showSummaryWithName()
                && getConversationSenderId() != null) {
            text.append(senderName()).append(": ");
        }
        @SuppressWarnings("unchecked")
        Spannable summary = provider.getContentSummary(context, content);
        if (summary == null) {
            Message message = Message.obtain(getConversationTargetId(), getConversationType(), content);
            message.setSenderUserId(getConversationSenderId());
            summary = provider.getSummary(UIMessage.obtain(message));
        }
        return summary == null ? text : text.append(summary);
    }

    private String senderName() {
        if (senderName != null) {
            return senderName;
        }
        GroupUserInfo member = RongUserInfoManager.getInstance().getGroupUserInfo(getConversationTargetId(), getConversationSenderId());
        if (member != null && member.getNickname() != null) {
            return member.getNickname();
        }
        String name = nameOf(Conversation.ConversationType.PRIVATE, getConversationSenderId());
        return name == null ? getConversationSenderId() : name;
    }

    private static String nameOf(Conversation.ConversationType type, String id) {
        RongUserInfoManager info = RongUserInfoManager.getInstance();
        switch (type) {
            case GROUP:
                Group group = info.getGroupInfo(id);
                return group == null ? null : group.getName();
            case PUBLIC_SERVICE:
            case APP_PUBLIC_SERVICE:
                PublicServiceProfile profile = info.getPublicServiceProfile(Conversation.PublicServiceType.of(type), id);
                return profile == null ? null : profile.getName();
            default:
                UserInfo user = info.getUserInfo(id);
                return user == null ? null : user.getName();
        }
    }
}
