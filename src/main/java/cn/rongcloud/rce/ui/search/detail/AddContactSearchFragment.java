/*
 * Searches people through remote search endpoints, shows the hits as selectable rows and hands the
 * chosen user ids back to the calling activity. A search runs through onSearch, or at once from
 * initView in tag-detail mode. Each search gets a fresh callback from
 * getSearchResultVOResultCallback, which fills the adapter or shows the no-result view.
 * AddContactSearchAdapter draws each row and toggles it in the shared selected-contact map. The
 * confirm button reads that same map, so the rows and the button always share one selection.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.UserListVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.group.SelectedContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.search.SearchFragment;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.ArrayList;
import java.util.List;

public class AddContactSearchFragment extends DetailSearchFragment {

    /**
     * Built for each search, so the no-result message names that search's text.
     */
    AcEmmHttpClientHelper.ResultCallback<SearchResultVO> callback;
    /**
     * Counts the callbacks built so far. Each callback keeps its own number and drops any reply
     * whose number is no longer current. For example, typing "a" gives callback 1 and then "ab"
     * gives callback 2, so a late reply for 1 is ignored because 1 != 2.
     */
    private int searchSeq;

    @Override
    protected void initView() {
        searchLayout.setVisibility(View.VISIBLE);
        // The count label opens the selected-contact list only when something is selected. It
        // starts through the host activity, so the result goes to the activity rather than to this
        // fragment.
        searchCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedContactList().size() > 0) {


                    Intent intent = new Intent(getActivity(), SelectedContactActivity.class);
                    getActivity().startActivityForResult(intent, 54);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the result from every selected id except those already in
                // selectedStaffIds. When selectedStaffIds is null, nothing is left out. The list
                // goes back under "selectedContacts" with RESULT_OK, and the host then finishes.
                ArrayList<String> selectedContacts = new ArrayList<>();

                for (String userId : getSelectedContactList().keySet()) {
                    if (selectedStaffIds != null && selectedStaffIds.contains(userId)) {
                        continue;
                    }
                    selectedContacts.add(userId);
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedContacts", selectedContacts);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        // In tag-detail mode the search needs no typed text: it runs as soon as the view is set
        // up, using selectTag. A callback is made here only if none exists yet, and its no-result
        // message names a fixed label instead of search text.
        if (mType == SearchActivity.TYPE_ADD_LABLE_SEARCH_DETAIL) {
            //按标签搜索联系人
            if (callback == null) {
                callback = getSearchResultVOResultCallback("标签");
            }
            EMMTask.getInstance().getSearchTagList(selectTag, "1", "100", callback, "search/searchTagList");

        }
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        return new AddContactSearchAdapter(getActivity(), new OnSearchListener() {
            @Override
            public void onResultItemClick(String key) {
                onSearchResultItemClick(key);
            }

            @Override
            public void onClearSearchContent() {
                clearSearchContent();
            }
        }, false, null);
    }

    @Override
    protected void onSearch(final String content) {
        // getArguments() must not be null here, because the bundle is read without a check.
        Bundle bundle = getArguments();
        String departmentId = bundle.getString("departId");
        // A new callback per search moves searchSeq forward, so any reply still pending from an
        // earlier search is discarded.
        callback = getSearchResultVOResultCallback(content);
        String SPIN_INTERFACE_NAME = "search/searchPersonList";
        // mType picks the endpoint path. The contact type and any type not listed here both use
        // the person-list endpoint.
        switch (mType) {
            case SearchActivity.TYPE_ADD_POSITION_SEARCH:
                //按岗位名称搜索
                SPIN_INTERFACE_NAME = "search/searchPosList";
                break;
            case SearchActivity.TYPE_ADD_CONTACT_SEARCH:
                //按用户名称搜索
                SPIN_INTERFACE_NAME = "search/searchPersonList";
                break;
            case SearchActivity.TYPE_ADD_POST_SEARCH:
                SPIN_INTERFACE_NAME = "search/searchJobList";
                break;
            default:
                break;
        }

        EMMTask.getInstance().getSearchListByType(content, "1", "100", callback, SPIN_INTERFACE_NAME);
    }

    @NonNull
    private AcEmmHttpClientHelper.ResultCallback<SearchResultVO> getSearchResultVOResultCallback(final String content) {
        // The replies arrive asynchronously, so only the reply of the latest search is shown.
        final int seq = ++searchSeq;
        return new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
            @Override
            public void onSuccess(SearchResultVO searchResultVO) {
                if (seq != searchSeq) {
                    return;
                }
                // Each UserListVO is wrapped as a people item in server order. An empty list leads
                // to the same no-result view as a failed request.
                List<ItemModel> modelList = new ArrayList<>();
                // A null user list counts as no result.
                if (searchResultVO.getUserList() != null) {
                    for (UserListVO userVO : searchResultVO.getUserList()) {
                        modelList.add(new ItemModel.PeopleItemModel(userVO));
                    }
                }
                if (modelList.size() == 0) {
                    showNoResult(content);
                } else {
                    // The adapter mode passed here is always the contact-search type, whatever
                    // mType is, and the adapter's detail icon depends on that mode.
                    listAdapter.setModelList(modelList, SearchActivity.TYPE_ADD_CONTACT_SEARCH);
                    showResult(modelList.size());
                }

                // Runs after every accepted reply, hits or none, so the selection text stays in
                // step with the shared selected map.
                setSelectedShowText();
            }

            @Override
            public void onFail(RceErrorCode errorCode, SearchResultVO searchResultVO) {
                if (seq != searchSeq) {
                    return;
                }
                // A failed request shows the same no-result view as an empty reply, naming the
                // text that was searched.
                showNoResult(content);
            }
        };
    }

    /**
     * Renders people rows with match highlighting, a three-state checkbox and a permission check.
     * A tap removes the person from the shared selected map, or looks up their organization data
     * before adding them.
     */
    public static class AddContactSearchAdapter extends ResultListAdapter {
        private OnSearchListener mListener;
        private SearchFragment currentFragment;

        public AddContactSearchAdapter(Context context, OnSearchListener listener, boolean isOneLevelSearch, SearchFragment fragment) {
            super(context, isOneLevelSearch);
            mListener = listener;
            currentFragment = fragment;
        }

        @Override
        protected void onBindView(ViewHolder holder, int position) {
            // These rows never drill down, so the next-level arrow is always hidden.
            holder.linearNextLevel.setVisibility(View.GONE);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.rce_search_highlight));
            ItemModel.PeopleItemModel person = ((ItemModel.PeopleItemModel) itemModelList.get(position));
            String portraitUri = person.portraitUrl;
            // An empty portrait URL is replaced by a generated avatar built from the person's name
            // and id.
            if(TextUtils.isEmpty(portraitUri)){
                portraitUri=DefaultPortraitGenerate.generateDefaultAvatar(person.name,person.id);
            }
            holder.portraitView.setAvatar(Uri.parse(portraitUri));
            // The plain text is set first and shows the alias if there is one, otherwise the name.
            // The branches below only replace it when a match range exists.
            holder.titleView.setText(TextUtils.isEmpty(person.alias) ? person.name : person.alias);
            if (!TextUtils.isEmpty(person.alias)) {
                if (person.aliasMatchStart >= 0 && person.aliasMatchEnd >= 0) {

                    SpannableStringBuilder builder = new SpannableStringBuilder(person.alias);
                    builder.setSpan(foregroundColorSpan, person.aliasMatchStart, person.aliasMatchEnd, Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(builder);
                } else if (!TextUtils.isEmpty(person.name)) {
                    if (person.nameMatchStart >= 0 && person.nameMatchEnd >= 0) {
                        // The alias had no match but the name did, so the title becomes
                        // "alias(name)" and the name range moves by the prefix length. For
                        // example, alias "Tom", name "Thomas" and match 0..3 give prefix "Tom(" of
                        // length 4, so the span is 4..7 over "Tho".
                        StringBuilder stringBuilder = new StringBuilder(person.alias + "(");
                        int nameMatchStart = stringBuilder.length() + person.nameMatchStart;
                        int nameMatchEnd = stringBuilder.length() + person.nameMatchEnd;
                        stringBuilder.append(person.name + ")");
                        SpannableStringBuilder builder = new SpannableStringBuilder(stringBuilder);
                        builder.setSpan(foregroundColorSpan, nameMatchStart, nameMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(builder);
                    }
                }
            } else if (!TextUtils.isEmpty(person.name)) {
                if (person.nameMatchStart >= 0 && person.nameMatchEnd >= 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(person.name);
                    builder.setSpan(foregroundColorSpan, person.nameMatchStart, person.nameMatchEnd, Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(builder);
                }
            }
            holder.detailView.setText(person.orgPath);
            // The detail line is hidden when the person has no organization path.
            holder.detailView.setVisibility(TextUtils.isEmpty(person.orgPath) ? View.GONE : View.VISIBLE);

            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox has three states. It is grey and full when selected but not checkable,
            // full when selected, and empty when not selected.
            if (getSelectedList().containsKey(person.id) && !getSelectedList().get(person.id).isCheckable()) {
                holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
            } else {
                if (getSelectedList().containsKey(person.id)) {
                    holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                } else {
                    holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                }
            }
            // People the IAM check does not grant are dimmed to about half opacity, and their
            // checkbox is replaced by the disabled image. 127 is half of the 0..255 image alpha.
            // setImageAlpha exists only from JELLY_BEAN, so older devices use setAlpha(int).
            if (!IAM.granted(person.id, person.isExecutive)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.portraitView.setAlpha(127);
                } else {
                    holder.portraitView.setImageAlpha(127);
                }
                holder.titleView.setAlpha(0.5f);
                holder.detailView.setAlpha(0.5f);
                holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_disable);
            }
            // The detail icon appears only in contact-search mode. It opens the user's detail page
            // with a flag marking that it was opened from search selection.
            if (getModeType() == SearchActivity.TYPE_ADD_CONTACT_SEARCH) {
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra(Const.USER_ID, itemModelList.get(position).id);
                        intent.putExtra("from_search_select", true);
                        context.startActivity(intent);
                    }
                });
            }
        }

        @Override
        protected View.OnClickListener onCreateClickListener(View view, final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ItemModel.PeopleItemModel person = ((ItemModel.PeopleItemModel) itemModelList.get(position));
                    // Taps do nothing on people that are not granted, matching the dimmed look
                    // from onBindView.
                    if (!IAM.granted(person.id, person.isExecutive)) {
                        return;
                    }
                    //不可选择
                    if (getSelectedList().containsKey(person.id) && !getSelectedList().get(person.id).isCheckable()) {
                        return;
                    }

                    //已选中->删除
                    if (getSelectedList().containsKey(person.id)) {
                        getSelectedList().remove(person.id);
                        if (mListener != null) {
                            mListener.onResultItemClick(person.id);
                        }
                        // The adapter built in onCreateAdapter gets a null fragment, so this count
                        // callback only runs for adapters made with a fragment.
                        if (currentFragment != null) {
                            currentFragment.OnSelectedCountChanged();
                        }
                        notifyDataSetChanged();
                    } else {//new add
                        // Adding waits for an asynchronous organization lookup, so the row stays
                        // unchecked until the reply arrives. A second tap before then starts
                        // another lookup, and because both replies are stored under the same id,
                        // the last one wins.
                        OrganizationTask.getInstance().getAllOrganizationInfo(
                                person.id, false, new SimpleResultCallback<List<OrganizationMemberInfo>>() {

                                    @Override
                                    public void onSuccessOnUiThread(List<OrganizationMemberInfo> results) {
                                        SelectedContactInfo contactInfo = new SelectedContactInfo();
                                        // The first record gives id, name, portrait and path,
                                        // while the path ids come from all records. With no
                                        // records, the search row's own id, name and portrait are
                                        // used and no path is set.
                                        if (results != null && results.size() > 0) {

                                            OrganizationMemberInfo organizationMemberInfo = results.get(0);
                                            contactInfo.setId(organizationMemberInfo.getId());
                                            contactInfo.setName(organizationMemberInfo.getName());
                                            contactInfo.setPortraitUrl(organizationMemberInfo.getPortraitUrl());
                                            contactInfo.setPathIds(OrganizationHelper.getPathIdsFromMemberInfo(results));
                                            contactInfo.setOrganizationPath(
                                                    OrganizationHelper.getPathString(organizationMemberInfo.getPath()));
                                        } else {
                                            contactInfo.setId(person.id);
                                            contactInfo.setName(person.name);
                                            contactInfo.setPortraitUrl(person.portraitUrl);
                                        }
                                        getSelectedList().put(person.id, contactInfo);
                                        if (mListener != null) {
                                            mListener.onResultItemClick(person.id);
                                        }
                                        if (currentFragment != null) {
                                            currentFragment.OnSelectedCountChanged();
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                    }
                }
            };
        }

    }

    /**
     * onResultItemClick gets the user id after each add or remove, and onClearSearchContent is a
     * hook for clearing the search text.
     */
    public interface OnSearchListener {
        void onResultItemClick(String key);

        void onClearSearchContent();
    }
}
