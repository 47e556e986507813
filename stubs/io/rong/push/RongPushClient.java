/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import java.util.Locale;

/**
 * Pushes within the device: a push goes as a broadcast to the app's push receiver, which shows
 * it as a notification unless it handles it; the notification's click comes back the same way.
 */
public class RongPushClient {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_THIRD_PARTY_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PUSH_TYPE = "pushType";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    private static final String CHANNEL = "rc_notification";
    private static PushConfig pushConfig;
    private static int notificationId;

    /** Conversation types as a push names them (same values as the IM client's). */
    public enum ConversationType {
        NONE(0), PRIVATE(1), GROUP(2), CHATROOM(3), SYSTEM(4), APP_PUBLIC_SERVICE(5), PUBLIC_SERVICE(6);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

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

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    /** Hands a push to the app's push receiver. */
    public static void sendNotification(Context context, PushNotificationMessage message) {
        if (message.getReceivedTime() == 0) {
            message.setReceivedTime(System.currentTimeMillis());
        }
        if (message.getPushId() == null) {
            message.setPushId(java.util.UUID.randomUUID().toString());
        }
        context.sendBroadcast(intent(context, ACTION_MESSAGE_ARRIVED, message));
    }

    /** A notification was opened (statistics of the push server; only logged here). */
    public static void recordNotificationEvent(String pushId) {
        Log.d("RongPushClient", "notification opened: " + pushId);
    }

    /** Shows a push the receiver left alone; tapping it goes back to the receiver. */
    public static void showNotification(Context context, PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ++notificationId;
        PendingIntent click = PendingIntent.getBroadcast(context, id, intent(context, ACTION_MESSAGE_CLICKED, message),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        String title = message.getPushTitle() != null ? message.getPushTitle() : message.getTargetUserName();
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message.getPushContent())
                .setWhen(message.getReceivedTime())
                .setAutoCancel(true)
                .setContentIntent(click);
        manager.notify(id, builder.build());
    }

    /**
     * Opens the conversation a push is about (rong://<package>/conversation/<type>?targetId=...),
     * with the push id in the extra "options" ({"rc":{"id":...}}).
     */
    public static void openConversation(Context context, PushNotificationMessage message) {
        ConversationType type = message.getConversationType() == null ? ConversationType.PRIVATE : message.getConversationType();
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(type.getName()).appendQueryParameter("targetId", message.getTargetId())
                .appendQueryParameter("isFromPush", "true").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("options", "{\"rc\":{\"id\":" + org.json.JSONObject.quote(message.getPushId()) + "}}");
        context.startActivity(intent);
    }

    private static Intent intent(Context context, String action, PushNotificationMessage message) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_PUSH_TYPE, PushType.RONG.name());
        return intent;
    }
}
