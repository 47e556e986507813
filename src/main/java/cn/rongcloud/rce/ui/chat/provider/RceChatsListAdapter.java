/*
 * Decorates the kit's conversation rows. After the base adapter fills a row, the conversation's
 * extra string is mapped to a tag string resource. When one matches, the tag is appended to the
 * row's title in the primary colour.
 */
package cn.rongcloud.rce.ui.chat.provider;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * The conversation list. A group row whose extra names a department, company or all-staff group
 * (set by ChatsFragment) shows that tag after its title.
 */
public class RceChatsListAdapter extends ConversationListAdapter {

    public RceChatsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, int position, UIConversation data) {
        super.bindView(view, position, data);
        // Any other extra, null included, maps to 0 and leaves the title as the base binding set
        // it.
        int tag = groupTag(data.getExtra());
        if (tag != 0) {
            TextView title = (TextView) view.findViewById(R.id.rc_conversation_title);
            SpannableStringBuilder text = new SpannableStringBuilder(title.getText()).append(' ');
            // start is taken after the space, so only the tag text is coloured. For the title
            // "Sales", the span covers index 6 to the end.
            int start = text.length();
            text.append(getContext().getString(tag));
            text.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_primary)),
                    start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(text);
        }
    }

    /**
     * Compares the extra with the toString of each group type. The value 0 serves as "no tag"
     * because no Android resource id is 0.
     */
    private static int groupTag(String groupType) {
        if (GroupInfo.GroupType.DEPARTMENT.toString().equals(groupType)) {
            return R.string.rce_group_tag_department;
        } else if (GroupInfo.GroupType.COMPANY.toString().equals(groupType)) {
            return R.string.rce_group_tag_company;
        } else if (GroupInfo.GroupType.ALL.toString().equals(groupType)) {
            return R.string.rce_group_tag_all;
        }
        return 0;
    }
}
