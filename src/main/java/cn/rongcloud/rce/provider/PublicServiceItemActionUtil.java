/*
 * Handles clicks and long clicks on rich-content items that arrive in public service
 * conversations. A click looks up the public service asynchronously and then opens the item's URL
 * in RceWebViewActivity, with the service name attached. A long click shows a two-option dialog
 * that either forwards the item as a new RichContentMessage or deletes the whole message.
 */
package cn.rongcloud.rce.provider;

import android.content.Intent;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.ui.forward.ForwardActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;
import cn.rongcloud.rce.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;

public class PublicServiceItemActionUtil {

    /**
     * Acts only on APP_PUBLIC_SERVICE and PUBLIC_SERVICE conversations; for other conversation
     * types the click does nothing. The activity starts only from the success callback on the UI
     * thread, so it never opens if the lookup fails.
     */
    public static void startPublicServiceMessageItemView(final View v, final Message message, final RichContentItem content) {
        boolean isAppPublicServiceMessage = message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)||
                message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE);
        if (isAppPublicServiceMessage) {
            String targetId = message.getTargetId();
            PublicServiceTask.getInstance().getPublicServiceInfo(targetId, new SimpleResultCallback<PublicServiceInfo>() {
                @Override
                public void onSuccessOnUiThread(PublicServiceInfo result) {
                    String url = content.getUrl();
                    Intent intent = new Intent(v.getContext(), RceWebViewActivity.class);
                    intent.setPackage(v.getContext().getPackageName());
                    intent.putExtra(Const.URL, url);
                    intent.putExtra(Const.PUBLIC_SERVICE_NAME, result.getName());
                    v.getContext().startActivity(intent);
                }
            });
        }

    }

    public static void onPublicServiceMessageItemLongClick(final View v, final Message message, final RichContentItem content) {

        // The order of this array fixes the meaning of which: 0 is forward and 1 is delete.
        String[] items = new String[2];
        items[0] = v.getContext().getResources().getString(R.string.rce_forward_message);
        items[1] = v.getContext().getResources().getString(io.rong.imkit.R.string.rc_dialog_item_message_delete);

        OptionsPopupDialog.newInstance(v.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                if (which == 0) {
                    // A new message is built from this item's title, digest, image URL and URL, so
                    // only the pressed item is forwarded, not the whole rich message.
                    RichContentMessage richContentMessage = RichContentMessage.obtain(content.getTitle(),
                            content.getDigest(),
                            content.getImageUrl(),
                            content.getUrl());
                    // The forwarded message reuses the source message's target id and conversation
                    // type.
                    Message forwardMessage=Message.obtain(message.getTargetId(),message.getConversationType(),richContentMessage);
                    Intent intent = new Intent(v.getContext(), ForwardActivity.class);
                    intent.putExtra(ForwardConst.SINGLE_FORWARD, true);
                    intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
                    v.getContext().startActivity(intent);
                } else if (which == 1) {
                    // Deletes the message by its id, with a null callback, so the result is not
                    // reported.
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                }

            }

        }).show();
    }
}
