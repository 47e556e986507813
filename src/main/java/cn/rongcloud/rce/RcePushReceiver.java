/*
 * Handles push notifications. Messages with the AppCan push tag and non-empty push data are
 * rebroadcast inside the app's own package. When the global setting hides content, other messages
 * are resent with a placeholder text. Anything left bumps the stored badge count. A click brings
 * the AppCan browser activity forward, and a failed Huawei push state is posted as a sticky event.
 */
package cn.rongcloud.rce;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.lib.SettingTask;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.NotificationConfig;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.ui.utils.TextUtils;

import io.rong.eventbus.EventBus;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RcePushReceiver extends PushMessageReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.appcan.deliver.push.intent.MESSAGE_ARRIVED";
    public static final String INTENT_KEY_PUSH_DATA = "pushData";

    public static final String PUSH_MESSAGE_TAG = "AC:PushNtf";

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        RceLog.i("rcedev", "RcePushReceiver onNotificationMessageArrived: " + pushNotificationMessage.getObjectName());
        // Both checks must pass; a tagged message with empty push data falls through to the normal
        // path below.
        if (PUSH_MESSAGE_TAG.equals(pushNotificationMessage.getObjectName()) && !TextUtils.isEmpty(pushNotificationMessage.getPushData())) {
            Intent it = new Intent();
            it.setAction(ACTION_MESSAGE_ARRIVED);
            // Restricting the broadcast to this package keeps other apps from receiving the push
            // data.
            it.setPackage(context.getPackageName());
            it.putExtra(INTENT_KEY_PUSH_DATA, pushNotificationMessage.getPushData());
            context.sendBroadcast(it);
            return true;
        }
        NotificationConfig config = SettingTask.getInstance().getGlobalNotifyConfig();
        // Boolean.TRUE.equals treats a null setting as not hidden.
        if (Boolean.TRUE.equals(config.getIsContentHidden())) {
            String placeholder = config.getNotificationPlaceholder();
            // An empty configured placeholder falls back to the app's string resource.
            if (TextUtils.isEmpty(placeholder)) {
                placeholder = context.getString(R.string.ac_hidden_push_notification_placeholder);
            }
            // Skipped when the content already equals the placeholder, so a message that was
            // already rewritten is not sent again and takes the normal path.
            if (!TextUtils.isEmpty(placeholder) && !placeholder.equals(pushNotificationMessage.getPushContent())) {
                pushNotificationMessage.setPushContent(placeholder);
                RongPushClient.sendNotification(context, pushNotificationMessage);
                return true;
            }
        }
        // Reached only when the message was neither rebroadcast nor rewritten; those two paths
        // return true without counting.
        BadgeHandler.getInstance().updatePushMessageCount();
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        RceLog.i("rcedev", "RcePushReceiver onNotificationMessageClicked: " + pushNotificationMessage.getObjectName());
        backToAppCanActivity(context);
        return true;
    }

    protected void backToAppCanActivity(Context context) {
        try {
            Intent intent = new Intent();
            // The activity is named by a class-name string, so if no such activity exists the
            // failure is only printed.
            intent.setComponent(new ComponentName(context, "org.sytavik.wbpalmstar.engine.EBrowserActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        super.onThirdPartyPushState(pushType, action, resultCode);
        // Only Huawei push states with a nonzero result code are reported. The sticky post lets a
        // subscriber that registers later still receive the event.
        if (pushType.equals(PushType.HUAWEI)){
            if (resultCode!=0){
                Event.ResolveHWPushEvent event =new Event.ResolveHWPushEvent();
                event.setErrorCode(resultCode);
                EventBus.getDefault().postSticky(event);
            }
        }
    }
}
