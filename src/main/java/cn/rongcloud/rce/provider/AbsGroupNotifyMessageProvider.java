/*
 * Base for providers that show group notification messages as one line of centred text. newView
 * inflates a single layout whose text view has link handling and stores a ViewHolder as the view
 * tag. The final overrides cast the untyped content to T and forward it to the two abstract
 * methods, so subclasses only build the text and bind it. The one-argument summary returns null
 * and item clicks do nothing for every subclass.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.BaseGroupNotifyMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.SpannableTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * 描述:
 * <p>
 *     定制群通知消息内容展示
 */
public abstract class AbsGroupNotifyMessageProvider<T extends BaseGroupNotifyMessage> extends IContainerItemProvider.MessageProvider {
    public static class ViewHolder {
        public SpannableTextView contentTextView;
    }

    @Override
    public final Spannable getContentSummary(MessageContent messageContent) {
        return null;
    }

    @Override
    public final Spannable getContentSummary(Context context, MessageContent data) {
        // The cast to T is unchecked, so content of the wrong type fails with a ClassCastException
        // only once the subclass's typed override receives it.
        return getContentSummary(context, (T) data);
    }

    @Override
    public final void bindView(View v, int position, MessageContent data, final UIMessage message) {
        bindView(v, (T) data);
    }

    @Override
    public final void onItemClick(View view, int position, MessageContent content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_group_notify_message, null);
        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (SpannableTextView) view.findViewById(R.id.rce_msg);
        // LinkMovementMethod is what makes clickable spans in the bound text respond to taps.
        // Without it, links would show but do nothing.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Subclass bindView implementations read this holder back with getTag and cast it to
        // ViewHolder, so newView must have run on a view before it is bound.
        view.setTag(holder);
        return view;
    }

    public abstract void bindView(View view, T content);
    public abstract Spannable getContentSummary(Context context, T t);
}
