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
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;

/** A public service's article: title, picture and digest; a tap opens it. */
@ProviderTag(messageContent = PublicServiceRichContentMessage.class, showPortrait = false,
        centerInHorizontal = true, showSummaryWithName = false)
public class PublicServiceRichContentMessageProvider extends IContainerItemProvider.MessageProvider<PublicServiceRichContentMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_public_service_rich_content, group, false);
    }

    @Override
    public void bindView(View view, int position, PublicServiceRichContentMessage content, UIMessage message) {
        RichContentItem item = content.getMessage();
        ((TextView) view.findViewById(R.id.rc_title)).setText(item == null ? null : item.getTitle());
        ((TextView) view.findViewById(R.id.rc_content)).setText(item == null ? null : item.getDigest());
        ((AsyncImageView) view.findViewById(R.id.rc_img)).setAvatar(item == null ? null : item.getImageUrl(), R.drawable.rc_image_default);
    }

    @Override
    public Spannable getContentSummary(PublicServiceRichContentMessage data) {
        return new SpannableString(data.getMessage() == null || data.getMessage().getTitle() == null ? "" : data.getMessage().getTitle());
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceRichContentMessage content, UIMessage message) {
        if (content.getMessage() != null && content.getMessage().getUrl() != null) {
            TextMessageItemProvider.openLink(view.getContext(), content.getMessage().getUrl(), message.getMessage());
        }
    }
}
