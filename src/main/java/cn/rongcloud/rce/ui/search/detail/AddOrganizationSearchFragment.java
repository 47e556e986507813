/*
 * Runs a department search inside contact selection and lets the user pick contacts from the
 * results. onSearch sends the query to a remote organization search and turns each department in
 * the reply into an item model for the adapter, or shows an empty state. Tapping a result opens
 * SearchSelectContactActivity for that department with request code 56. The count bar opens
 * SelectedContactActivity with code 54, and confirm returns the picked IDs. The adapter's
 * selection helper writes to the map from SelectContactActivity.getSelectedList(), then calls
 * OnSelectedCountChanged so the counter text refreshes.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.group.SelectConfig;
import cn.rongcloud.rce.ui.group.SelectContactActivity;
import cn.rongcloud.rce.ui.group.SelectContactUtils;
import cn.rongcloud.rce.ui.group.SelectedContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.search.SearchFragment;
import cn.rongcloud.rce.ui.search.SearchSelectContactActivity;

import java.util.ArrayList;
import java.util.List;

public class AddOrganizationSearchFragment extends DetailSearchFragment {

    /**
     * Read from the "type" argument when the fragment is created.
     */
    private int type;
    /**
     * Query counter; each onSearch call takes the next value and each callback keeps its own copy.
     * Example: typing "a" gives seq 1 and "ab" gives seq 2; if the reply for "a" arrives last, 1
     * != 2 and it is dropped.
     */
    private int searchSeq;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
    }

    @Override
    protected void initView() {
        searchLayout.setVisibility(View.VISIBLE);
        // The list screen opens only when at least one contact is selected. It starts from the
        // host activity, so code 54 comes back to the activity's onActivityResult, not to this
        // fragment.
        searchCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedContactList().size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            SelectedContactActivity.class);
                    getActivity().startActivityForResult(intent, 54);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contacts already in selectedStaffIds are skipped, so only new picks are
                // returned; a null selectedStaffIds skips nothing. Example: selected {a, b, c}
                // with selectedStaffIds {b} returns [a, c] under "selectedContacts".
                ArrayList<String> list = new ArrayList<>();
                for (String id : getSelectedContactList().keySet()) {
                    if (selectedStaffIds != null && selectedStaffIds.contains(id)) {
                        continue;
                    }
                    list.add(id);
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedContacts", list);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void OnSelectedCountChanged() {
        // Called by the adapter after it changes the shared selection, so the count text matches
        // the map.
        setSelectedShowText();
    }


    @Override
    protected void onSearch(final String content) {
        // The search always asks for page "1" with "100" rows, so at most one page of departments
        // is shown for a query. Only the reply of the latest query is shown.
        final int seq = ++searchSeq;
        EMMTask.getInstance().getSearchListByType(content, "1", "100", new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {

            @Override
            public void onSuccess(SearchResultVO data) {
                // Stale reply from an older query; showing it would overwrite newer results.
                if (seq != searchSeq) {
                    return;
                }

                List<SearchOrganizationInfo> listData = new ArrayList<>();

                // Only the department list of the reply is read, so these results hold departments
                // only.
                for (DeptListVO model : data.getDeptList()) {
                    listData.add(new SearchOrganizationInfo(model));
                }
                showResult(listData, content);
            }

            @Override
            public void onFail(RceErrorCode errorCode, SearchResultVO data) {
                if (seq != searchSeq) {
                    return;
                }
                // A failed request shows the same empty state as a query with no matches.
                showNoResult(content);
            }
        }, "search/searchOrgList");
    }

    /**
     * Wraps each result in an OrganizationItemModel. An empty list goes to the no-result view;
     * otherwise the adapter gets the models in organization-search mode and the count overload
     * shows how many there are.
     */
    private void showResult(List<SearchOrganizationInfo> list, String query) {
        List<ItemModel.OrganizationItemModel> itemModelList = new ArrayList<>();
        for (final SearchOrganizationInfo info : list) {
            ItemModel.OrganizationItemModel model = new ItemModel.OrganizationItemModel(info);
            itemModelList.add(model);
        }

        if (itemModelList.isEmpty()) {
            showNoResult(query);
        } else {
            listAdapter.setModelList(itemModelList, SearchActivity.TYPE_ORGANIZATION_SEARCH);
            showResult(itemModelList.size());
        }
    }


    @Override
    protected ResultListAdapter onCreateAdapter() {
        // The fragment is passed in so the adapter can start activities from its host and report
        // selection changes back.
        return new AddOrganizationSearchAdapter(getActivity(), false,this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Selections may have changed in the screens opened with codes 54 or 56. Rebinding
        // recomputes each row's check state from the shared map.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Binds department rows. It opens a department's member picker on row click and can add or
     * remove a whole department's staff from the shared selection.
     */
    public static class AddOrganizationSearchAdapter extends ResultListAdapter implements View.OnClickListener {
        LayoutInflater inflater;
        private SearchFragment currentFragment;

        public AddOrganizationSearchAdapter(Context context, boolean showBottomView, SearchFragment searchFragment) {
            super(context, showBottomView);
            inflater = LayoutInflater.from(context);
            currentFragment = searchFragment;
        }


        @Override
        protected void onBindView(ViewHolder holder, int position) {
            // nameMatchStart and nameMatchEnd mark the matched part of the name. For "Sales Team"
            // with 0 and 5, only "Sales" is coloured. The range must lie inside the name, or
            // setSpan throws.
            ItemModel.OrganizationItemModel model = (ItemModel.OrganizationItemModel) itemModelList.get(position);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight));
            SpannableStringBuilder spanName = new SpannableStringBuilder(model.name);
            spanName.setSpan(foregroundColorSpan, model.nameMatchStart, model.nameMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next-level container gets this adapter as its listener and the position as its
            // tag, which onClick reads back. It is then hidden, so the whole row is the click
            // target.
            holder.linearNextLevel.setOnClickListener(this);
            holder.linearNextLevel.setTag(position);
            holder.linearNextLevel.setVisibility(View.GONE);
            holder.rightIcon.setVisibility(View.GONE);
            // 文本
            holder.titleView.setText(spanName);
            // 头像
            if (model.organizationType == OrganizationType.NORMAL_COMPANY) {
                holder.portraitView.setAvatar(model.portraitUrl, R.drawable.rce_ic_my_organize);
            } else {
                holder.portraitView.setAvatar(model.portraitUrl, R.drawable.rce_ic_tab_team);
            }
            holder.checkBox.setVisibility(View.GONE);
            // checkType is recomputed on every bind from the department id and its member count,
            // so it follows the current shared selection rather than a stale value.
            model.checkType = SelectContactUtils.getDepartmentOrCompanyCheckType(model.id, model.count);
            SelectContactUtils.updateCheckBoxDisplay(model.checkType, holder.checkBox);
        }


        @Override
        public void onClick(View v) {

            // The tag set in onBindView holds the row position. The call and VoIP ids lead to no
            // action here.
            if (v.getId() == R.id.rce_right_nextLevel_Container) {
                sartNextSelectContacts((int) v.getTag());
            } else if (v.getId() == R.id.iv_conference_call
                    || v.getId() == R.id.iv_voip_audio
                    || v.getId() == R.id.iv_voip_video
                    || v.getId() == R.id.iv_conference_voip_audio
                    || v.getId() == R.id.iv_conference_voip_video) {
            }
        }

        @Override
        protected View.OnClickListener onCreateClickListener(View view, final int position) {
            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sartNextSelectContacts(position);
                }
            };
        }

        /**
         * Checking a department loads its staff members. For each member it loads that member's
         * organization info to build path IDs and a path string from the first entry. Contacts
         * collect in list, and the batch goes into the shared map when the callback for the last
         * member's index runs. Then the fragment's counter is refreshed.
         */
        private void switchCheckedOrganization(final ItemModel.OrganizationItemModel departmentModel, boolean isChecked) {
            if (isChecked) {
                List<OrganizationType> organizationTypeList = new ArrayList<>();
                organizationTypeList.add(OrganizationType.STAFF);
                final List<SelectedContactInfo> list = new ArrayList<>();
                OrganizationTask.getInstance().getAllOrganizationMembers(departmentModel.id, organizationTypeList, true, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(final List<OrganizationMemberInfo> memberInfoList) {
                        for (int i = 0; i < memberInfoList.size(); i++) {
                            final OrganizationMemberInfo memberInfo = memberInfoList.get(i);
                            final int index = i;
                            OrganizationTask.getInstance().getAllOrganizationInfo(memberInfo.getId(), false, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                                @Override
                                public void onSuccessOnUiThread(List<OrganizationMemberInfo> organizationInfoList) {
                                    SelectedContactInfo contact = new SelectedContactInfo();
                                    contact.setId(memberInfo.getId());
                                    contact.setName(memberInfo.getName());
                                    contact.setPortraitUrl(memberInfo.getPortraitUrl());
                                    contact.setExecutive(memberInfo.isExecutive());
                                    contact.setPathIds(OrganizationHelper.getPathIdsFromMemberInfo(organizationInfoList));
                                    contact.setOrganizationPath(OrganizationHelper.getPathString(organizationInfoList.get(0).getPath()));
                                    list.add(contact);
                                    if (index == memberInfoList.size() - 1) {
                                        for (SelectedContactInfo contact1 : list) {
                                            SelectContactActivity.getSelectedList().put(contact1.getId(), contact1);
                                        }
                                        currentFragment.OnSelectedCountChanged();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Unchecking removes every selected contact whose pathIds text contains this
                // department id and that is checkable. Contacts with empty pathIds are kept.
                List<SelectedContactInfo> removeList = new ArrayList<>();
                for (SelectedContactInfo info : SelectContactActivity.getSelectedList().values()) {
                    if (!TextUtils.isEmpty(info.getPathIds())) {
                        if (info.getPathIds().contains(departmentModel.id) && info.isCheckable()) {
                            removeList.add(info);
                        }
                    }
                }
                // Removal runs after the loop over values() ends. Removing from the map during
                // that loop would throw ConcurrentModificationException.
                for (SelectedContactInfo info : removeList) {
                    SelectContactActivity.getSelectedList().remove(info.getId());
                }
                currentFragment.OnSelectedCountChanged();
            }
        }

        /**
         * Builds a one-element path holding only this department, plus a config that includes the
         * department path and marks a second picker instance. It sends the department id and
         * back_finish true, and starts from the fragment's activity with code 56.
         */
        private void sartNextSelectContacts(int position) {
            ItemModel.OrganizationItemModel model = (ItemModel.OrganizationItemModel) itemModelList.get(position);
            Intent intent = new Intent(context, SearchSelectContactActivity.class);
            SelectConfig selectConfig = new SelectConfig();
            selectConfig.setIncludeDepartmentPath(true);
            selectConfig.setSecondInstance(true);
            ArrayList<OrganizationPathInfo> pathList = new ArrayList<>();
            OrganizationPathInfo pathInfo = new OrganizationPathInfo(model.id, model.name, OrganizationType.DEPARTMENT);
            pathList.add(pathInfo);
            intent.putParcelableArrayListExtra("path_list", pathList);
            intent.putExtra("selectConfig", selectConfig);
            intent.putExtra("depart_id", model.id);
            intent.putExtra("back_finish", true);
            currentFragment.getActivity().startActivityForResult(intent, 56);
        }
    }


}
