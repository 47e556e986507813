/*
 * Supplies the people section of a global search summary. onSearch asks the EMM server for users
 * matching the text, and drops any answer that arrives after the search text has changed.
 * showResult turns each UserListVO into a PeopleItemModel. The summary view and its adapter are
 * built once by createView and then reused; later searches only update the title count and the
 * list data. selectType decides which adapter is used, which list type is passed to setListData,
 * and what "show more" opens; refresh redraws only in add-contact mode.
 */
package cn.rongcloud.rce.ui.search.summary.emm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.UserListVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.contact.OnContactItemClickListener;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.search.SearchSummaryView;
import cn.rongcloud.rce.ui.search.detail.AddContactSearchFragment;
import cn.rongcloud.rce.ui.search.detail.ContactSearchFragment;
import cn.rongcloud.rce.ui.search.summary.SearchModule;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.ArrayList;

/**
 * 全局搜索中显示所有联系人分类的搜索模块
 */
public class GlobalPersonSearchModule extends SearchModule {

    // 0: 联系人搜索；28: 添加联系人搜索
    private int selectType;
    /**
     * Built in createView and kept so refresh can redraw it; it stays null until the first
     * non-empty result, and also for any selectType other than 0 or 28.
     */
    private ResultListAdapter listAdapter;

    public GlobalPersonSearchModule(Context context, final int selectType) {
        super(context);
        this.selectType = selectType;
    }

    @Override
    public void refresh() {
        // The null check is needed because refresh can run before any search has produced a
        // non-empty result and built the adapter.
        if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH && listAdapter != null ) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearch(final String content, final SearchResultCallback callback) {
        // Visitor accounts skip the remote search entirely, so callback is not invoked for them.
        if (!CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.VISITOR)) {
            // Page and page size go as strings: the first page, with at most 100 users, so the
            // summary count never exceeds 100.
            EMMTask.getInstance().getSearchGlobalList(content, "1", "100", new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
                @Override
                public void onSuccess(SearchResultVO data) {
                    // Answers arrive asynchronously. If the request was for "li" but mSearchText
                    // is now "lin", this answer is ignored so it cannot overwrite the newer
                    // search's results.
                    if (!mSearchText.equals(content)) return;
                    showResult(data, callback);
                }

                @Override
                public void onFail(RceErrorCode error, SearchResultVO data) {

                }
            });
        }
    }


    /**
     * Builds the adapter for the current mode, then a summary view titled with totalCount and a
     * "show more" handler; showResult calls it only once, on the first non-empty result.
     */
    private SearchSummaryView createView(int totalCount) {
        if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
            listAdapter = new AddContactSearchFragment.AddContactSearchAdapter(mContext, null, true, getFragment());
        } else if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
            listAdapter = new ContactSearchFragment.ContactSearchAdapter(mContext, true);
            // In pick mode, tapping a contact returns its id, name and portrait to the host
            // activity with RESULT_OK and closes it; this relies on the fragment having arguments.
            if (getFragment().getArguments().getBoolean(Const.CONTACT_SELECTABLE)) {
                listAdapter.setOnContactItemClickListener(new OnContactItemClickListener() {
                    @Override
                    public void onClick(String id, String name, String portraitUri) {
                        Intent result = new Intent();
                        result.putExtra(Const.USER_ID, id);
                        result.putExtra(Const.USER_NAME, name);
                        result.putExtra(Const.PORTRAIT, portraitUri);
                        getFragment().getActivity().setResult(Activity.RESULT_OK, result);
                        getFragment().getActivity().finish();
                    }
                });
            }
        }

        SearchSummaryView searchSummaryView = new SearchSummaryView(mContext, listAdapter);
        searchSummaryView.setTitleText(mContext.getString(R.string.rce_search_friend, totalCount),
                mContext.getString(R.string.rce_search_friend_category));
        searchSummaryView.setShowMoreClickListener(new SearchSummaryView.IShowMoreListener() {
            @Override
            public void onShowMoreClicked() {
                // Opens the full SearchActivity with the current text. In pick mode it is started
                // for result with request code 81, so the picked contact reaches the host
                // activity.
                if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    boolean selectable = getFragment().getArguments().getBoolean(Const.CONTACT_SELECTABLE);
                    intent.putExtra(Const.CONTACT_SELECTABLE, selectable);
                    intent.putExtra("type", SearchActivity.TYPE_CONTACT_SEARCH);
                    intent.putExtra("search_text", mSearchText);

                    if (selectable) {
                        getFragment().getActivity().startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
                    } else {
                        mContext.startActivity(intent);
                    }
                } else if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("type", SearchActivity.TYPE_ADD_CONTACT_SEARCH);
                    intent.putExtra("search_text", mSearchText);
                    // Add-contact mode always starts the full search for result, with request code
                    // 56.
                    getFragment().getActivity().startActivityForResult(intent, 56);
                }
            }
        });
        return searchSummaryView;
    }

    private void showResult(SearchResultVO data, SearchResultCallback callback) {
        // Stops if the UI was torn down while the request was in flight.
        if(isUiDestroy){
            return;
        }
        ArrayList itemModels = new ArrayList<>();
        if (data.getUserList() != null) {
            for (UserListVO userVO : data.getUserList()) {
                ItemModel.PeopleItemModel model = new ItemModel.PeopleItemModel(userVO);
                itemModels.add(model);
            }
        }
        // An empty or missing user list reports null, which leaves this section with no view to
        // show.
        if (itemModels.isEmpty()) {
            callback.onResult(null);
        } else {
            // Later searches reuse the view and only retitle it; for example, 3 users sets the
            // count in the title to 3.
            if (mSearchSummaryView == null) {
                mSearchSummaryView = createView(itemModels.size());
            }
            mSearchSummaryView.setTitleText(mContext.getString(R.string.rce_search_friend, itemModels.size()),
                    mContext.getString(R.string.rce_search_friend_category));
            // The list type matches the "type" extra that "show more" sends: 1 for contact
            // search, 6 for add-contact search.
            if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
                mSearchSummaryView.setListData(itemModels, SearchActivity.TYPE_CONTACT_SEARCH);
            } else if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
                mSearchSummaryView.setListData(itemModels, SearchActivity.TYPE_ADD_CONTACT_SEARCH);
            }
            callback.onResult(mSearchSummaryView);
        }
    }
}
