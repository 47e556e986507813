/*
 * Searches a group's members to add them to, or remove them from, the group's mute whitelist or
 * blacklist. initData copies the "from", Const.REMOVE and "groupId" arguments into fields, and
 * initView uses them to set up the bottom bar and, in removal mode, a horizontal strip of the
 * staff already chosen. onSearch reads the "type" argument and sends the query to one of two
 * helpers; each fills the adapter with people rows in mode 17 (checkable) or 20 (plain) after
 * taking a group manager out of the results. Tapping a mode 17 or 18 row toggles that member in
 * the selection and refreshes the strip through onSearchResultItemClick. The confirm and delete
 * buttons build GroupMemberMuteInfo entries and send them through setSelectedMemberMuteStatus,
 * which on success finishes the activity with the ids under "selectedContacts".
 */
package cn.rongcloud.rce.ui.search.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupMemberMuteInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.group.GroupMemberMuteSelectActivity;
import cn.rongcloud.rce.ui.group.SelectedContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.group.SelectedMuteContactActivity;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import io.rong.common.RLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Extends DetailSearchFragment and reuses its views, selection lists and result helpers; the
 * behaviour specific to mute lists depends on the from, isRemove and type arguments.
 */
public class GroupMuteSearchFragment extends DetailSearchFragment {


    /**
     * Group whose members are searched and whose mute statuses are changed; copied from the
     * "groupId" argument.
     */
    private String groupId;
    /**
     * Entry point compared with SearchActivity.FROM_GROUP_MUTE_WHITE_LIST and
     * FROM_GROUP_MUTE_BLACK_LIST; it decides whether the mute buttons act and which mute status a
     * confirm applies.
     */
    private int from;
    /**
     * True when the screen takes members off a mute list, so the members chosen are set back to
     * NORMAL instead of being added.
     */
    private boolean isRemove;


    @Override
    protected void initData() {
        // initView, the click handlers and the status choices all read these three fields, so they
        // must be filled from the arguments before those run.
        from = getArguments().getInt("from");
        isRemove = getArguments().getBoolean(Const.REMOVE);
        groupId = getArguments().getString("groupId");
    }

    @Override
    protected void initView() {
        // For any other "from" value this block is skipped, and the bar keeps whatever the base
        // fragment set up.
        if (from == SearchActivity.FROM_GROUP_MUTE_WHITE_LIST || from == SearchActivity.FROM_GROUP_MUTE_BLACK_LIST) {
            // Removal mode hides the title and the search box and labels the button "remove";
            // chosen members are shown in the horizontal strip built below.
            if (isRemove) {
                titleView.setVisibility(View.GONE);
                groupMemberDeleteTextView.setText(getResources().getString(R.string.rce_remove));
                searchLayout.setVisibility(View.GONE);

                // The delete bar appears only when at least one member is already selected; a null
                // or empty list hides it.
                if (selectedGroupMuteList == null || selectedGroupMuteList.size() == 0) {
                    deleteGroupMemberLayout.setVisibility(View.GONE);
                } else {
                    deleteGroupMemberLayout.setVisibility(View.VISIBLE);
                }

                // The strip is built in code and added to removeMembersFrameLayout; its adapter is
                // later read by onGroupMuteDeleteClick to find which members to change.
                RecyclerView recyclerView = new RecyclerView(getActivity());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);

                removeMembersFrameLayout.addView(recyclerView);
                removeMembersRecyclerAdapter = new RemovedMembersRecyclerAdapter();

                recyclerView.setAdapter(removeMembersRecyclerAdapter);
                // Turns the ids that are already selected into StaffInfo objects so the strip can
                // show them; the strip is filled when the callback runs on the UI thread.
                UserTask.getInstance().getStaffInfoList(selectedGroupMuteList, new SimpleResultCallback<List<StaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                        removeMembersRecyclerAdapter.setData(staffInfos);
                    }
                });

            } else {
                // Add mode keeps the search box visible and labels the button "OK".
                groupMemberDeleteTextView.setText(getResources().getString(R.string.rce_OK));
                searchLayout.setVisibility(View.VISIBLE);
            }
        }


        // The button acts only for the whitelist and blacklist entry points; for any other "from"
        // a tap does nothing.
        groupMemberDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from == SearchActivity.FROM_GROUP_MUTE_WHITE_LIST
                        || from == SearchActivity.FROM_GROUP_MUTE_BLACK_LIST) {
                    onGroupMuteDeleteClick();
                }
            }
        });

        // Opens the screen listing the current selection with request code 54, and only when
        // something is selected; mute entry points get SelectedMuteContactActivity.
        searchCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedContactList().size() > 0) {
                    Intent intent;
                    if (from != SearchActivity.FROM_GROUP_MUTE_WHITE_LIST
                            && from != SearchActivity.FROM_GROUP_MUTE_BLACK_LIST) {
                        intent = new Intent(getActivity(), SelectedContactActivity.class);

                    } else {
                        intent = new Intent(getActivity(), SelectedMuteContactActivity.class);
                    }
                    getActivity().startActivityForResult(intent, 54);
                }
            }
        });

        // Sends only ids that were newly chosen: an id already in selectedStaffIds is skipped. For
        // example, a selection of {a, b, c} with selectedStaffIds {b} gives [a, c]; if
        // selectedStaffIds is null, every selected id is kept.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectedList = new ArrayList<>();
                for (String id : getSelectedContactList().keySet()) {
                    if (selectedStaffIds == null || !selectedStaffIds.contains(id)) {
                        selectedList.add(id);
                    }
                }
                // Mute entry points apply the statuses right away; any other entry point just
                // returns the ids to the caller under "selectedContacts" and finishes.
                if (from == SearchActivity.FROM_GROUP_MUTE_WHITE_LIST
                        || from == SearchActivity.FROM_GROUP_MUTE_BLACK_LIST) {
                    onGroupMuteConfirmClick(selectedList);
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectedContacts", selectedList);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        });
    }

    /**
     * Called after every toggle in modes 17 and 18. In removal mode for a mute list it fetches
     * selectedGroupMuteList again, redraws the strip and shows the delete bar only if any staff
     * came back; otherwise, or when the fragment is not added, the base handling runs.
     */
    @Override
    public void onSearchResultItemClick(String id) {
        if (isAdded() && isRemove && (from == SearchActivity.FROM_GROUP_MUTE_WHITE_LIST || from == SearchActivity.FROM_GROUP_MUTE_BLACK_LIST)) {
            UserTask.getInstance().getStaffInfoList(selectedGroupMuteList, new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                    removeMembersRecyclerAdapter.setData(staffInfos);
                    if (staffInfos == null || staffInfos.size() == 0) {
                        deleteGroupMemberLayout.setVisibility(View.GONE);
                    } else {
                        deleteGroupMemberLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            super.onSearchResultItemClick(id);
        }

    }

    @Override
    protected void onSearch(final String content) {

        // This local copy hides the field but reads the same Const.REMOVE argument.
        boolean isRemove = getArguments().getBoolean(Const.REMOVE);

        // Routing by "type": the plain list types search all group members when adding and search
        // only that mute list when removing, while the *_MEMBER types search the mute list without
        // checkboxes (mode 20). Any other type starts no search.
        switch (getArguments().getInt("type")) {
            case SearchActivity.TYPE_GROUP_MUTE_BLACK_LIST:
                if (isRemove) {
                    handleMuteListSearch(content, GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST, true);
                } else {
                    handleGroupMemberListSearch(content);
                }
                break;
            case SearchActivity.TYPE_GROUP_MUTE_BLACK_LIST_MEMBER:
                handleMuteListSearch(content, GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST, false);
                break;
            case SearchActivity.TYPE_GROUP_MUTE_WHITE_LIST:
                if (isRemove) {
                    handleMuteListSearch(content, GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST, true);

                } else {
                    handleGroupMemberListSearch(content);
                }
                break;
            case SearchActivity.TYPE_GROUP_MUTE_WHITE_LIST_MEMBER:
                handleMuteListSearch(content, GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST, false);
                break;

        }
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        return new GroupMuteSearchAdapter(getActivity());
    }

    /**
     * Searches only the members whose mute status equals muteStatus. An empty result shows the
     * no-result view; otherwise the group info is loaded first, so that a manager can be taken out
     * before the rows appear. showCheckBox picks mode 17 (checkable) or mode 20 (plain contact
     * rows).
     */
    private void handleMuteListSearch(final String content,
                                      GroupTask.GroupMemberMuteStatus muteStatus, final boolean showCheckBox) {
        // Hands the current selection to the adapter so that rows render already checked and taps
        // update that same list.
        listAdapter.setSelectedDeleteGroupMemberList(selectedGroupMuteList);
        final String groupId = getArguments().getString("groupId");
        GroupTask.getInstance().searchMuteListStaffFromGroup(content, groupId, muteStatus,
                new SimpleResultCallback<List<SearchStaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(final List<SearchStaffInfo> searchStaffInfos) {
                        final ArrayList<ItemModel.PeopleItemModel> modelList = new ArrayList<>();
                        for (SearchStaffInfo info : searchStaffInfos) {
                            modelList.add(new ItemModel.PeopleItemModel(info));
                        }
                        if (modelList.size() == 0) {
                            showNoResult(content);
                        } else {
                            GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
                                @Override
                                public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                    // Drop a group manager from the results
                                    Iterator<ItemModel.PeopleItemModel> iterator = modelList.iterator();
                                    while (iterator.hasNext()) {
                                        ItemModel.PeopleItemModel itemModel = iterator.next();
                                        if (groupInfo.getManagerId().contains(itemModel.id)) {
                                            // The break that follows this removal is required: the
                                            // removal goes through the list rather than the
                                            // iterator, so another iterator.next() would throw
                                            // ConcurrentModificationException.
                                            modelList.remove(itemModel);
                                            if (showCheckBox) {
                                                listAdapter.setModelList(modelList, 17);
                                            } else {
                                                listAdapter.setModelList(modelList, 20);
                                            }
                                            showResult(modelList.size());
                                            break;

                                        }
                                    }
                                    if (showCheckBox) {
                                        listAdapter.setModelList(modelList, 17);
                                    } else {
                                        listAdapter.setModelList(modelList, 20);
                                    }
                                    showResult(modelList.size());
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Searches every group member and always shows checkable rows in mode 17, taking a manager out
     * in the same way as handleMuteListSearch.
     */
    private void handleGroupMemberListSearch(final String content) {
        listAdapter.setSelectedDeleteGroupMemberList(selectedGroupMuteList);
        final String groupId = getArguments().getString("groupId");
        UserTask.getInstance().searchStaffFromGroup(content, groupId,
                new SimpleResultCallback<List<SearchStaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(final List<SearchStaffInfo> searchStaffInfos) {
                        final ArrayList<ItemModel.PeopleItemModel> modelList = new ArrayList<>();
                        for (SearchStaffInfo info : searchStaffInfos) {
                            // Reads each hit's group membership from the local database inside the
                            // UI-thread callback, to get the member's nickname in this group.
                            GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(groupId, info.getId());
                            // When a nickname exists, the highlight range is recomputed against
                            // the nickname. For nickname "Alice Wu" and query "Wu", start is 6 and
                            // end is 8. If the query is not in the nickname, indexOf gives -1, so
                            // "Bo" gives start -1 and end 1, and the binders skip the highlight
                            // because start is negative.
                            if (!TextUtils.isEmpty(groupMemberInfo.getNickName())) {
                                info.setNameMatchStart(groupMemberInfo.getNickName().indexOf(content));
                                info.setNameMatchEnd(groupMemberInfo.getNickName().indexOf(content) + content.length());
                            }
                            modelList.add(new ItemModel.GroupPeopleItemModel(groupMemberInfo.getNickName(), info));
                        }
                        if (modelList.size() == 0) {
                            showNoResult(content);
                        } else {
                            GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
                                @Override
                                public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                    // The break after the removal below is required for the same
                                    // reason as in handleMuteListSearch: the list is changed
                                    // outside the iterator.
                                    Iterator<ItemModel.PeopleItemModel> iterator = modelList.iterator();
                                    while (iterator.hasNext()) {
                                        ItemModel.PeopleItemModel itemModel = iterator.next();
                                        if (groupInfo.getManagerId().contains(itemModel.id)) {
                                            modelList.remove(itemModel);
                                            listAdapter.setModelList(modelList, 17);
                                            showResult(modelList.size());
                                            break;

                                        }
                                    }
                                    listAdapter.setModelList(modelList, 17);
                                    showResult(modelList.size());
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Builds one entry per member in the strip: NORMAL in removal mode, otherwise the mute status
     * that matches the entry point. An empty strip sends nothing and shows no dialog.
     */
    private void onGroupMuteDeleteClick() {

        ArrayList<GroupMemberMuteInfo> list = new ArrayList<>();
        ArrayList<String> memberIds = new ArrayList<>();

        int adapterListSize = removeMembersRecyclerAdapter.getItemCount();
        if (adapterListSize > 0) {
            for (int i = 0; i < adapterListSize; i++) {
                StaffInfo staffInfo = removeMembersRecyclerAdapter.getItemAtPosition(i);
                GroupMemberMuteInfo groupMemberMuteInfo = new GroupMemberMuteInfo();
                groupMemberMuteInfo.setMemberId(staffInfo.getUserId());
                if (isRemove) {
                    groupMemberMuteInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.NORMAL);
                } else {
                    if (from == SearchActivity.FROM_GROUP_MUTE_WHITE_LIST) {
                        groupMemberMuteInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST);
                    } else {
                        groupMemberMuteInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST);
                    }
                }
                list.add(groupMemberMuteInfo);
                memberIds.add(staffInfo.getUserId());
            }

            setSelectedMemberMuteStatus(groupId, list, memberIds);
        }

    }

    /**
     * Shows a loading dialog while the statuses are saved. On success the dialog is dismissed, and
     * the changed ids go back as "selectedContacts" with RESULT_OK before the activity finishes.
     * On failure the error is logged, the dialog dismissed and the base callback's error handling
     * runs.
     */
    private void setSelectedMemberMuteStatus(String groupId, ArrayList<GroupMemberMuteInfo> list, final ArrayList<String> memberIds) {
        final LoadingDialog dialog = LoadingDialog.create(getActivity());
        dialog.show();
        GroupTask.getInstance().setMembersMuteStatus(groupId, list, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedContacts", memberIds);
                // If the fragment is detached before the callback runs, there is no activity to
                // return the result to.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                RLog.e("", "Set Mute Status fail");
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Leaves handling of the error code to BooleanResultCallback's default, which runs
                // after the dialog is already gone.
                super.onFalseOnUiThread(errorCode);
            }
        });
    }


    /**
     * Every id passed in gets the mute status for the entry point: WHITELIST for the whitelist
     * entry, BLACKLIST for any other. An empty list sends nothing.
     */
    private void onGroupMuteConfirmClick(ArrayList<String> selectedList) {
        ArrayList<GroupMemberMuteInfo> list = new ArrayList<>();
        ArrayList<String> memberIds = new ArrayList<>();

        int size = selectedList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                GroupMemberMuteInfo groupMemberMuteInfo = new GroupMemberMuteInfo();
                groupMemberMuteInfo.setMemberId(selectedList.get(i));
                if (from == SearchActivity.FROM_GROUP_MUTE_WHITE_LIST) {
                    groupMemberMuteInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST);
                } else {
                    groupMemberMuteInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST);

                }
                list.add(groupMemberMuteInfo);
                memberIds.add(selectedList.get(i));
            }

            setSelectedMemberMuteStatus(groupId, list, memberIds);
        }

    }


    /**
     * Draws and handles rows in two modes set by the fragment: 20 for plain contact rows that open
     * a contact, and 17 for checkable rows that toggle the selection. In onBindView any other mode
     * binds nothing.
     */
    private class GroupMuteSearchAdapter extends ResultListAdapter {

        GroupMuteSearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindView(ViewHolder holder, int position) {
            switch (getModeType()) {
                case 20:
                    bindContactView(holder, position);
                    break;
                case 17:
                    bindDeleteGroupMember(holder, position);
                    break;
            }

        }

        /**
         * Plain contact row. It falls back to a generated avatar when there is no portrait URL,
         * picks the title from alias or name with the matching part highlighted, and hides the
         * checkbox.
         */
        private void bindContactView(final ViewHolder holder, int position) {
            ForegroundColorSpan highlightSpan =
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight));
            ItemModel.PeopleItemModel model = (ItemModel.PeopleItemModel) itemModelList.get(position);
            String avatarUri = model.portraitUrl;
            holder.linearNextLevel.setVisibility(View.GONE);
            if (TextUtils.isEmpty(avatarUri)) {
                holder.portraitView.setAvatar(model.id, model.name, R.drawable.rc_default_portrait);
            } else {
                holder.portraitView.setAvatar(Uri.parse(avatarUri));
            }


            if (!TextUtils.isEmpty(model.alias)) {
                // The modeType field is checked here, not getModeType(). At 1 the row can show
                // "alias(name)" and highlight the matched part of the name; at any other value it
                // shows the alias, highlighted when the alias matched.
                if (modeType == 1) {
                    if (model.aliasMatchStart >= 0 && model.aliasMatchEnd >= 0) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(model.alias);
                        spannableStringBuilder.setSpan(highlightSpan, model.aliasMatchStart, model.aliasMatchEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(spannableStringBuilder);
                    } else if (!TextUtils.isEmpty(model.name)
                            && model.nameMatchStart >= 0 && model.nameMatchEnd >= 0) {
                        // Offsets are shifted by the prefix length. Alias "Ann" and name "Anna Li"
                        // matched at 0..2 give the prefix "Ann(" of length 4, so the span is 4..6
                        // and "An" of "Anna" is highlighted in "Ann(Anna Li)".
                        StringBuilder stringBuilder = new StringBuilder(model.alias + "(");
                        int nameMatchStart = stringBuilder.length() + model.nameMatchStart;
                        int nameMatchEnd = stringBuilder.length() + model.nameMatchEnd;
                        stringBuilder.append(model.name + ")");
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder);
                        spannableStringBuilder.setSpan(highlightSpan, nameMatchStart, nameMatchEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(spannableStringBuilder);
                    } else if (model.nameMatchStart == -2
                            || model.aliasMatchStart == -2) {
                        holder.titleView.setText(model.alias);
                    }
                } else {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(model.alias);
                    if (model.aliasMatchStart >= 0 && model.aliasMatchEnd >= 0) {
                        spannableStringBuilder.setSpan(highlightSpan, model.aliasMatchStart, model.aliasMatchEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.titleView.setText(spannableStringBuilder);
                }

            } else if (!TextUtils.isEmpty(model.name)) {
                if (model.nameMatchStart >= 0 && model.nameMatchEnd >= 0) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(model.name);
                    spannableStringBuilder.setSpan(highlightSpan, model.nameMatchStart, model.nameMatchEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(spannableStringBuilder);
                } else {
                    holder.titleView.setText(model.name);
                }
            }

            // The department path loads only when the modeType field is 1 and a department name
            // exists. The path is joined with ">", so [HQ, Sales] gives "HQ>Sales>", then the
            // trailing separator is cut to "HQ>Sales". An empty path leaves an empty line.
            if (!TextUtils.isEmpty(model.deptName) && modeType == 1) {

                OrganizationTask.getInstance().getOrganizationChiefPath(model.id, OrganizationType.STAFF,
                        new SimpleResultCallback<List<OrganizationPathInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                                StringBuilder builder = new StringBuilder("");
                                for (OrganizationPathInfo item : organizationPathInfos) {
                                    builder.append(item.getName());
                                    builder.append(">");
                                }
                                if (builder.length() > 1) {
                                    builder = builder.delete(builder.length() - 1, builder.length());
                                }
                                holder.detailView.setText(builder.toString());
                            }
                        });
                holder.detailView.setVisibility(View.VISIBLE);
            } else {
                holder.detailView.setVisibility(View.GONE);
            }

            holder.checkBox.setVisibility(View.GONE);
        }


        /**
         * Mode 20 rows pass id, name and portrait to onContactItemClickListener when one is set,
         * and otherwise open UserDetailActivity. Modes 17 and 18 toggle the selection. Any other
         * mode returns a null listener.
         */
        @Override
        protected View.OnClickListener onCreateClickListener(final View view, final int position) {
            View.OnClickListener clickListener = null;
            switch (getModeType()) {
                case 20:
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onContactItemClickListener != null) {
                                String id = itemModelList.get(position).id;
                                String name = itemModelList.get(position).name;
                                String portraitUri = itemModelList.get(position).portraitUrl;
                                onContactItemClickListener.onClick(id, name, portraitUri);
                            } else {
                                Intent intent = new Intent(context, UserDetailActivity.class);
                                intent.putExtra(Const.USER_ID, itemModelList.get(position).id);
                                context.startActivity(intent);
                            }

                        }
                    };
                    break;
                case 17:
                case 18:
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ItemModel.PeopleItemModel model = (ItemModel.PeopleItemModel) itemModelList.get(position);

                            // A member in the selected map that is marked not checkable is locked;
                            // such rows show the gray checkbox and ignore taps.
                            if (getSelectedList().containsKey(model.id)
                                    && !getSelectedList().get(model.id).isCheckable()) {
                                return;
                            }


                            // Deselecting removes the id from both the delete list and the
                            // selected map. Selecting adds it to both and also clears the search
                            // box. In both cases the fragment refreshes the strip and the list
                            // redraws its checkboxes.
                            if (getSelectedDeleteGroupMemberList().contains(model.id)) {
                                getSelectedDeleteGroupMemberList().remove(model.id);
                                getSelectedList().remove(model.id);
                                GroupMuteSearchFragment.this.onSearchResultItemClick(model.id);
                                notifyDataSetChanged();
                            } else {
                                getSelectedDeleteGroupMemberList().add(model.id);
                                SelectedContactInfo selectedContactInfo = new SelectedContactInfo();
                                selectedContactInfo.setId(model.id);
                                selectedContactInfo.setName(model.name);
                                selectedContactInfo.setPortraitUrl(model.portraitUrl);
                                getSelectedList().put(model.id, selectedContactInfo);
                                GroupMuteSearchFragment.this.onSearchResultItemClick(model.id);
                                GroupMuteSearchFragment.this.clearSearchContent();
                                notifyDataSetChanged();
                            }
                        }
                    };
                    break;
            }
            return clickListener;
        }

        /**
         * In modes 17 and 18 the selection map comes from GroupMemberMuteSelectActivity's static
         * accessor, so selection checks and toggles use that map and not the base adapter's own.
         * Other modes use the base map.
         */
        @Override
        public LinkedHashMap<String, SelectedContactInfo> getSelectedList() {
            if (getModeType() == 17
                    || getModeType() == 18) {
                return GroupMemberMuteSelectActivity.getSelectedContactInfoList();
            }
            return super.getSelectedList();
        }

        /**
         * Checkable row. The title shows the alias, or else the name, highlighted when the match
         * offsets are not negative; the detail line is hidden and the checkbox shown.
         */
        private void bindDeleteGroupMember(final ViewHolder holder, int position) {
            ForegroundColorSpan highlightSpan =
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight));
            ItemModel.PeopleItemModel model = (ItemModel.PeopleItemModel) itemModelList.get(position);
            String avatarUri = model.portraitUrl;

            holder.linearNextLevel.setVisibility(View.GONE);
            if (TextUtils.isEmpty(avatarUri)) {
                holder.portraitView.setAvatar(model.id, model.name, R.drawable.rc_default_portrait);
            } else {
                holder.portraitView.setAvatar(Uri.parse(avatarUri));
            }
            if (!TextUtils.isEmpty(model.alias)) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(model.alias);
                if (model.aliasMatchStart >= 0 && model.aliasMatchEnd >= 0) {
                    spannableStringBuilder.setSpan(highlightSpan, model.aliasMatchStart, model.aliasMatchEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.titleView.setText(spannableStringBuilder);
            } else if (!TextUtils.isEmpty(model.name)) {
                if (model.nameMatchStart >= 0 && model.nameMatchEnd >= 0) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(model.name);
                    spannableStringBuilder.setSpan(highlightSpan, model.nameMatchStart, model.nameMatchEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(spannableStringBuilder);

                } else {
                    holder.titleView.setText(model.name);
                }
            }


            holder.detailView.setVisibility(View.GONE);
            // Only mode 17 picks the checkbox image here. Locked entries show gray, ids in the
            // delete list show full, and all others show empty.
            if (getModeType() == 17) {
                if (getSelectedList().containsKey(model.id)
                        && !getSelectedList().get(model.id).isCheckable()) {
                    holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                } else if (getSelectedDeleteGroupMemberList().contains(model.id)) {
                    holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                } else {
                    holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                }
            }
            holder.checkBox.setVisibility(View.VISIBLE);

        }


    }


}
