/*
 * Renders ACLinkMessage items in a conversation, in one of two layouts. A message with both a type
 * name and content is shown as a card with an optional title, the content and the type name. Any
 * other message is shown as a plain text bubble with clickable links. Clicking a link goes first
 * to any conversation listener registered with RongContext; if no listener handles it, http links
 * open an in-app web view. The conversation summary and the push text both use the message
 * content, or a default string when the content is empty. Clicking an item is passed on to
 * LinkTask, and long clicks are only logged.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.LinkTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.ACLinkMessage;
import cn.rongcloud.rce.ui.utils.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Des: 定制化消息模板 、点击事件， 解析 AC 消息 LinkMessage。
 */
@ProviderTag(messageContent = ACLinkMessage.class, showReadState = true)
public class LinkMessageProvider extends IContainerItemProvider.MessageProvider<ACLinkMessage> {
    private static final String TAG = "LinkMessageProvider";

    /**
     * The card fields are read from message.getContent() cast to ACLinkMessage, not from the
     * content parameter. The plain-text fallback then receives the content parameter.
     */
    @Override
    public void bindView(View v, int position, final ACLinkMessage content, final UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The same bubble background goes on both layouts, so either one stays on the correct side
        // after the view is reused.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.layoutCustomMessageDisplay.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            holder.normalTextMessageDisplay.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.layoutCustomMessageDisplay.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            holder.normalTextMessageDisplay.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }

        boolean isCustomMessageDisplay = false;
        ACLinkMessage customMessage = (ACLinkMessage) message.getContent();

        // The card is used only when the type name and the content are both non-empty. A missing
        // title just hides the title row.
        if (!TextUtils.isEmpty(customMessage.getTypeName()) && !TextUtils.isEmpty(customMessage.getContent())) {
            isCustomMessageDisplay = true;
            String messageTitle = customMessage.getTitle();
            String messageContent = customMessage.getContent();
            String messageTypeContent = customMessage.getTypeName();
            if (TextUtils.isEmpty(messageTitle)) {
                holder.messageTitle.setVisibility(View.GONE);
            } else {
                holder.messageTitle.setVisibility(View.VISIBLE);
                holder.messageTitle.setText(messageTitle);
            }

            holder.messageContent.setText(messageContent);
            holder.messageTypeContent.setText(messageTypeContent);
        }

        // Each branch shows one layout and hides the other, because a reused view may still have
        // the other layout visible.
        if (isCustomMessageDisplay) {
            holder.normalTextMessageDisplay.setVisibility(View.GONE);
            holder.layoutCustomMessageDisplay.setVisibility(View.VISIBLE);
        } else {
            holder.normalTextMessageDisplay.setVisibility(View.VISIBLE);
            holder.layoutCustomMessageDisplay.setVisibility(View.GONE);
            defaultTextMessageBindView(v, position, content, message);
        }
    }

    /**
     * Sets the bubble text and a link-click handler on the AutoLinkTextView taken from the view's
     * holder.
     */
    private void defaultTextMessageBindView(View v, int position, final ACLinkMessage content, final UIMessage message) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        final AutoLinkTextView textView = holder.normalTextMessageDisplay;
        // Clearing the pending task first means a delayed task posted for an earlier binding of
        // this reused view no longer matches. That task then does nothing and cannot overwrite the
        // new text.
        holder.pendingTextTask = null;
        if (content.getContent() != null) {
            int strLength = content.getContent().length();
            // Long text is set after a delay only when the view has a Handler, which it has while
            // attached. For example, 600 characters on an attached view is set 50 ms later, while
            // 500 characters, or any length on a detached view, is set at once.
            if (v.getHandler() != null && strLength > 500) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // The task sets the text only if it is still the holder's current task; a
                        // later bind replaces or clears that reference.
                        if (holder.pendingTextTask == this) {
                            textView.setText(content.getContent());
                        }
                    }
                };
                holder.pendingTextTask = task;
                v.getHandler().postDelayed(task, 50);
            } else {
                textView.setText(content.getContent());
            }
        }

        // A new movement method is installed on each bind, so the listener captures this view and
        // this message.
        textView.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                boolean isDealed = false;

                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                RongIM.ConversationClickListener clickListener = RongContext.getInstance().getConversationClickListener();
                // The behavior listener takes priority; the click listener is asked only when no
                // behavior listener is registered, and it also receives the message.
                if (listener != null) {
                    isDealed = listener.onMessageLinkClick(v.getContext(), link);
                } else if (clickListener != null) {
                    isDealed = clickListener.onMessageLinkClick(v.getContext(), link, message.getMessage());
                }

                // A registered listener that returns true stops handling here. When it returns
                // false, http links still open below.
                if (listener != null || clickListener != null) {
                    if (isDealed) {
                        return isDealed;
                    }
                }

                // The link is lowercased only for the prefix test, so an uppercase "HTTP" link
                // still matches, while the original link is put in the intent. The intent is
                // limited to this app's package.
                String lowerCaseLink = link.toLowerCase();
                if (lowerCaseLink.startsWith("http") || lowerCaseLink.startsWith("https")) {
                    Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                    intent.setPackage(v.getContext().getPackageName());
                    intent.putExtra("url", link);
                    v.getContext().startActivity(intent);
                    return true;
                }
                return isDealed;
            }
        }));
        // Called after the movement method is set.
        textView.stripUnderlines();
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        ViewHolder holder = new ViewHolder();
        // The layout is inflated without a parent. The holder is stored as the tag, which bindView
        // and defaultTextMessageBindView read back.
        View result = LayoutInflater.from(context).inflate(R.layout.acimex_item_custom_content_text_message, null);
        holder.normalTextMessageDisplay = (AutoLinkTextView) result.findViewById(R.id.tv_text_message_display);
        holder.layoutCustomMessageDisplay = result.findViewById(R.id.layout_custom_text_message_display);
        holder.messageTitle = (TextView) result.findViewById(R.id.message_title);
        holder.messageContent = (TextView) result.findViewById(R.id.message_content);
        holder.messageTypeContent = (TextView) result.findViewById(R.id.message_type_content);
        result.setTag(holder);
        return result;
    }

    @Override
    public Spannable getContentSummary(Context context, ACLinkMessage data) {
        String content = getDisplayContent(context, data);
        return new SpannableString(content);
    }

    @Override
    public void onItemClick(View view, int position, ACLinkMessage content, UIMessage message) {
        LinkTask.getInstance().onItemClick(view, position, content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, ACLinkMessage content, UIMessage message) {
        String content1 = "LongClick is not supported for LinkMessage";
        RceLog.d(TAG, content1);
    }

    /**
     * The overload without a context returns null; the summary text comes from the overload that
     * takes a context.
     */
    @Override
    public Spannable getContentSummary(ACLinkMessage data) {
        return null;
    }

    @Override
    public String getPushContent(Context context, UIMessage message) {
        return getDisplayContent(context, (ACLinkMessage) message.getContent());
    }

    /**
     * Uses the message content when the message is non-null and its content is non-empty;
     * otherwise uses the default link summary string.
     */
    private String getDisplayContent(Context context, ACLinkMessage message) {
        String content = context.getString(R.string.rce_accomponentimex_default_link_msg_summary);
        if (message != null && !TextUtils.isEmpty(message.getContent())) {
            content = message.getContent();
        }
        return content;
    }

    public static class ViewHolder {
        public AutoLinkTextView normalTextMessageDisplay;
        public View layoutCustomMessageDisplay;
        public TextView messageTitle;
        public TextView messageContent;
        public TextView messageTypeContent;
        /**
         * Holds the most recently posted delayed text task for this view, or null when the text
         * was set at once.
         */
        public Runnable pendingTextTask;
    }
}
