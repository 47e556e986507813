/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.SightMessage;

/** A short video's thumbnail (the app's click listener plays it). */
@ProviderTag(messageContent = SightMessage.class, showReadState = true)
public class SightMessageItemProvider extends IContainerItemProvider.MessageProvider<SightMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, group, false);
        view.setTag(view.findViewById(R.id.rc_img));
        return view;
    }

    @Override
    public void bindView(View view, int position, SightMessage content, UIMessage message) {
        ((AsyncImageView) view.getTag()).setAvatar(content.getThumbUri(), R.drawable.rc_image_default);
    }

    @Override
    public Spannable getContentSummary(SightMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, SightMessage data) {
        return new SpannableString(context.getString(R.string.rc_message_content_sight));
    }

    @Override
    public void onItemClick(View view, int position, SightMessage content, UIMessage message) {
    }
}
