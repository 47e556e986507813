/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a conversation screen: each message in a frame (time, portrait, name, state) whose
 * middle its content's provider draws. Taps go to the app's click listener, else the provider.
 */
public class MessageListAdapter extends BaseAdapter {
    private static final long TIME_GAP = 3 * 60 * 1000;
    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();
    private boolean showCheckbox;
    private OnItemHandlerListener itemHandlerListener;

    /** What a row asks of its screen. */
    public interface OnItemHandlerListener {
        void onReadReceiptStateClick(Message message);

        void onCheckedChanged();
    }

    protected static class ViewHolder {
        TextView time;
        LinearLayout layout;
        CheckBox checkBox;
        AsyncImageView leftPortrait;
        AsyncImageView rightPortrait;
        LinearLayout body;
        TextView name;
        TextView sentStatus;
        FrameLayout content;
        IContainerItemProvider.MessageProvider provider;
        View contentView;
    }

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        itemHandlerListener = listener;
    }

    /** Puts the rows in, keeping the check marks of messages already shown. */
    public void setMessages(List<Message> list) {
        List<Integer> checked = new ArrayList<>();
        for (UIMessage message : messages) {
            if (message.isChecked()) {
                checked.add(message.getMessageId());
            }
        }
        messages.clear();
        for (Message message : list) {
            UIMessage row = UIMessage.obtain(message);
            row.setChecked(checked.contains(message.getMessageId()));
            messages.add(row);
        }
        notifyDataSetChanged();
    }

    public List<UIMessage> getMessages() {
        return messages;
    }

    /** The row of a message sent at a time (or the first one after it), or -1. */
    public int findPosition(long sentTime) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getSentTime() >= sentTime) {
                return i;
            }
        }
        return -1;
    }

    public void setShowCheckbox(boolean show) {
        showCheckbox = show;
        if (!show) {
            for (UIMessage message : messages) {
                message.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.time = (TextView) view.findViewById(R.id.rc_time);
        holder.layout = (LinearLayout) view.findViewById(R.id.rc_layout);
        holder.checkBox = (CheckBox) view.findViewById(R.id.rc_checkbox);
        holder.leftPortrait = (AsyncImageView) view.findViewById(R.id.rc_left);
        holder.rightPortrait = (AsyncImageView) view.findViewById(R.id.rc_right);
        holder.body = (LinearLayout) view.findViewById(R.id.rc_body);
        holder.name = (TextView) view.findViewById(R.id.rc_title);
        holder.sentStatus = (TextView) view.findViewById(R.id.rc_sent_status);
        holder.content = (FrameLayout) view.findViewById(R.id.rc_content);
        view.setTag(holder);
        return view;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(final View view, final int position, final UIMessage data) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        RongContext kit = RongContext.getInstance();
        IContainerItemProvider.MessageProvider provider = data.getContent() == null ? null
                : kit.getMessageTemplate(data.getContent().getClass());
        if (provider == null) {
            provider = kit.getMessageTemplate(io.rong.message.UnknownMessage.class);
        }
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (holder.provider != provider) {
            holder.content.removeAllViews();
            holder.contentView = provider.newView(context, holder.content);
            holder.content.addView(holder.contentView);
            holder.provider = provider;
        }

        boolean showTime = position == 0 || data.getSentTime() - getItem(position - 1).getSentTime() > TIME_GAP;
        holder.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        holder.time.setText(TimeUtils.formatData(data.getSentTime()));

        boolean sent = data.getMessageDirection() == Message.MessageDirection.SEND;
        boolean center = tag.centerInHorizontal();
        holder.layout.setGravity(center ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START);
        holder.body.setGravity(center ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START);
        holder.checkBox.setVisibility(showCheckbox && !center ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(data.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setChecked(holder.checkBox.isChecked());
                if (itemHandlerListener != null) {
                    itemHandlerListener.onCheckedChanged();
                }
            }
        });

        final UserInfo sender = data.getUserInfo();
        AsyncImageView portrait = sent ? holder.rightPortrait : holder.leftPortrait;
        holder.leftPortrait.setVisibility(!center && !sent && tag.showPortrait() ? View.VISIBLE : View.GONE);
        holder.rightPortrait.setVisibility(!center && sent && tag.showPortrait() ? View.VISIBLE : View.GONE);
        portrait.setAvatar(sender == null ? null : sender.getPortraitUri(), R.drawable.rc_default_portrait);
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                if (listener != null && sender != null) {
                    listener.onUserPortraitClick(v.getContext(), data.getConversationType(), sender, data.getTargetId());
                }
            }
        });
        portrait.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                return listener != null && sender != null
                        && listener.onUserPortraitLongClick(v.getContext(), data.getConversationType(), sender, data.getTargetId());
            }
        });

        boolean showName = !center && !sent && data.getConversationType() == Conversation.ConversationType.GROUP;
        holder.name.setVisibility(showName ? View.VISIBLE : View.GONE);
        if (showName) {
            GroupUserInfo member = RongUserInfoManager.getInstance().getGroupUserInfo(data.getTargetId(), data.getSenderUserId());
            holder.name.setText(member != null && member.getNickname() != null ? member.getNickname()
                    : sender != null ? sender.getName() : data.getSenderUserId());
        }

        bindSentStatus(holder.sentStatus, data, sent && !center, tag.showReadState());

        final IContainerItemProvider.MessageProvider drawing = provider;
        provider.bindView(holder.contentView, position, data);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showCheckbox) {
                    holder.checkBox.performClick();
                    return;
                }
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                if (listener == null || !listener.onMessageClick(v.getContext(), v, data.getMessage())) {
                    drawing.onItemClick(v, position, data.getContent(), data);
                }
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (showCheckbox) {
                    return false;
                }
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                if (listener == null || !listener.onMessageLongClick(v.getContext(), v, data.getMessage())) {
                    drawing.onItemLongClick(v, position, data.getContent(), data);
                }
                return true;
            }
        });
    }

    /** Beside a sent message: sending, failed, or (where receipts are on) who has read it. */
    private void bindSentStatus(TextView status, final UIMessage data, boolean sent, boolean showReadState) {
        status.setVisibility(View.GONE);
        status.setOnClickListener(null);
        if (!sent) {
            return;
        }
        Message.SentStatus state = data.getSentStatus();
        if (state == Message.SentStatus.SENDING || state == Message.SentStatus.FAILED) {
            status.setVisibility(View.VISIBLE);
            status.setText(state == Message.SentStatus.SENDING ? R.string.rc_message_sending : R.string.rc_message_send_failed);
            return;
        }
        if (!showReadState || !RongContext.getInstance().getReadReceiptConversationTypeList().contains(data.getConversationType())) {
            return;
        }
        status.setVisibility(View.VISIBLE);
        if (data.getConversationType() == Conversation.ConversationType.GROUP) {
            int readers = data.getMessage().getReadReceiptInfo() == null ? 0
                    : data.getMessage().getReadReceiptInfo().getRespondUserIdList().size();
            status.setText(context.getString(R.string.rc_read_receipt_count, readers));
            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemHandlerListener != null) {
                        itemHandlerListener.onReadReceiptStateClick(data.getMessage());
                    }
                }
            });
        } else {
            status.setText(state == Message.SentStatus.READ ? R.string.rc_read_receipt : R.string.rc_unread_receipt);
        }
    }
}
