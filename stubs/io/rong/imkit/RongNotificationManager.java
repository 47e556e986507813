/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit;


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

/**
 * Tells the user of a received message with a notification (through the app's push receiver),
 * unless its conversation is open, muted, or it is quiet time.
 */
public class RongNotificationManager {
    private static final RongNotificationManager INSTANCE = new RongNotificationManager();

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
        PushNotificationMessage push = new PushNotificationMessage();
        push.setConversationType(RongPushClient.ConversationType.setValue(message.getConversationType().getValue()));
        push.setTargetId(message.getTargetId());
        push.setSenderId(message.getSenderUserId());
        push.setObjectName(message.getObjectName());
        push.setPushTitle(titleOf(message));
        push.setPushContent(text);
        push.setReceivedTime(message.getReceivedTime());
        RongPushClient.sendNotification(context, push);
    }

    private static String titleOf(Message message) {
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
            return group == null ? message.getTargetId() : group.getName();
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        return user == null ? message.getSenderUserId() : user.getName();
    }
}
