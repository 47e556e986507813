/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the conversation list: portrait, title, time, summary line and unread count; a
 * conversation type with a registered conversation provider gets its row view (which holds the
 * row's views) from it, and the provider binds what it adds after the row is filled.
 */
public class ConversationListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIConversation> conversations = new ArrayList<>();
    private OnPortraitItemClick portraitItemClick;

    public interface OnPortraitItemClick {
        void onPortraitItemClick(View view, UIConversation conversation);

        boolean onPortraitItemLongClick(View view, UIConversation conversation);
    }

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setOnPortraitItemClick(OnPortraitItemClick listener) {
        portraitItemClick = listener;
    }

    public void add(UIConversation conversation) {
        conversations.add(conversation);
    }

    public void clear() {
        conversations.clear();
    }

    /** The row of a conversation, or -1. */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < conversations.size(); i++) {
            UIConversation conversation = conversations.get(i);
            if (conversation.getConversationType() == type && conversation.getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return RongContext.getInstance().getConversationTemplate(getItem(position).getConversationType().getName()) == null ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIConversation data = getItem(position);
        IContainerItemProvider.ConversationProvider provider =
                RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());
        View view = convertView != null ? convertView : provider != null ? provider.newView(context, parent) : newView(context, position, parent);
        bindView(view, position, data);
        if (provider != null) {
            provider.bindView(view, position, data);
        }
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, group, false);
    }

    protected void bindView(View view, int position, final UIConversation data) {
        view.setBackgroundResource(data.isTop() ? R.color.rc_conversation_top_bg : R.color.rc_conversation_bg);
        AsyncImageView portrait = (AsyncImageView) view.findViewById(R.id.rc_left);
        portrait.setAvatar(data.getIconUrl(), R.drawable.rc_default_portrait);
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (portraitItemClick != null) {
                    portraitItemClick.onPortraitItemClick(v, data);
                }
            }
        });
        portrait.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return portraitItemClick != null && portraitItemClick.onPortraitItemLongClick(v, data);
            }
        });
        ((TextView) view.findViewById(R.id.rc_conversation_title)).setText(data.getUIConversationTitle());
        ((TextView) view.findViewById(R.id.rc_conversation_time)).setText(
                data.getUIConversationTime() == 0 ? "" : TimeUtils.formatData(data.getUIConversationTime()));
        ((TextView) view.findViewById(R.id.rc_conversation_content)).setText(data.getConversationContent(context));
        TextView unread = (TextView) view.findViewById(R.id.rc_unread_message);
        int count = data.getUnReadMessageCount();
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        unread.setBackgroundResource(data.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY
                ? R.drawable.rc_unread_count_bg : R.drawable.rc_unread_count_muted_bg);
        view.findViewById(R.id.rc_conversation_mute).setVisibility(
                data.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB ? View.VISIBLE : View.GONE);
    }
}
