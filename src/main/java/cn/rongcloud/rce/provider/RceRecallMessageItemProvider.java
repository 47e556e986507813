/*
 * Binds the row for a recall notice. The base provider fills in its usual text, and in a group
 * chat the operator's name from GroupTask then replaces it when someone else recalled the message.
 */
package cn.rongcloud.rce.provider;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.RecallMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.message.RecallNotificationMessage;

/**
 * "... recalled a message": in a group, a colleague is named as the group shows them (alias or
 * group nickname).
 */
public class RceRecallMessageItemProvider extends RecallMessageItemProvider {

    @Override
    public void bindView(View view, int position, RecallNotificationMessage content, UIMessage message) {
        // The base binding runs first, so the row keeps its default text whenever the override
        // below finds no name.
        super.bindView(view, position, content, message);
        String operatorId = content.getOperatorId();
        // Your own recalls, non-group chats and a null operator id all skip the lookup.
        if (message.getConversationType() == Conversation.ConversationType.GROUP && operatorId != null
                && !operatorId.equals(RongIM.getInstance().getCurrentUserId())) {
            String name = GroupTask.getInstance().getDisplayName(message.getTargetId(), operatorId, null);
            // A null from GroupTask leaves the default text.
            if (name != null) {
                ((TextView) view.findViewById(R.id.rc_msg)).setText(view.getContext().getString(R.string.rc_recalled_a_message, name));
            }
        }
    }
}
