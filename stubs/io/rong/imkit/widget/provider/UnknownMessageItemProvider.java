/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.UnknownMessage;

/** A message of a type nobody registered; also draws any content that has no provider. */
@ProviderTag(messageContent = UnknownMessage.class, showPortrait = false, centerInHorizontal = true,
        showSummaryWithName = false, showProgress = false)
public class UnknownMessageItemProvider extends IContainerItemProvider.MessageProvider {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, group, false);
    }

    @Override
    public void bindView(View view, int position, io.rong.imlib.model.MessageContent content, UIMessage message) {
        ((TextView) view.findViewById(R.id.rc_msg)).setText(R.string.rc_message_unknown);
    }

    @Override
    public Spannable getContentSummary(io.rong.imlib.model.MessageContent data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, io.rong.imlib.model.MessageContent data) {
        return new SpannableString(context.getString(R.string.rc_message_unknown));
    }

    @Override
    public void onItemClick(View view, int position, io.rong.imlib.model.MessageContent content, UIMessage message) {
    }
}
