/*
 * Turns the tags picked on the inherited tag-selection screen into a label search. The selected
 * tag ids go in an int array to a new SearchActivity opened with the label-detail type. That
 * activity is started for a result with SELECT_CONTACT_CARD_BY_SEARCH, and the contact-selection
 * settings are carried over from the current intent.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.content.Intent;

import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.model.Conversation;

public class LabelSearchFragment extends AddLabelSearchFragment {
    @Override
    protected void onFinishTagSelect() {
        int[] labelIds = new int[tagListSelect.size()];
        // When no tag is selected, nothing is launched.
        if (tagListSelect.size() > 0) {
            for (int i = 0; i < tagListSelect.size(); i++) {
                labelIds[i] = tagListSelect.get(i).getId();
            }
            Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
            searchIntent.putExtra("type", SearchActivity.TYPE_LABLE_SEARCH_DETAIL);
            searchIntent.putExtra("selectTag", labelIds);
            boolean selectable = false;
            Conversation.ConversationType conversationType = null;
            String targetId = null;
            // The contact-selection mode comes from the hosting activity's intent. The target id
            // and conversation type are forwarded only when selectable is true.
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                selectable = intent.getBooleanExtra(Const.CONTACT_SELECTABLE, false);
                targetId = intent.getStringExtra(Const.TARGET_ID);
                conversationType = (Conversation.ConversationType) intent.getSerializableExtra(Const.CONVERSATION_TYPE);
            }
            searchIntent.putExtra(Const.CONTACT_SELECTABLE, selectable);
            if (selectable) {
                searchIntent.putExtra(Const.TARGET_ID, targetId);
                searchIntent.putExtra(Const.CONVERSATION_TYPE, conversationType);
            }
            this.getActivity().startActivityForResult(searchIntent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
        }
    }
}
