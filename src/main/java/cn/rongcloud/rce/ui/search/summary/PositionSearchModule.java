/*
 * Searches staff by position for the typed text and gives the caller one summary view, or null
 * when nothing matches. For each match, showResult starts a second search keyed on that item's
 * position. As those replies arrive, they fill the item's positionIds and itemModels and redraw
 * listAdapter, so the summary appears first and its rows gain staff afterwards. selectType is
 * fixed at construction and chooses between two modes. Summary mode can return a picked contact to
 * the calling activity; add mode uses its own adapter and list type.
 */
package cn.rongcloud.rce.ui.search.summary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.contact.OnContactItemClickListener;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.search.SearchSummaryView;
import cn.rongcloud.rce.ui.search.detail.AddPositionSearchFragment;
import cn.rongcloud.rce.ui.search.detail.PositionSearchFragment;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.ArrayList;
import java.util.List;

public class PositionSearchModule extends SearchModule {
    /**
     * Compared with TYPE_SUMMARY_SEARCH and TYPE_ADD_SUMMARY_SEARCH to choose the adapter, the
     * list type passed to setListData, and the show-more target.
     */
    private int selectType;
    /**
     * Created by createView; the follow-up position searches redraw it when their staff arrive.
     */
    private ResultListAdapter listAdapter;

    public PositionSearchModule(Context context, int itemType) {
        super(context);
        this.selectType = itemType;
    }

    @Override
    public void refresh() {
        if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSearch(final String content, final SearchResultCallback callback) {
        // Visitors start no search, so the callback is never invoked and no position section is
        // shown.
        if (!CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.VISITOR)) {
            UserTask.getInstance().searchStaffPosition(content, null, new SimpleResultCallback<List<SearchStaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<SearchStaffInfo> array) {

                    // A reply for text other than mSearchText is stale and is dropped.
                    if (!TextUtils.equals(content, mSearchText)) {
                        return;
                    }
                    // TextUtils.equals treats two nulls as equal, so a null text does not throw in
                    // the check above.
                    showResult(array, callback);
                }
            });
        }
    }

    private void showResult(List<SearchStaffInfo> array, SearchResultCallback callback) {

        final ArrayList<ItemModel> items = new ArrayList<>();
        for (SearchStaffInfo searchInfo : array) {
            final ItemModel.PositionItemModel itemModel = new ItemModel.PositionItemModel(searchInfo);
            // Every call builds new item models, so positionIds starts empty for this result set.
            itemModel.positionIds=new ArrayList<>();
            // 按职位再查一次，收集同职位的人员
           UserTask.getInstance()
                    .searchStaffPosition(itemModel.position, itemModel.position, new SimpleResultCallback<List<SearchStaffInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<SearchStaffInfo> array1) {
                            // Each staff member from the follow-up search adds its id to
                            // positionIds and its own child item to itemModels; for example, three
                            // staff sharing the position give three ids and three child items.
                            for (SearchStaffInfo searchInfo1:array1){
                                itemModel.positionIds.add(searchInfo1.getId());
                                itemModel.itemModels.add(new ItemModel.PositionItemModel(searchInfo1));
                            }
                            // The row was already handed to the adapter, so a redraw is needed for
                            // the added staff to appear.
                            listAdapter.notifyDataSetChanged();
                        }
                    });

            // The item is added before its follow-up reply arrives, so the title count is the
            // number of first-search results, not the staff gathered later.
            items.add(itemModel);

        }

        if (items.isEmpty()) {
            callback.onResult(null);
        } else {
            if (mSearchSummaryView == null) {
                mSearchSummaryView = createView(items.size());
            }
            mSearchSummaryView.setTitleText(mContext.getString(R.string.rce_search_position, items.size()), mContext.getString(R.string.rce_search_position_category));
            // Rows are listed as TYPE_ADD_POSITION_SEARCH in add mode and TYPE_POSITION_SEARCH in
            // summary mode, matching the adapter that createView made for that mode.
            if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
                mSearchSummaryView.setListData(items, SearchActivity.TYPE_ADD_POSITION_SEARCH);
            }else if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
                mSearchSummaryView.setListData(items, SearchActivity.TYPE_POSITION_SEARCH);
            }
            callback.onResult(mSearchSummaryView);

        }
    }

    private SearchSummaryView createView(int count) {

        if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
            listAdapter = new PositionSearchFragment.PositionSearchAdapter(mContext, true);
            // Read from the host fragment's arguments, so setFragment must have been called before
            // the first non-empty result.
            boolean selectable = getFragment().getArguments().getBoolean(Const.CONTACT_SELECTABLE);
            if (selectable) {
                // When selecting a contact, a tap returns the user's id, name and portrait as
                // RESULT_OK to whoever started this search activity, then closes it.
                listAdapter.setOnContactItemClickListener(new OnContactItemClickListener() {
                    @Override
                    public void onClick(String userId, String contactName, String portraitUri) {
                        Intent intent = new Intent();
                        intent.putExtra(Const.USER_ID, userId);
                        intent.putExtra(Const.USER_NAME, contactName);
                        intent.putExtra(Const.PORTRAIT, portraitUri);
                        getFragment().getActivity().setResult(Activity.RESULT_OK, intent);
                        getFragment().getActivity().finish();
                    }
                });
            }
        } else if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
            listAdapter = new AddPositionSearchFragment.AddPositionSearchAdapter(mContext, null, true, getFragment());
        }
        SearchSummaryView summaryView = new SearchSummaryView(mContext, listAdapter);
        summaryView.setTitleText(mContext.getString(R.string.rce_search_position, count), mContext.getString(R.string.rce_search_position_category));
        summaryView.setShowMoreClickListener(new SearchSummaryView.IShowMoreListener() {
            @Override
            public void onShowMoreClicked() {
                if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("type", SearchActivity.TYPE_ADD_POSITION_SEARCH);
                    intent.putExtra("search_text", mSearchText);
                    // Add mode expects a result back under request code 56.
                    getFragment().getActivity().startActivityForResult(intent, 56);
                } else if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("type", SearchActivity.TYPE_POSITION_SEARCH);
                    intent.putExtra("search_text", mSearchText);
                    boolean selectable = getFragment().getArguments().getBoolean(Const.CONTACT_SELECTABLE);
                    // When selecting, the full list is started for a result with
                    // SELECT_CONTACT_CARD_BY_SEARCH so a contact picked there can come back to
                    // this activity. Otherwise the list is only opened.
                    if (selectable) {
                        intent.putExtra(Const.CONTACT_SELECTABLE, selectable);
                        getFragment().getActivity().startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
                    } else {
                        mContext.startActivity(intent);
                    }

                }
            }
        });
        return summaryView;
    }


}
