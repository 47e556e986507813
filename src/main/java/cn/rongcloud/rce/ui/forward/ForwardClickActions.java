/*
 * Implements the multi-select forward action of a conversation screen. A click takes the checked
 * messages from the ConversationFragment, checks and rewrites them, and opens ForwardActivity for
 * a result in multi-message mode. A message that fails allowForward stops the scan and shows
 * CannotForwardMessageDialog instead. Group notices become text messages and recall notices are
 * dropped before the list goes out as a parcelable extra.
 */
package cn.rongcloud.rce.ui.forward;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.ui.widget.CannotForwardMessageDialog;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class ForwardClickActions implements IClickActions {  //转发
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rce_selector_multi_forward);
    }

    @Override
    public void onClick(Fragment fragment) {
        List<Message> selectedMessages = ((ConversationFragment) fragment).getCheckedMessages();
        boolean allAllowed = true;
        int selectSize = selectedMessages.size();
        // Walks backwards so that removing index i leaves the indices still to visit unchanged.
        for (int i = selectSize - 1; i >= 0; i--) {
            // Stops at the first message that can't be forwarded; messages at lower indices stay
            // unconverted, but only the dialog is shown in that case.
            if (!allowForward(selectedMessages.get(i))) {
                allAllowed = false;
                break;
            }

            if (selectedMessages.get(i).getContent() instanceof GroupNoticeMessage) {
                //群公告转为文本消息转发
                TextMessage textMessage = TextMessage.obtain(((GroupNoticeMessage) selectedMessages.get(i).getContent()).getContent());
                // The new Message keeps the original target id and conversation type but carries
                // only the notice text.
                selectedMessages.set(i, Message.obtain(selectedMessages.get(i).getTargetId(), selectedMessages.get(i).getConversationType(), textMessage));
            }
            // Example: checking a text, a recall notice and a picture sends only the text and the
            // picture; if every checked message is a recall notice, the list ends empty and
            // nothing opens.
            if (selectedMessages.get(i).getContent() instanceof RecallNotificationMessage) {
                selectedMessages.remove(i);
            }
        }

        // An empty list opens neither the activity nor the dialog.
        if (selectedMessages.size() > 0) {
            if (allAllowed) {
                Intent intent = new Intent(fragment.getActivity(), ForwardActivity.class);
                intent.putParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST, (ArrayList<? extends Parcelable>) selectedMessages);
                // false marks this as the path for several messages.
                intent.putExtra(ForwardConst.SINGLE_FORWARD, false);
                fragment.getActivity().startActivityForResult(intent, 53);
            } else {
                new CannotForwardMessageDialog(fragment.getActivity()).show();
            }
        }
    }

    /**
     * Voice messages, and messages whose send failed or was cancelled, can't be forwarded; a null
     * message or one with null content counts as allowed.
     */
    private boolean allowForward(Message message) {
        if (message != null) {
            MessageContent message_content = message.getContent();
            if (message_content != null) {
                if ((message_content instanceof VoiceMessage))
                    return false;
                if (message.getSentStatus() == Message.SentStatus.FAILED || message.getSentStatus() == Message.SentStatus.CANCELED) {
                    return false;
                }
            }
        }
        return true;
    }
}
