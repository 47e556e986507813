/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.model.UIMessage;

/**
 * An entry of a message's long-press menu: its title, which messages it is offered for and what
 * it does. Two actions with the same title (resource) are the same action.
 */
public class MessageItemLongClickAction {

    public interface Filter {
        boolean filter(UIMessage message);
    }

    public interface MessageItemLongClickListener {
        boolean onMessageItemLongClick(Context context, UIMessage message);
    }

    private final int titleResId;
    private final Filter filter;
    private final MessageItemLongClickListener listener;

    private MessageItemLongClickAction(Builder builder) {
        titleResId = builder.titleResId;
        filter = builder.filter;
        listener = builder.listener;
    }

    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    public boolean filter(UIMessage message) {
        return filter == null || filter.filter(message);
    }

    public boolean onClick(Context context, UIMessage message) {
        return listener != null && listener.onMessageItemLongClick(context, message);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MessageItemLongClickAction)) {
            return false;
        }
        MessageItemLongClickAction action = (MessageItemLongClickAction) other;
        return titleResId == action.titleResId;
    }

    @Override
    public int hashCode() {
        return titleResId;
    }

    public static class Builder {
        private int titleResId;
        private Filter filter;
        private MessageItemLongClickListener listener;

        public Builder titleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder showFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public Builder actionListener(MessageItemLongClickListener listener) {
            this.listener = listener;
            return this;
        }

        public MessageItemLongClickAction build() {
            return new MessageItemLongClickAction(this);
        }
    }
}
