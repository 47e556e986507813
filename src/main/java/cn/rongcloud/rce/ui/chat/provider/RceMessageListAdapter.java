package cn.rongcloud.rce.ui.chat.provider;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.ReadReceiptInfo;

/**
 * The messages of a conversation. In a group of known size, the receipt beside a sent message
 * tells how many members have not read it yet, or that all have.
 */
public class RceMessageListAdapter extends MessageListAdapter {
    private int memberCount;

    public RceMessageListAdapter(Context context) {
        super(context);
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, int position, UIMessage data) {
        super.bindView(view, position, data);
        TextView status = (TextView) view.findViewById(R.id.rc_sent_status);
        // Only the group receipt opens the read-receipt detail, so its click listener marks it.
        if (memberCount > 0 && status.getVisibility() == View.VISIBLE && status.hasOnClickListeners()) {
            ReadReceiptInfo info = data.getMessage().getReadReceiptInfo();
            int unread = memberCount - 1 - (info == null ? 0 : info.getRespondUserIdList().size());
            status.setText(unread > 0 ? getContext().getString(R.string.rce_read_receipt_unread_number, unread)
                    : getContext().getString(R.string.rce_read_receipt_all_read));
        }
    }
}
