/*
 * Searches departments for the typed text through the EMM global-search request and gives the
 * caller one summary view, or null when no department matches. onSearch sends the request only for
 * non-visitor users. Its success reply is checked against mSearchText and passed to showResult,
 * which maps each DeptListVO to an organization item. createView picks the list adapter and the
 * show-more action from selectType, which is fixed at construction and splits the module into a
 * plain summary mode and an add mode. The adapter is kept in a field so refresh can redraw it.
 */
package cn.rongcloud.rce.ui.search.summary;

import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.search.SearchSummaryView;
import cn.rongcloud.rce.ui.search.detail.AddOrganizationSearchFragment;
import cn.rongcloud.rce.ui.search.detail.OrganizationSearchFragment;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.ArrayList;

public class OrganizationSearchModule extends SearchModule {
    /**
     * Compared against TYPE_SUMMARY_SEARCH and TYPE_ADD_SUMMARY_SEARCH to choose the adapter, the
     * show-more target, and whether refresh redraws anything.
     */
    private int selectType;
    /**
     * Set by createView, so it stays null until the first non-empty result arrives.
     */
    private ResultListAdapter listAdapter;

    public OrganizationSearchModule(Context context, int itemType) {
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
        // Visitors never start a request, so the callback is never called for them and no
        // department section appears.
        if (!CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.VISITOR)) {
            EMMTask.getInstance().getSearchGlobalList(content, "1", "100", new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
                @Override
                public void onSuccess(SearchResultVO searchResultVO) {

                    // A reply for text the user has since replaced is dropped.
                    if (!mSearchText.equals(content)) {
                        return;
                    }
                    showResult(searchResultVO, callback);
                }

                @Override
                public void onFail(RceErrorCode errorCode, SearchResultVO results) {
                }
            });
        }
    }

    private void showResult(SearchResultVO searchResultVO, SearchResultCallback callback) {

        ArrayList<ItemModel> items = new ArrayList<>();
        // Only the department list of the global search result is used here.
        for (DeptListVO deptListVO : searchResultVO.getDeptList()) {
            ItemModel.OrganizationItemModel itemModel = new ItemModel.OrganizationItemModel(deptListVO);
            items.add(itemModel);
        }

        if (items.isEmpty()) {
            callback.onResult(null);
        } else {
            // The view is built once and reused, so the title and list are set again below for
            // every new result set.
            if (mSearchSummaryView == null) {
                mSearchSummaryView = createView(items.size());
            }
            mSearchSummaryView.setTitleText(mContext.getString(R.string.rce_search_organization, items.size()), mContext.getString(R.string.rce_search_organization_category));
            mSearchSummaryView.setListData(items, SearchActivity.TYPE_ORGANIZATION_SEARCH);
            callback.onResult(mSearchSummaryView);

        }
    }

    private SearchSummaryView createView(int count) {
        if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
            listAdapter = new AddOrganizationSearchFragment.AddOrganizationSearchAdapter(mContext, true, getFragment());
        } else if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
            listAdapter = new OrganizationSearchFragment.OrganizationSearchAdapter(mContext, true);
            // The selectable flag comes from the host fragment's arguments, so setFragment must
            // have been called before the first non-empty result.
            boolean isContactSelectable = getFragment().getArguments().getBoolean(Const.CONTACT_SELECTABLE);
            listAdapter.setContactSelectable(isContactSelectable);
        }
        SearchSummaryView summaryView = new SearchSummaryView(mContext, listAdapter);
        summaryView.setTitleText(mContext.getString(R.string.rce_search_organization, count), mContext.getString(R.string.rce_search_organization_category));
        summaryView.setShowMoreClickListener(new SearchSummaryView.IShowMoreListener() {
            @Override
            public void onShowMoreClicked() {
                // In summary mode the full list opens with the same selectable flag. When contacts
                // are being selected, the current search activity is finished so the new one takes
                // its place.
                if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("type", SearchActivity.TYPE_ORGANIZATION_SEARCH);
                    intent.putExtra("search_text", mSearchText);
                    boolean selectable = getFragment().getArguments().getBoolean(Const.CONTACT_SELECTABLE);
                    intent.putExtra(Const.CONTACT_SELECTABLE, selectable);
                    mContext.startActivity(intent);
                    if (selectable) {
                        getFragment().getActivity().finish();
                    }
                }
                if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("type", SearchActivity.TYPE_ADD_ORGANIZATION_SEARCH);
                    intent.putExtra("search_text", mSearchText);
                    // Add mode starts the full list for a result with request code 56, so the
                    // outcome comes back to the host activity's onActivityResult.
                    getFragment().getActivity().startActivityForResult(intent, 56);
                }
            }
        });
        return summaryView;

    }


}
