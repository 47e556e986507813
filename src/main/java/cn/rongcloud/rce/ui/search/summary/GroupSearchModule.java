/*
 * Searches locally stored groups for the typed text and reports the result to the caller as a
 * summary view, or as null when nothing matches. onSearch starts the database query, and its
 * UI-thread reply goes to showResult. showResult turns each SearchGroupInfo into a group item and
 * fills one SearchSummaryView, which is built on first use and reused by later searches.
 * mSearchText is set by SearchModule.search before onSearch runs, and replies for any older text
 * are dropped against it.
 */
package cn.rongcloud.rce.ui.search.summary;

import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.search.SearchSummaryView;
import cn.rongcloud.rce.ui.search.detail.GroupSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchModule extends SearchModule {

    public GroupSearchModule(Context context) {
        super(context);
    }

    @Override
    public void onSearch(final String content, final SearchResultCallback callback) {
        GroupTask.getInstance().searchGroupFromDb(content, new SimpleResultCallback<List<SearchGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchGroupInfo> array) {
                // The query may finish after the user has typed more, so only the reply for the
                // latest text is shown.
                if (!mSearchText.equals(content)) {
                    return;
                }
                showResult(content, array, callback);
            }
        });
    }

    @Override
    public void refresh() {

    }

    SearchSummaryView createView(int count) {
        GroupSearchFragment.GroupSearchAdapter listAdapter = new GroupSearchFragment.GroupSearchAdapter(getContext(), true);
        SearchSummaryView summaryView = new SearchSummaryView(mContext, listAdapter);
        summaryView.setTitleText(mContext.getString(R.string.rce_search_group, count), mContext.getString(R.string.rce_search_group_category));
        // Show more opens a full SearchActivity in group mode. It reads mSearchText at click time,
        // so it carries the latest text even though the listener was set when the view was first
        // built.
        summaryView.setShowMoreClickListener(new SearchSummaryView.IShowMoreListener() {
            @Override
            public void onShowMoreClicked() {
                Intent intent = new Intent(mContext, SearchActivity.class);
                intent.putExtra("type", SearchActivity.TYPE_GROUP_SEARCH);
                intent.putExtra("search_text", mSearchText);
                mContext.startActivity(intent);
            }
        });
        return summaryView;
    }

    private void showResult(String content, List<SearchGroupInfo> array, SearchResultCallback callback) {
        if (isUiDestroy) {
            // 界面已经destroy
            return;
        }

        if (!mSearchText.equals(content)) {
            // 搜索文本已经不一致
            return;
        }

        ArrayList<ItemModel> items = new ArrayList<>();
        for (SearchGroupInfo searchInfo : array) {
            ItemModel itemModel = new ItemModel.GroupItemModel(searchInfo);
            items.add(itemModel);
        }

        if (items.isEmpty()) {
            // A null view tells the caller this module has nothing to show for this text.
            callback.onResult(null);
        } else {
            if (mSearchSummaryView == null) {
                mSearchSummaryView = createView(items.size());
            }
            // This is needed even right after createView, because a reused view still shows the
            // count of the previous search; for example, 5 matches followed by 2 would otherwise
            // leave the title at 5.
            mSearchSummaryView.setTitleText(mContext.getString(R.string.rce_search_group, items.size()), mContext.getString(R.string.rce_search_group_category));
            mSearchSummaryView.setListData(items, SearchActivity.TYPE_GROUP_SEARCH);
            callback.onResult(mSearchSummaryView);
        }
    }
}
