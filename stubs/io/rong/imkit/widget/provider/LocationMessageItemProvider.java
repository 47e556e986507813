/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.LocationMessage;

import java.util.Locale;

/** A place by its name; a tap shows it in the device's map app. */
@ProviderTag(messageContent = LocationMessage.class, showReadState = true)
public class LocationMessageItemProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, group, false);
        view.setTag(view.findViewById(R.id.rc_text));
        return view;
    }

    @Override
    public void bindView(View view, int position, LocationMessage content, UIMessage message) {
        TextView text = (TextView) view.getTag();
        TextMessageItemProvider.bubble(text, message);
        text.setText(getContentSummary(view.getContext(), content));
    }

    @Override
    public Spannable getContentSummary(LocationMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, LocationMessage data) {
        return new SpannableString(context.getString(R.string.rc_message_content_location) + " " + data.getPoi());
    }

    @Override
    public void onItemClick(View view, int position, LocationMessage content, UIMessage message) {
        Uri geo = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", content.getLat(), content.getLng(),
                content.getLat(), content.getLng()));
        Intent intent = new Intent(Intent.ACTION_VIEW, geo);
        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
            view.getContext().startActivity(intent);
        }
    }
}
