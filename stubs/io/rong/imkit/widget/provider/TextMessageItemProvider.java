/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Locale;

/** Text in a bubble, with its links tappable. */
@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, group, false);
        view.setTag(view.findViewById(R.id.rc_text));
        return view;
    }

    @Override
    public void bindView(View view, int position, TextMessage content, final UIMessage message) {
        AutoLinkTextView text = (AutoLinkTextView) view.getTag();
        bubble(text, message);
        text.setText(AndroidEmoji.ensure(content.getContent()));
        text.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                return openLink(text.getContext(), link, message.getMessage());
            }
        }));
        text.stripUnderlines();
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(AndroidEmoji.ensure(data.getContent()));
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }

    /** The message's side: its bubble's colour. */
    static void bubble(View view, UIMessage message) {
        view.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
    }

    /** A tapped link: the app's click listener first, else web links open in the kit's web view. */
    static boolean openLink(Context context, String link, Message message) {
        RongIM.ConversationClickListener click = RongContext.getInstance().getConversationClickListener();
        if (click != null && click.onMessageLinkClick(context, link, message)) {
            return true;
        }
        if (link.toLowerCase(Locale.ROOT).startsWith("http")) {
            Intent intent = new Intent("io.rong.imkit.intent.action.webview");
            intent.setPackage(context.getPackageName());
            intent.putExtra("url", link);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
