/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;

/**
 * The app's push receiver (declared in its manifest for the actions
 * {@link RongPushClient#ACTION_MESSAGE_ARRIVED} and {@link RongPushClient#ACTION_MESSAGE_CLICKED}).
 * A push it does not handle (false) is shown as a notification; a click it does not handle opens
 * the conversation.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = intent.getParcelableExtra(RongPushClient.EXTRA_MESSAGE);
        String type = intent.getStringExtra(RongPushClient.EXTRA_PUSH_TYPE);
        PushType pushType = type == null ? PushType.RONG : PushType.valueOf(type);
        if (RongPushClient.ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            if (!onNotificationMessageArrived(context, pushType, message)) {
                RongPushClient.showNotification(context, message);
            }
        } else if (RongPushClient.ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            if (!onNotificationMessageClicked(context, pushType, message)) {
                RongPushClient.openConversation(context, message);
            }
        } else if (RongPushClient.ACTION_THIRD_PARTY_PUSH_STATE.equals(intent.getAction())) {
            onThirdPartyPushState(pushType, intent.getStringExtra(RongPushClient.EXTRA_ACTION),
                    intent.getLongExtra(RongPushClient.EXTRA_RESULT_CODE, 0));
        }
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    /** A vendor push service reports how registering went (0 = fine). */
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}
