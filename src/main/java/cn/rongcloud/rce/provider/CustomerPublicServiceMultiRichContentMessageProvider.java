/*
 * Extends the framework's multi-item public service card so that taps and long taps go to
 * PublicServiceItemActionUtil with the message and the chosen item. Taps on the card itself act on
 * item 0. Rows of the inner list act on items from index 1 onward. bindView lets the parent class
 * fill the view first and only then attaches the list listeners.
 */
package cn.rongcloud.rce.provider;

import android.view.View;
import android.widget.AdapterView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.PublicServiceMultiRichContentMessageProvider;
import io.rong.imlib.model.Message;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.RichContentItem;

import java.util.ArrayList;

@ProviderTag(
        centerInHorizontal = true, showPortrait = false,
        messageContent = PublicServiceMultiRichContentMessage.class, showSummaryWithName = false
    )
public class CustomerPublicServiceMultiRichContentMessageProvider extends PublicServiceMultiRichContentMessageProvider {

    @Override
    public void bindView(View v, int position, final PublicServiceMultiRichContentMessage content, final UIMessage uiMessage) {
        // The parent bind fills the holder and its list. That must happen before the listeners
        // below are attached to it.
        super.bindView(v, position, content, uiMessage);

        ViewHolder holder = (ViewHolder) v.getTag();
        final ArrayList<RichContentItem> msgList = content.getMessages();
        // With no items there is nothing to map rows to, so the list keeps whatever listeners it
        // already had.
        if (msgList == null || msgList.size() == 0) {
            return;
        }

        holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = uiMessage.getMessage();
                // List position p maps to item p + 1. For example, with three items, row 0 opens
                // item 1 and row 1 opens item 2.
                RichContentItem item = msgList.get(position + 1);
                PublicServiceItemActionUtil.startPublicServiceMessageItemView(v, message, item);
            }
        });

        holder.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = uiMessage.getMessage();
                // Uses the same p + 1 offset as the click listener, so a long press and a tap on a
                // row refer to the same item.
                RichContentItem item = msgList.get(position + 1);
                PublicServiceItemActionUtil.onPublicServiceMessageItemLongClick(view, message, item);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    @Override
    public void onItemClick(View view, int i, PublicServiceMultiRichContentMessage content, UIMessage uiMessage) {
        // An empty item list makes the card tap do nothing.
        if (content.getMessages().size() == 0) {
            return;
        }
        // The card itself stands for the first item, which is the one the list rows skip.
        RichContentItem item = content.getMessages().get(0);
        PublicServiceItemActionUtil.startPublicServiceMessageItemView(view, uiMessage.getMessage(), item);
    }

    @Override
    public void onItemLongClick(View view, int i, PublicServiceMultiRichContentMessage content, UIMessage uiMessage) {
        if (content.getMessages().size() == 0) {
            return;
        }
        // Long press on the card also targets the first item.
        RichContentItem item = content.getMessages().get(0);
        PublicServiceItemActionUtil.onPublicServiceMessageItemLongClick(view, uiMessage.getMessage(), item);
    }
}
