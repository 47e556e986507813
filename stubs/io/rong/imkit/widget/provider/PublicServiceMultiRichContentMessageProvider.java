/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.RichContentItem;

import java.util.List;

/**
 * A public service's list of articles: the first as a header with its picture, the others as
 * rows of the list {@code ViewHolder.lv}; a tap on the header opens the first.
 */
@ProviderTag(messageContent = PublicServiceMultiRichContentMessage.class, showPortrait = false,
        centerInHorizontal = true, showSummaryWithName = false)
public class PublicServiceMultiRichContentMessageProvider
        extends IContainerItemProvider.MessageProvider<PublicServiceMultiRichContentMessage> {
    private static final int ROW_HEIGHT_DP = 56;

    public static class ViewHolder {
        public TextView title;
        public AsyncImageView image;
        public ListView lv;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_public_service_multi_rich_content, group, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.rc_title);
        holder.image = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.lv = (ListView) view.findViewById(R.id.rc_list);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final List<RichContentItem> items = content.getMessages();
        RichContentItem first = items.isEmpty() ? null : items.get(0);
        holder.title.setText(first == null ? null : first.getTitle());
        holder.image.setAvatar(first == null ? null : first.getImageUrl(), R.drawable.rc_image_default);
        final int rows = Math.max(0, items.size() - 1);
        holder.lv.getLayoutParams().height = RongUtils.dip2px(ROW_HEIGHT_DP) * rows;
        holder.lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows;
            }

            @Override
            public RichContentItem getItem(int index) {
                return items.get(index + 1);
            }

            @Override
            public long getItemId(int index) {
                return index;
            }

            @Override
            public View getView(int index, View row, ViewGroup parent) {
                if (row == null) {
                    row = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_public_service_list_item, parent, false);
                }
                ((TextView) row.findViewById(R.id.rc_title)).setText(getItem(index).getTitle());
                ((AsyncImageView) row.findViewById(R.id.rc_img)).setAvatar(getItem(index).getImageUrl(), R.drawable.rc_image_default);
                return row;
            }
        });
    }

    @Override
    public Spannable getContentSummary(PublicServiceMultiRichContentMessage data) {
        return new SpannableString(data.getMessages().isEmpty() || data.getMessages().get(0).getTitle() == null
                ? "" : data.getMessages().get(0).getTitle());
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        if (!content.getMessages().isEmpty() && content.getMessages().get(0).getUrl() != null) {
            TextMessageItemProvider.openLink(view.getContext(), content.getMessages().get(0).getUrl(), message.getMessage());
        }
    }
}
