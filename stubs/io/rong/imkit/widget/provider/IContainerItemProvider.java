/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Draws one kind of item of a kit list: makes its view and fills it. */
public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View view, int position, T data);

    /**
     * Draws the messages of one content type (named by its {@link io.rong.imkit.model.ProviderTag}),
     * gives their one-line summary for the conversation list and the notification, and handles
     * clicks on them.
     */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @SuppressWarnings("unchecked")
        @Override
        public void bindView(View view, int position, UIMessage data) {
            bindView(view, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View view, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K data);

        /** The summary with a context at hand (for resources); by default the one without. */
        public Spannable getContentSummary(Context context, K data) {
            return getContentSummary(data);
        }

        /** The summary of a message row (used when the content alone gives none). */
        @SuppressWarnings("unchecked")
        public Spannable getSummary(UIMessage message) {
            return getContentSummary((K) message.getContent());
        }

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        /** By default a long press offers the registered long-press actions for the message. */
        public void onItemLongClick(View view, int position, K content, UIMessage message) {
            RongMessageItemLongClickActionManager.getInstance().showActions(view.getContext(), message);
        }

        /** The text of a notification about the message: its summary. */
        @SuppressWarnings("unchecked")
        public String getPushContent(Context context, UIMessage message) {
            Spannable summary = getContentSummary(context, (K) message.getContent());
            return summary == null ? null : summary.toString();
        }
    }

    /**
     * Draws the conversation list items of one conversation type (named by its
     * {@link io.rong.imkit.model.ConversationProviderTag}).
     */
    interface ConversationProvider<T> extends IContainerItemProvider<T> {
        /** The title to show for a conversation's target. */
        String getTitle(String targetId);

        Uri getPortraitUri(String targetId);
    }
}
