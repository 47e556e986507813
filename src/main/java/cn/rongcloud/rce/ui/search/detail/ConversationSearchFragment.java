/*
 * Searches local chat history for matching messages of three message types in private and group
 * conversations, and lists one row per matching conversation. onSearch builds a row for each
 * result and keeps group and private rows in maps keyed by target id. It shows the list at once,
 * then fills in names, portraits and group types from two asynchronous lookups that refresh the
 * adapter when they return. The nested adapter draws the title with a group-type tag and limits
 * its width after layout. A single matching message is shown with the query highlighted and
 * trimmed around it, while rows with several matches show a count. A click opens the conversation
 * at that message or a message search within that conversation.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationSearchFragment extends DetailSearchFragment {

    @Override
    protected void onSearch(final String content) {
        Conversation.ConversationType[] types = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP};
        // Only messages whose object name is in this list are searched, and only in the two
        // conversation types above.
        String[] objectNames = new String[]{"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"};
        IMTask.IMLibApi.searchConversations(content, types, objectNames, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                final List<ItemModel> conversationItemModels = new ArrayList<>();
                final Map<String, ItemModel.ConversationItemModel> groupMap = new HashMap<>();
                final Map<String, ItemModel.ConversationItemModel> privateMap = new HashMap<>();
                // Results of any other conversation type are dropped. If two results share a
                // target id, the map keeps the later model while both rows stay in the list.
                for (final SearchConversationResult result : searchConversationResults) {
                    if (result.getConversation().getConversationType() == Conversation.ConversationType.GROUP) {
                        final ItemModel.ConversationItemModel itemModel = new ItemModel.ConversationItemModel(result, content, getActivity());
                        groupMap.put(result.getConversation().getTargetId(), itemModel);
                        conversationItemModels.add(itemModel);
                    } else if (result.getConversation().getConversationType() == Conversation.ConversationType.PRIVATE) {
                        final ItemModel.ConversationItemModel itemModel = new ItemModel.ConversationItemModel(result, content, getActivity());
                        privateMap.put(result.getConversation().getTargetId(), itemModel);
                        conversationItemModels.add(itemModel);
                    }
                }

                //如果没有找到，显示提示
                if (conversationItemModels.size() == 0) {
                    showNoResult(content);
                } else {
                    // Both lookups deliver on the UI thread later and change the same model
                    // objects the list already holds, so notifyDataSetChanged redraws rows that
                    // were first shown without names or portraits.
                    GroupTask.getInstance().getGroupInfosFromDb(new ArrayList<>(groupMap.keySet()), new SimpleResultCallback<List<GroupInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<GroupInfo> groupInfos) {
                            for (GroupInfo g : groupInfos) {
                                ItemModel.ConversationItemModel model = groupMap.get(g.getId());
                                // Until this reply arrives, group rows have no fetched name and a
                                // null groupType, which makes the adapter hide the tag.
                                model.name = g.getName();
                                model.portraitUrl = g.getPortraitUrl();
                                model.groupType = g.getType();
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                    UserTask.getInstance().getStaffInfoList(new ArrayList<>(privateMap.keySet()), new SimpleResultCallback<List<StaffInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                            for (StaffInfo s : staffInfos) {
                                // Private rows are keyed by the conversation target id, which is
                                // matched here against the staff user id.
                                ItemModel.ConversationItemModel model = privateMap.get(s.getUserId());
                                model.name = s.getName();
                                model.portraitUrl = s.getPortraitUrl();
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    });

                    // The list is shown right away, before either lookup has answered.
                    listAdapter.setModelList(conversationItemModels, SearchActivity.TYPE_CONVERSATION_SEARCH);
                    showResult(conversationItemModels.size());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // Any search error is shown as a "no result" view.
                showNoResult(content);
            }
        });

    }


    @Override
    protected ResultListAdapter onCreateAdapter() {
        return new ConversationSearchAdapter(getActivity());
    }

    /**
     * Binds conversation rows. Every entry in itemModelList must be a ConversationItemModel, or
     * the casts in onBindView and onClick throw ClassCastException.
     */
    public static class ConversationSearchAdapter extends ResultListAdapter {

        public ConversationSearchAdapter(Context context, boolean contactSelectable) {
            super(context, contactSelectable);
        }

        public ConversationSearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindView(final ViewHolder holder, final int position) {
            ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight));

            ItemModel.ConversationItemModel model = (ItemModel.ConversationItemModel) itemModelList.get(position);
            // Portrait drawing is left to the base adapter. It uses the current name and URL,
            // which may still be unset if the lookup has not returned.
            setConversationPortraitUrl(model.id, model.name, model.portraitUrl, model.type, holder.portraitView);

            holder.linearNextLevel.setVisibility(View.GONE);

            GroupInfo.GroupType groupType = model.groupType;
            // No tag is shown for custom groups or while the type is null, which covers private
            // rows and groups whose lookup has not returned. Department, company and ALL groups
            // each get their own label string.
            if (groupType == null || groupType.equals(GroupInfo.GroupType.CUSTOM)) {
                holder.groupTypeView.setVisibility(View.GONE);
            } else {
                holder.groupTypeView.setVisibility(View.VISIBLE);

                if (groupType.equals(GroupInfo.GroupType.DEPARTMENT)) {
                    holder.groupTypeView.setText(R.string.rce_group_tag_department);
                } else if (groupType.equals(GroupInfo.GroupType.COMPANY)) {
                    holder.groupTypeView.setText(R.string.rce_group_tag_company);
                } else if (groupType.equals(GroupInfo.GroupType.ALL)) {
                    holder.groupTypeView.setText(R.string.rce_group_tag_all);
                }
            }

            holder.titleView.setText(model.name);

            // The width is computed in a posted runnable because the container's width is known
            // only after layout. The title may use what is left after the member-count view, the
            // tag view and a fixed margin, and it is cut to one line with a trailing ellipsis.
            holder.linearTitle.post(new Runnable() {
                @Override
                public void run() {
                    int nameMaxWidth = holder.linearTitle.getWidth()
                            - calTextViewWidth(holder.groupNumberView)
                            - calTextViewWidth(holder.groupTypeView)
                            - (int) context.getResources().getDimension(R.dimen.rce_dimen_size_20);
                    holder.titleView.setMaxWidth(nameMaxWidth);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.END);//在尾部进行省略
                    holder.titleView.setSingleLine(true);
                }
            });


            // With exactly one match, matchStr is that message's text, and the query is found
            // case-insensitively. An index of -1 means no highlight and empty before and after
            // parts.
            if (model.matchCount == 1) {
                int index = model.matchStr.toLowerCase().indexOf(model.searchStr.toLowerCase());
                int end = index + model.searchStr.length();
                SpannableStringBuilder spannable = new SpannableStringBuilder(model.matchStr);
                if (index >= 0) {
                    spannable.setSpan(foreColorSpan, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                String beforeStr = "";
                String afterStr = "";
                if (index >= 0) {
                    // beforeStr runs from the start through the end of the match; afterStr runs
                    // from the match start to the end. For example, "hello world" with the query
                    // "wor" gives index 6, beforeStr "hello wor" and afterStr "world".
                    beforeStr = model.matchStr.substring(0, index + model.searchStr.length());
                    afterStr = model.matchStr.substring(index, model.matchStr.length());
                }
                TextPaint textPaint = holder.detailView.getPaint();

                holder.detailView.setText(spannable);
                // The usable width is the screen width minus the sum of the fixed dimension
                // resources below.
                float screenWidth = getScreenWidth();
                float contentWidth = textPaint.measureText(spannable.toString());

                Resources resources = context.getResources();
                float otherWidth = resources.getDimensionPixelSize(R.dimen.rce_dimen_size_36)
                        + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                        + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                        + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_7)
                        + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                        + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_7);

                screenWidth -= otherWidth;

                // There are three cases. If the whole text is too wide but the text from the match
                // onward fits, the start is ellipsized so the match stays visible. If both the
                // part up to the match end and the part from the match start are wider than the
                // width less the width of "...", the text is rebuilt and its tail ellipsized.
                // Otherwise only the tail is ellipsized.
                if (contentWidth > screenWidth && textPaint.measureText(afterStr) < screenWidth) {
                    holder.detailView.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
                } else if (textPaint.measureText(beforeStr.toString()) > (screenWidth - textPaint.measureText("..."))
                        && textPaint.measureText(afterStr.toString()) > (screenWidth - textPaint.measureText("..."))) {
                    // 保留匹配前最多11个字符，前面用省略号
                    String elidedContent = "...";
                    // Keeps at most 11 characters before the match. With index 30, characters
                    // 19..29 are kept; with index 5, Math.max clamps the start to 0 and characters
                    // 0..4 are kept.
                    elidedContent += spannable.toString().substring(Math.max(0, index - 11), index) + afterStr;

                    SpannableStringBuilder ssb = new SpannableStringBuilder(elidedContent);
                    // The highlight is searched for again because the prefix shifts every offset.
                    // The first case-insensitive hit in the rebuilt text is used.
                    int index2 = elidedContent.toLowerCase().indexOf(model.searchStr.toLowerCase());
                    int end2 = index2 + model.searchStr.length();
                    if (index2 >= 0) {
                        ssb.setSpan(foreColorSpan, index2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.detailView.setText(ssb);
                    holder.detailView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                } else {
                    holder.detailView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                }
            } else {
                // Several matches show a formatted count string instead of message text.
                holder.detailView.setText(context.getString(R.string.search_item_chat_records, model.matchCount));
            }
            holder.checkBox.setVisibility(View.GONE);  // 不需要勾选框

        }

        @Override
        protected View.OnClickListener onCreateClickListener(View convertView, final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemModel.ConversationItemModel model = (ItemModel.ConversationItemModel) itemModelList.get(position);
                    // A single match opens the conversation at that message's sent time. More
                    // matches open SearchActivity in no-editor message search for this
                    // conversation, prefilled with the query, its name and its portrait.
                    if (model.matchCount == 1) {
                        IMTask.IMKitApi.startConversation(context, Conversation.ConversationType.setValue(model.type), model.id, model.name, model.msgSentTime);
                    } else {
                        Intent intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("type", SearchActivity.TYPE_MESSAGE_SEARCH_NO_EDITOR);
                        intent.putExtra("user_show_name", model.name);
                        intent.putExtra("user_portrait", model.portraitUrl);
                        intent.putExtra("conversation_type", model.type);
                        intent.putExtra("conversation_id", model.id);
                        intent.putExtra("search_text", model.searchStr);
                        intent.putExtra("titleType", SearchActivity.TITLE_TYPE_CONVERSATION_DETAILS);
                        context.startActivity(intent);
                    }
                }
            };
        }
    }
}
