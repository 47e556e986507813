/*
 * Builds the notice text for a group join-verification message from its LastReceiverInfo. The
 * requester's and receiver's display names and the group name fill one string resource. bindView
 * and the conversation summary both call getContentSummary, so the chat row and the list show the
 * same text.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.model.LastReceiverInfo;

import io.rong.imkit.model.ProviderTag;

/**
 * 描述:
 * <p>
 *     自定义消息 发起加群验证的通知消息内容展示
 */
@ProviderTag(
        messageContent = GroupJoinVerifyNotifyMessage.class,
        showProgress = false,
        showSummaryWithName = false,
        showPortrait = false,
        centerInHorizontal = true)
public class GroupJoinVerifyNotifyMessageProvider extends AbsGroupNotifyMessageProvider<GroupJoinVerifyNotifyMessage> {

    @Override
    public void bindView(View view, GroupJoinVerifyNotifyMessage content) {
        // The holder is the one the base class newView stored in the tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        Spannable spannable = getContentSummary(view.getContext(), content);
        holder.contentTextView.setText(spannable);
    }

    @Override
    public Spannable getContentSummary(Context context, GroupJoinVerifyNotifyMessage content) {
        LastReceiverInfo lastReceiverInfo = content.getLastReceiverInfo();
        // Display names are looked up per group, so without info or a group id the result is an
        // empty text rather than a partial one.
        if (lastReceiverInfo == null || TextUtils.isEmpty(lastReceiverInfo.getGroupId())) {
            return new SpannableString("");
        }
        // Each name is resolved by GroupTask from group id, user id and the name carried in the
        // message. The format arguments are requester, receiver and group name, in that order.
        String notifyStr = context.getString(R.string.rce_group_invite_notify,
                GroupTask.getInstance().getDisplayName(
                        lastReceiverInfo.getGroupId(),
                        lastReceiverInfo.getRequesterId(),
                        lastReceiverInfo.getRequesterName()),
                GroupTask.getInstance().getDisplayName(
                        lastReceiverInfo.getGroupId(),
                        lastReceiverInfo.getReceiverId(),
                        lastReceiverInfo.getReceiverName()),
                lastReceiverInfo.getGroupName());
        return new SpannableString(notifyStr);
    }
}
