/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit;


import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.model.ConversationKey;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the user of a received message with a notification (through the app's push receiver),
 * unless its conversation is open, muted, or it is quiet time. It is titled with the sender's name
 * (the group's in a group); a name the app's info provider has yet to fetch holds the
 * notification until the provider's answer is in (Event.InfoChangeEvent).
 */
public class RongNotificationManager {
    private static final RongNotificationManager INSTANCE = new RongNotificationManager();
    private final List<Message> waiting = new ArrayList<>();

    public static RongNotificationManager getInstance() {
        return INSTANCE;
    }

    public void onReceiveMessageFromApp(Message message) {
        RongContext context = RongContext.getInstance();
        if (message.getContent() == null || context.isConversationOpen(message.getConversationType(), message.getTargetId())
                || MessageNotificationManager.getInstance().isInQuietTime()
                || context.getConversationNotifyStatusFromCache(ConversationKey.obtain(message.getTargetId(), message.getConversationType()))
                == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
            return;
        }
        IContainerItemProvider.MessageProvider provider = context.getMessageTemplate(message.getContent().getClass());
        String text = provider == null ? null : provider.getPushContent(context, UIMessage.obtain(message));
        if (text == null) {
            return;
        }
        String title = titleOf(message);
        if (title == null) {
            synchronized (waiting) {
                if (waiting.isEmpty()) {
                    EventBus.getDefault().register(this);
                }
                waiting.add(message);
            }
            return;
        }
        PushNotificationMessage push = new PushNotificationMessage();
        push.setConversationType(RongPushClient.ConversationType.setValue(message.getConversationType().getValue()));
        push.setTargetId(message.getTargetId());
        push.setSenderId(message.getSenderUserId());
        push.setObjectName(message.getObjectName());
        push.setPushTitle(title);
        push.setPushContent(text);
        push.setReceivedTime(message.getReceivedTime());
        RongPushClient.sendNotification(context, push);
    }

    /** The name of the group or sender, asked of the app's providers; null while they fetch it. */
    private static String titleOf(Message message) {
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
            return group == null ? null : group.getName();
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        return user == null ? null : user.getName();
    }

    /** New info is in: the notifications that waited for it go out. */
    public void onEventMainThread(Event.InfoChangeEvent event) {
        List<Message> ready = new ArrayList<>();
        synchronized (waiting) {
            for (Message message : new ArrayList<>(waiting)) {
                if (titleOf(message) != null) {
                    waiting.remove(message);
                    ready.add(message);
                }
            }
            if (waiting.isEmpty()) {
                EventBus.getDefault().unregister(this);
            }
        }
        for (Message message : ready) {
            onReceiveMessageFromApp(message);
        }
    }
}
