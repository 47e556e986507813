/*
 * Renders a TestMessage in the conversation and in the list summary. newView inflates the
 * information-notification layout, bindView puts the message's text in it, and getContentSummary
 * gives the same text as the list preview.
 */
package cn.rongcloud.rce.ui.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.TestMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/** A test notice: its text across the middle of the conversation. */
@ProviderTag(messageContent = TestMessage.class, showPortrait = false, centerInHorizontal = true,
        showSummaryWithName = false, showProgress = false)
public class TestMessageItemProvider extends IContainerItemProvider.MessageProvider<TestMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, group, false);
    }

    @Override
    public void bindView(View view, int position, TestMessage content, UIMessage message) {
        ((TextView) view.findViewById(R.id.rc_msg)).setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(TestMessage data) {
        // Returns null when the message or its text is null, instead of wrapping null in a
        // SpannableString.
        return data == null || data.getContent() == null ? null : new SpannableString(data.getContent());
    }

    /**
     * Taps on the notice do nothing.
     */
    @Override
    public void onItemClick(View view, int position, TestMessage content, UIMessage message) {
    }
}
