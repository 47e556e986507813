/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

/** A file: its kind's icon, name and size. */
@ProviderTag(messageContent = FileMessage.class, showReadState = true)
public class FileMessageItemProvider extends IContainerItemProvider.MessageProvider<FileMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_file_message, group, false);
    }

    @Override
    public void bindView(View view, int position, FileMessage content, UIMessage message) {
        TextMessageItemProvider.bubble(view, message);
        ((ImageView) view.findViewById(R.id.rc_file_icon)).setImageResource(FileTypeUtils.fileTypeImageId(content.getName()));
        ((TextView) view.findViewById(R.id.rc_file_name)).setText(content.getName());
        ((TextView) view.findViewById(R.id.rc_file_size)).setText(Formatter.formatFileSize(view.getContext(), content.getSize()));
    }

    @Override
    public Spannable getContentSummary(FileMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, FileMessage data) {
        return new SpannableString(context.getString(R.string.rc_message_content_file) + " " + data.getName());
    }

    /**
     * A tap does nothing in this stub, unlike the IM kit, whose file provider opens its file
     * preview screen for the tapped file.
     */
    @Override
    public void onItemClick(View view, int position, FileMessage content, UIMessage message) {
    }
}
