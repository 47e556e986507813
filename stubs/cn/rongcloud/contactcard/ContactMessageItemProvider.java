/* Stand-in for the IM SDK's contact-card module (in-process replacement written from this tree's callers). */
package cn.rongcloud.contactcard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.contactcard.message.ContactMessage;
import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/** A contact card: portrait and name; a tap goes to the app's card listener. */
@ProviderTag(messageContent = ContactMessage.class, showReadState = true)
public class ContactMessageItemProvider extends IContainerItemProvider.MessageProvider<ContactMessage> {
    private final IContactCardClickListener clickListener;

    public ContactMessageItemProvider(IContactCardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_contact_card, group, false);
    }

    @Override
    public void bindView(View view, int position, ContactMessage content, UIMessage message) {
        view.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right_file : R.drawable.rc_ic_bubble_left_file);
        ((AsyncImageView) view.findViewById(R.id.rc_img)).setAvatar(content.getImgUrl(), R.drawable.rc_default_portrait);
        ((TextView) view.findViewById(R.id.rc_name)).setText(content.getName());
    }

    @Override
    public Spannable getContentSummary(ContactMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, ContactMessage data) {
        return new SpannableString(context.getString(R.string.rc_message_content_contact_card) + " " + data.getName());
    }

    @Override
    public void onItemClick(View view, int position, ContactMessage content, UIMessage message) {
        if (clickListener != null) {
            clickListener.onContactCardClick(view, content);
        }
    }
}
