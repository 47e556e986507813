/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.download.ImageDownloader;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kit's context (the application's): the providers that draw messages and conversations,
 * the click listeners, the open conversation screens and the event bus.
 */
public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private static ImageDownloader imageDownloader;
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider> conversationTemplates = new HashMap<>();
    private final List<ConversationInfo> currentConversations = new CopyOnWriteArrayList<>();
    private RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private RongIM.ConversationClickListener conversationClickListener;
    private RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
    private final List<Conversation.ConversationType> readReceiptTypes = new ArrayList<>();
    private boolean newComingMessageIcon;
    private boolean unreadMessageIcon;

    private RongContext(Context base) {
        super(base);
    }

    /** Binds the kit to the application (again, when it is a new one). */
    static void init(Context context) {
        if (instance == null || instance.getBaseContext() != context.getApplicationContext()) {
            instance = new RongContext(context.getApplicationContext());
            io.rong.imageloader.core.ImageLoader.getInstance().reset();
        }
    }

    public static RongContext getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /** The downloader the image loader fetches with (an app's own, e.g. adding headers). */
    public static void setImageLoaderDownloader(ImageDownloader downloader) {
        imageDownloader = downloader;
        io.rong.imageloader.core.ImageLoader.getInstance().reset();
    }

    public static ImageDownloader getImageLoaderDownloader() {
        return imageDownloader;
    }

    // ---- providers ----

    /** Registers a message provider for the content type of its ProviderTag (replacing any). */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        messageTemplates.put(tag.messageContent(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return messageTemplates.get(type);
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        IContainerItemProvider.MessageProvider provider = messageTemplates.get(type);
        return provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ConversationProviderTag");
        }
        conversationTemplates.put(tag.conversationType(), provider);
    }

    public IContainerItemProvider.ConversationProvider getConversationTemplate(String conversationType) {
        return conversationTemplates.get(conversationType);
    }

    // ---- listeners ----

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    void setConversationClickListener(RongIM.ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    // ---- conversation state ----

    /** Whether a conversation notifies, as the connected user's store has it. */
    public Conversation.ConversationNotificationStatus getConversationNotifyStatusFromCache(ConversationKey key) {
        for (Conversation conversation : RongIMClient.getInstance().getConversationList(key.getType())) {
            if (conversation.getTargetId().equals(key.getTargetId())) {
                return conversation.getNotificationStatus();
            }
        }
        return Conversation.ConversationNotificationStatus.NOTIFY;
    }

    /** The conversations whose screens are open now. */
    public List<ConversationInfo> getCurrentConversationList() {
        return currentConversations;
    }

    public void registerConversationInfo(ConversationInfo info) {
        currentConversations.add(info);
    }

    public void unregisterConversationInfo(ConversationInfo info) {
        currentConversations.remove(info);
    }

    public boolean isConversationOpen(Conversation.ConversationType type, String targetId) {
        for (ConversationInfo info : currentConversations) {
            if (info.getConversationType() == type && info.getTargetId().equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    public List<Conversation.ConversationType> getReadReceiptConversationTypeList() {
        return readReceiptTypes;
    }

    public boolean isNewComingMessageIconEnabled() {
        return newComingMessageIcon;
    }

    void setNewComingMessageIcon(boolean enable) {
        newComingMessageIcon = enable;
    }

    public boolean isUnreadMessageIconEnabled() {
        return unreadMessageIcon;
    }

    void setUnreadMessageIcon(boolean enable) {
        unreadMessageIcon = enable;
    }

    /** The sound of new-message notifications: none is configured, so null (the system default). */
    public Uri getNotificationSound() {
        return null;
    }
}
