/*
 * Builds the contact section of a summary search. For a visitor account it searches friends by
 * name, for anyone else it searches staff, and it turns the hits into PeopleItemModel rows. The
 * SearchSummaryView is created on the first non-empty result and reused afterwards, with its title
 * count and list replaced on later searches, while an empty result reports null to the callback.
 * selectType, set only in the constructor, picks the adapter, the detail type passed with the list
 * and where "show more" leads. Replies whose query no longer equals mSearchText, or that arrive
 * once isUiDestroy is set, are dropped.
 */
package cn.rongcloud.rce.ui.search.summary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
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
import cn.rongcloud.rce.ui.search.detail.AddContactSearchFragment;
import cn.rongcloud.rce.ui.search.detail.ContactSearchFragment;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchModule extends SearchModule {
    /**
     * Compared against TYPE_SUMMARY_SEARCH and TYPE_ADD_SUMMARY_SEARCH throughout; it is assigned
     * only in the constructor.
     */
    private int selectType;
    /**
     * Created by createView along with the summary view, so it is null until the first non-empty
     * result.
     */
    private ResultListAdapter listAdapter;


    public ContactSearchModule(Context context, int type) {
        super(context);
        selectType = type;
    }


    @Override
    public void refresh() {
        // Only the add-contact summary refreshes its rows, and the null check covers the time
        // before any result has arrived.
        if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onSearch(final String content, final SearchResultCallback callback){
        // Visitors search only their friends, while every other user type searches all staff.
        if (CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.VISITOR)) {
            FriendTask.getInstance().searchFriendsWithName(content, new SimpleResultCallback<List<SearchStaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfoList) {
                    // The query may have changed while the request ran. For example, a reply for
                    // "li" that arrives after the text has become "lin" is dropped.
                    if (!mSearchText.equals(content)) {
                        return;
                    }
                    showResult(searchStaffInfoList,callback);
                }
            });
        } else {
            UserTask.getInstance().searchStaff(content, new SimpleResultCallback<List<SearchStaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfoList) {
                    if (!mSearchText.equals(content)) {
                        return;
                    }
                    showResult(searchStaffInfoList,callback);
                }
            });
        }
    }

    private SearchSummaryView createView(int count) {
        if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
            // Add-contact mode uses AddContactSearchFragment's adapter and hands it the owning
            // fragment.
            listAdapter = new AddContactSearchFragment.AddContactSearchAdapter(mContext, null, true, getFragment());
        } else if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
            // The normal summary uses the contact search adapter, and in selectable mode a row
            // click returns the contact instead of opening its details.
            listAdapter = new ContactSearchFragment.ContactSearchAdapter(mContext, true);
            boolean isSelectable = getFragment().getArguments().getBoolean(Const.CONTACT_SELECTABLE);
            if (isSelectable) {
                listAdapter.setOnContactItemClickListener(new OnContactItemClickListener() {
                    @Override
                    public void onClick(String userId, String userName, String portraitUri) {
                        // The chosen user's id, name and portrait go back to the caller with
                        // RESULT_OK, and then the hosting activity finishes.
                        Intent intent = new Intent();
                        intent.putExtra(Const.USER_ID, userId);
                        intent.putExtra(Const.USER_NAME, userName);
                        intent.putExtra(Const.PORTRAIT, portraitUri);
                        getFragment().getActivity().setResult(Activity.RESULT_OK, intent);
                        getFragment().getActivity().finish();
                    }
                });
            }
        }
        SearchSummaryView view = new SearchSummaryView(mContext, listAdapter);
        // The title count is the size at creation time, and showResult sets it again on every
        // search.
        view.setTitleText(mContext.getString(R.string.rce_search_friend, count),
            mContext.getString(R.string.rce_search_friend_category));
        view.setShowMoreClickListener(new SearchSummaryView.IShowMoreListener() {
            @Override
            public void onShowMoreClicked() {
                // Show more opens a full search screen for the current text, using the detail type
                // that matches the mode.
                if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    boolean isSelectable = getFragment().getArguments().getBoolean(Const.CONTACT_SELECTABLE);
                    intent.putExtra(Const.CONTACT_SELECTABLE,isSelectable);
                    intent.putExtra("type", SearchActivity.TYPE_CONTACT_SEARCH);
                    intent.putExtra("search_text", mSearchText);
                    // In selectable mode the full list is started for a result, so a contact
                    // picked there comes back under SELECT_CONTACT_CARD_BY_SEARCH.
                    if (isSelectable) {
                        getFragment().getActivity().startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
                    } else {
                        mContext.startActivity(intent);
                    }
                } else if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
                    // The add-contact full search is also started for a result, with its own
                    // request code.
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("type", SearchActivity.TYPE_ADD_CONTACT_SEARCH);
                    intent.putExtra("search_text", mSearchText);
                    getFragment().getActivity().startActivityForResult(intent, 56);
                }
            }
        });
        return view;
    }


    private void showResult(List<SearchStaffInfo> searchStaffInfoList, SearchResultCallback callback) {
        // Once the UI is destroyed nothing is shown and the callback is not called.
        if (isUiDestroy) {
            return;
        }

        ArrayList<ItemModel> list = new ArrayList<>();

        for (SearchStaffInfo item : searchStaffInfoList) {
            ItemModel.PeopleItemModel pim = new ItemModel.PeopleItemModel(item);
            list.add(pim);
        }

        // A null view tells the caller that this section has no hits.
        if (list.isEmpty()) {
            callback.onResult(null);
        } else {
            // The view is built only once; later searches reuse it and its adapter.
            if (mSearchSummaryView == null) {
                mSearchSummaryView = createView(list.size());
            }

            mSearchSummaryView.setTitleText(mContext.getString(R.string.rce_search_friend, list.size()),
                    mContext.getString(R.string.rce_search_friend_category));
            // The detail type passed with the list follows the mode. For example, rows in
            // TYPE_SUMMARY_SEARCH are set as TYPE_CONTACT_SEARCH.
            if (selectType == SearchActivity.TYPE_SUMMARY_SEARCH) {
                mSearchSummaryView.setListData(list, SearchActivity.TYPE_CONTACT_SEARCH);
            } else if (selectType == SearchActivity.TYPE_ADD_SUMMARY_SEARCH) {
                mSearchSummaryView.setListData(list, SearchActivity.TYPE_ADD_CONTACT_SEARCH);
            }

            callback.onResult(mSearchSummaryView);
        }
    }
}
