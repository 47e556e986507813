/*
 * Routes taps and long taps on a single-item public service card to PublicServiceItemActionUtil,
 * passing the message and its one rich content item. Both handlers do nothing when the item is
 * missing.
 */
package cn.rongcloud.rce.provider;

import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.PublicServiceRichContentMessageProvider;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;

@ProviderTag(messageContent = PublicServiceRichContentMessage.class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
public class CustomerPublicServiceRichContentMessageProvider extends PublicServiceRichContentMessageProvider {
    @Override
    public void onItemClick(View view, int i, PublicServiceRichContentMessage content, UIMessage uiMessage) {
        // A card without an item has nothing to open, so the tap is ignored.
        if (content.getMessage() == null) {
            return;
        }
        // Opens the card's only item in the context of the tapped message.
        PublicServiceItemActionUtil.startPublicServiceMessageItemView(view, uiMessage.getMessage(), content.getMessage());
    }

    @Override
    public void onItemLongClick(View view, int i, PublicServiceRichContentMessage content, UIMessage uiMessage) {
        // The same null guard as the tap handler applies to the long press.
        if (content.getMessage() == null) {
            return;
        }
        RichContentItem item = content.getMessage();
        PublicServiceItemActionUtil.onPublicServiceMessageItemLongClick(view, uiMessage.getMessage(), item);
    }
}
