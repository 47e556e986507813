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
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.RichContentMessage;

/** A link card: title, text and picture; a tap opens the link. */
@ProviderTag(messageContent = RichContentMessage.class, showReadState = true)
public class RichContentMessageItemProvider extends IContainerItemProvider.MessageProvider<RichContentMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message, group, false);
    }

    @Override
    public void bindView(View view, int position, RichContentMessage content, UIMessage message) {
        TextMessageItemProvider.bubble(view, message);
        ((TextView) view.findViewById(R.id.rc_title)).setText(content.getTitle());
        ((TextView) view.findViewById(R.id.rc_content)).setText(content.getContent());
        ((AsyncImageView) view.findViewById(R.id.rc_img)).setAvatar(content.getImgUrl(), R.drawable.rc_image_default);
    }

    @Override
    public Spannable getContentSummary(RichContentMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, RichContentMessage data) {
        return new SpannableString(context.getString(R.string.rc_message_content_rich_text) + " " + data.getTitle());
    }

    @Override
    public void onItemClick(View view, int position, RichContentMessage content, UIMessage message) {
        if (content.getUrl() != null) {
            TextMessageItemProvider.openLink(view.getContext(), content.getUrl(), message.getMessage());
        }
    }
}
