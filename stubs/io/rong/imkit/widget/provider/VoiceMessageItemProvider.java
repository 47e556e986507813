/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.VoiceMessage;

/** A voice clip as its length; a tap plays it. */
@ProviderTag(messageContent = VoiceMessage.class, showReadState = true)
public class VoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {
    private static MediaPlayer player;

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, group, false);
        view.setTag(view.findViewById(R.id.rc_text));
        return view;
    }

    @Override
    public void bindView(View view, int position, VoiceMessage content, UIMessage message) {
        TextView text = (TextView) view.getTag();
        TextMessageItemProvider.bubble(text, message);
        text.setText(content.getDuration() + "\"");
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, VoiceMessage data) {
        return new SpannableString(context.getString(R.string.rc_message_content_voice));
    }

    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (content.getUri() == null) {
            return;
        }
        // This stub plays the clip itself, with one static MediaPlayer prepared synchronously on
        // the calling thread; the SDK's provider hands playback to its audio play manager and
        // animates the voice icon while it plays.
        try {
            player = new MediaPlayer();
            player.setDataSource(view.getContext(), content.getUri());
            player.prepare();
            player.start();
            message.getMessage().getReceivedStatus().setListened();
        } catch (Exception e) {
            player.release();
            player = null;
        }
    }
}
