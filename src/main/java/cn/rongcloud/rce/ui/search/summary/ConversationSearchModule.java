/*
 * Builds the chat-history section of a summary search. onSearch asks IMTask.IMLibApi for private
 * and group conversations whose text, image-text or file messages match the query. showResult
 * turns each match into a ConversationItemModel and reports the reused SearchSummaryView, or null
 * when nothing matched. The rows are shown straight away; two asynchronous lookups then fill in
 * the group names, portraits and types and the staff names and portraits, and each lookup
 * refreshes the list through updateList. Every reply is dropped if mSearchText no longer equals
 * the query it was started for.
 */
package cn.rongcloud.rce.ui.search.summary;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.search.SearchSummaryView;
import cn.rongcloud.rce.ui.search.detail.ConversationSearchFragment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationSearchModule extends SearchModule {

    public ConversationSearchModule(Context context) {
        super(context);
    }

    @Override
    public void onSearch(final String content, final SearchResultCallback callback) {
        // Only private and group conversations are searched, and these are the two types that
        // showResult handles.
        Conversation.ConversationType[] types = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP};
        // 参与搜索的消息类型
        String[] objectNames = {"RC:TxtMsg","RC:ImgTextMsg", "RC:FileMsg"};
        IMTask.IMLibApi.searchConversations(content, types, objectNames, new RongIMClient
                .ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResultList) {
                // Stale replies are skipped. For example, a reply for "meet" that arrives after
                // the text has changed to "meeting" is ignored.
                if (!mSearchText.equals(content)) {
                    return;
                }

                showResult(content, searchConversationResultList, callback);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    private SearchSummaryView createView() {
        // The summary view holds this adapter; the module keeps only the view.
        ConversationSearchFragment.ConversationSearchAdapter adapter = new
                ConversationSearchFragment.ConversationSearchAdapter(getContext(), true);
        SearchSummaryView view = new SearchSummaryView(mContext, adapter);
        // The same chat string fills both title slots, and no count is passed into it.
        view.setTitleText(mContext.getString(R.string.rce_search_chat),
                mContext.getString(R.string.rce_search_chat));
        view.setShowMoreClickListener(new SearchSummaryView.IShowMoreListener() {
            @Override
            public void onShowMoreClicked() {
                // Show more opens the full conversation search for the current text, titled as
                // more conversations.
                Intent intent = new Intent(mContext, SearchActivity.class);
                intent.putExtra("type", SearchActivity.TYPE_CONVERSATION_SEARCH);
                intent.putExtra("search_text", mSearchText);
                intent.putExtra("titleType", SearchActivity.TITLE_TYPE_MORE_CONVERSATIONS);
                mContext.startActivity(intent);
            }
        });
        return view;
    }


    private void showResult(String content, List<SearchConversationResult> conversationList,
                            SearchResultCallback callback) {
        if (isUiDestroy) {
            return;
        }

        // list keeps the result order for display, while the two maps index the same item objects
        // by target id so the lookups can update them in place.
        ArrayList<ItemModel> list = new ArrayList<>();
        HashMap<String, ItemModel.ConversationItemModel> groups = new HashMap<>();
        HashMap<String, ItemModel.ConversationItemModel> privates = new HashMap<>();

        for (SearchConversationResult result : conversationList) {
            if (result.getConversation().getConversationType() == Conversation
                    .ConversationType.GROUP) {
                ItemModel.ConversationItemModel chatItem = new ItemModel.ConversationItemModel(result, content, mContext);
                // A group row keeps whatever the item constructor set until the group lookup fills
                // in its name and portrait.
                groups.put(result.getConversation().getTargetId(), chatItem);
                list.add(chatItem);
            } else if (result.getConversation().getConversationType() == Conversation.ConversationType.PRIVATE) {
                ItemModel.ConversationItemModel chatItem = new ItemModel.ConversationItemModel(result, content, mContext);
                // Private rows start with the conversation's title and portrait, so they have
                // something to show before the staff lookup answers.
                chatItem.name = result.getConversation().getConversationTitle();
                chatItem.portraitUrl = result.getConversation().getPortraitUrl();
                // A repeated target id replaces the earlier map entry, so only the last item for
                // that id receives the lookup data.
                privates.put(result.getConversation().getTargetId(), chatItem);
                list.add(chatItem);
            }
        }

        // With no group or private results the callback receives null.
        if (list.isEmpty()) {
            callback.onResult(null);
        } else {
            if (mSearchSummaryView == null) {
                mSearchSummaryView = createView();
            }

            mSearchSummaryView.setTitleText(mContext.getString(R.string.rce_search_chat),
                    mContext.getString(R.string.rce_search_chat));
            mSearchSummaryView.setListData(list, SearchActivity.TYPE_CONVERSATION_SEARCH);
            // The list is reported before the names arrive; the lookups below patch these same
            // items afterwards.
            callback.onResult(mSearchSummaryView);

            // Group ids are looked up in the local database.
            GroupTask.getInstance().getGroupInfosFromDb(new ArrayList<>(groups.keySet()), new
                    SimpleResultCallback<List<GroupInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<GroupInfo> groupInfos) {
                            // This check also keeps a reply for an earlier query from patching
                            // items after the view has been refilled.
                            if (!mSearchText.equals(content)) {
                                return;
                            }

                            // Each returned group fills the row stored under its id, including the
                            // group type.
                            for (GroupInfo group : groupInfos) {
                                ItemModel.ConversationItemModel item = groups.get(group.getId());
                                item.name = group.getName();
                                item.portraitUrl = group.getPortraitUrl();
                                item.groupType = group.getType();
                            }

                            mSearchSummaryView.updateList();
                        }
                    });

            // Private conversation target ids are used as staff user ids.
            UserTask.getInstance().getStaffInfoList(new ArrayList<>(privates.keySet()), new
                    SimpleResultCallback<List<StaffInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<StaffInfo> staffInfoList) {
                            if (!mSearchText.equals(content)) {
                                return;
                            }
                            for (StaffInfo info : staffInfoList) {
                                ItemModel.ConversationItemModel item = privates.get(info.getUserId());
                                // The alias takes precedence over the staff name whenever it is
                                // not empty.
                                item.name = TextUtils.isEmpty(info.getAlias()) ? info.getName() : info.getAlias();
                                item.portraitUrl = info.getPortraitUrl();
                            }

                            // Lets the summary view show the patched items.
                            mSearchSummaryView.updateList();
                        }
                    });
        }
    }

    /**
     * Left empty: this section changes only through a new search and its lookups.
     */
    @Override
    public void refresh() {

    }
}
