/*
 * Shows a group announcement in a chat bubble: two fixed heading strings followed by the body, in
 * an auto-link text view. The conversation summary is the body cut to 100 characters and passed
 * through AndroidEmoji.ensure. A body over 500 characters is set through a runnable posted with a
 * 50 ms delay when the view has a handler. holder.pending records the latest runnable, so a
 * recycled view applies only the text from its most recent bind.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * GroupNoticeMessage provider
 */
@ProviderTag(messageContent = GroupNoticeMessage.class, showReadState = true)
public class GroupNoticeMessageItemProvider extends IContainerItemProvider.MessageProvider<GroupNoticeMessage> {
    private static final String TAG = "GroupNoticeMessageItemProvider";

    private static class ViewHolder {
        AutoLinkTextView message;
        /**
         * The deferred text setter from the latest bind of this view, or null when the text was
         * set directly.
         */
        Runnable pending;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_group_notice_message, null);

        ViewHolder holder = new ViewHolder();
        holder.message = (AutoLinkTextView) view.findViewById(R.id.rce_notice_text);

        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int i, GroupNoticeMessage message, UIMessage uiMessage) {

    }

    @Override
    public Spannable getContentSummary(Context context, GroupNoticeMessage textMessage) {
        // A null message gives a null summary, as does a message whose content is null.
        if (textMessage == null) {
            return null;
        }

        String content = textMessage.getContent();

        if (content != null) {
            // The summary keeps at most the first 100 characters. For example, a 250-character
            // notice is cut to its first 100.
            if (content.length() > 100) {
                content = content.substring(0, 100);
            }

            return new SpannableString(AndroidEmoji.ensure(content));
        }

        return null;
    }

    @Override
    public void bindView(View v, int position, GroupNoticeMessage content, UIMessage message) {

        final ViewHolder holder = (ViewHolder) v.getTag();

        Message.MessageDirection type = message.getMessageDirection();

        if (type == Message.MessageDirection.SEND) {
            holder.message.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_right);
        } else {
            holder.message.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_left);

        }

        final AutoLinkTextView textView = holder.message;
        // Clearing this cancels, in effect, any runnable posted by an earlier bind of this
        // recycled view, because that runnable checks its identity before acting.
        holder.pending = null;

        if(content.getContent() != null) {
            // Only the body length counts toward the 500 limit. The heading strings are not
            // included.
            int count = content.getContent().length();

            final String text = v.getResources().getString(R.string.rce_group_notice) + "\n" +
                    v.getResources().getString(R.string.rce_group_notice_all) + content.getContent();

            // getHandler returns null when the view is not attached to a window, and in that case
            // the text is set directly.
            Handler handler = v.getHandler();

            // Long notices are set after a short delay
            if (handler == null || count <= 500) {
                textView.setText(text);
            } else {
                holder.pending = new Runnable() {
                    @Override
                    public void run() {
                        // For example, bind 1 posts r1 and bind 2 then sets pending to null or to
                        // r2. When r1 runs, it finds it is no longer pending and leaves the text
                        // alone.
                        if (holder.pending == this) {
                            holder.pending = null;
                            textView.setText(text);
                        }
                    }
                };
                // Posts with a 50 ms delay on the view's handler.
                v.getHandler().postDelayed(holder.pending, 50);
            }
        }
    }


    @Override
    public Spannable getContentSummary(GroupNoticeMessage textMessage) {
        // The one-argument summary is unused and returns null. The context-taking overload above
        // builds the text.
        return null;
    }
}
