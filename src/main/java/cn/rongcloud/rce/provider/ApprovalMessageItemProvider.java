/*
 * Renders an approval message as a chat bubble card with title, content, start and end time, and a
 * coloured status line. Tapping the card opens the message's extra string as a page in the in-app
 * web view. newView builds the ViewHolder that bindView reads back from the view tag, so a view
 * must come from newView before it is bound. The conversation-list summary is the plain content
 * text.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.ApprovalMessage;
import cn.rongcloud.rce.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.RceDateUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.Date;

@ProviderTag(messageContent = ApprovalMessage.class, showReadState = true)
public class ApprovalMessageItemProvider extends IContainerItemProvider.MessageProvider<ApprovalMessage> {
    private static final String TAG = "ApprovalMessageItemProvider";

    /**
     * Status codes compared against getStatus() in bindView. A value other than these three leaves
     * the status text and colour unchanged.
     */
    private static final int APPROVING = 1;
    private static final int APPROVED = 2;
    private static final int DENIED = 3;


    /**
     * Cached in the view tag so each rebind reuses the looked-up child views instead of searching
     * the layout again.
     */
    private static class ViewHolder {
        LinearLayout layout;
        TextView title;
        TextView content;
        TextView startTime;
        TextView endTime;
        TextView statusText;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_approval_message, null);

        ViewHolder holder = new ViewHolder();
        holder.layout = (LinearLayout) view.findViewById(R.id.layout_approval);
        holder.title = (TextView) view.findViewById(R.id.tv_approval_title);
        holder.content = (TextView) view.findViewById(R.id.tv_approval_content);
        holder.startTime = (TextView) view.findViewById(R.id.tv_approval_start_time);
        holder.endTime = (TextView) view.findViewById(R.id.tv_approval_end_time);
        holder.statusText = (TextView) view.findViewById(R.id.tv_approval_status);
        view.setTag(holder);

        return view;
    }

    @Override
    public void onItemClick(View view, int i, ApprovalMessage message, UIMessage uiMessage) {
        Intent intent = new Intent(view.getContext(), RceWebViewActivity.class);
        // NEW_TASK lets startActivity succeed when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message's extra field is passed as the page address. ABOUT is set to true for this
        // page.
        intent.putExtra(Const.URL, message.getExtra());
        intent.putExtra(Const.ABOUT, true);
        // Setting the package limits the intent to components inside this app.
        intent.setPackage(view.getContext().getPackageName());
        view.getContext().startActivity(intent);
    }

    @Override
    public void bindView(View view, int i, ApprovalMessage message, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Strings and colours for the status line are resolved through this context.
        Context context = holder.layout.getContext();

        holder.content.setText(message.getContent());

        Message.MessageDirection type = uiMessage.getMessageDirection();
        // Messages sent by the current user get the right-hand bubble, and received ones get the
        // left-hand bubble.
        if (type == Message.MessageDirection.SEND) {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        } else {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        }
        holder.title.setText(message.getTitle());
        // Start and end times are epoch milliseconds wrapped in Date. They are shown as two-digit
        // year, month and day with 24-hour hours and minutes.
        CharSequence startTimeData = RceDateUtils.formatDate(new Date(message.getStartTime()), "yy/MM/dd HH:mm");
        CharSequence endTimeData = RceDateUtils.formatDate(new Date(message.getEndTime()), "yy/MM/dd HH:mm");
        holder.startTime.setText(startTimeData);
        holder.endTime.setText(endTimeData);

        // Each known status picks both a label and its matching colour resource.
        switch (message.getStatus()) {
            case APPROVING:
                holder.statusText.setText(context.getString(R.string.rce_approval_need_approving));
                holder.statusText.setTextColor(context.getResources()
                        .getColor(R.color.rce_approval_message_need_approving));
                break;
            case APPROVED:
                holder.statusText.setText(context.getString(R.string.rce_approval_approved));
                holder.statusText.setTextColor(context.getResources()
                        .getColor(R.color.rce_approval_message_approved));
                break;
            case DENIED:
                holder.statusText.setText(context.getString(R.string.rce_approval_denied));
                holder.statusText.setTextColor(context.getResources()
                        .getColor(R.color.rce_approval_message_denied));
                break;
            default:
                break;
        }
    }

    @Override
    public Spannable getContentSummary(ApprovalMessage data) {
        // The framework's one-argument summary is unused here and returns null. The context-taking
        // overload below supplies the text.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, ApprovalMessage data) {
        // The summary is the raw content wrapped as a Spannable, with no truncation.
        return new SpannableString(data.getContent());
    }

    /**
     * Long press is deliberately a no-op for approval cards.
     */
    @Override
    public void onItemLongClick(View view, int i, ApprovalMessage message, UIMessage uiMessage) {

    }
}
