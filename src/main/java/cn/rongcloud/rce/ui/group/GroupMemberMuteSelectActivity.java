/*
 * Lets a user browse group members and choose some for a group's mute whitelist or blacklist, in
 * one of three modes picked by intent extras: view-only list members (no checkboxes, a tap opens
 * the user's detail page), add members to the list, or remove members from it. onCreate reads the
 * mode, builds the matching footer (a summary bar for adding, a portrait strip for removing) and
 * loads the member list asynchronously. Row taps, select-all and portrait taps all edit the shared
 * pendingMemberList of member ids, which the adapters render. The confirm button sends the new
 * mute status for every pending id. The static selectedContactInfoList carries staff details of
 * the selection to SelectedMuteContactActivity and back.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupMemberMuteInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupMemberMuteSelectActivity extends BaseActivity implements View.OnClickListener {

    private String groupId;
    private GroupMemberListAdapter groupMemberListAdapter;

    private List<GroupMemberInfo> groupAllMembers;

    private List<GroupMemberInfo> groupAllCommonMembers;

    /**
     * Member ids the user has ticked so far, in tick order; both adapters render from it, and
     * onConfirmClick sends exactly these ids.
     */
    private ArrayList<String> pendingMemberList;

    /**
     * Exists only in remove mode, because only initRemovedMemberRecycler creates it; the add and
     * view-only modes leave it null.
     */
    private RemovedMembersRecyclerAdapter removeMembersRecyclerAdapter;

    private LinearLayout removeMemberRelativeLayout;
    private TextView selectedCountTextView;
    private LinearLayout summaryLinearLayout;
    private TextView summaryConfirm;

    /**
     * Together with showCheckBox and listType, this decides what the list shows, which rows can be
     * ticked and which mute status is sent on confirm.
     */
    private boolean isRemoveGroupMember;//是否删除群成员 true 删除 false 禁言

    /**
     * Compared against GroupTask.MemberMuteStatusType.WHITE and BLACK; most branches treat any
     * value other than WHITE as the blacklist.
     */
    private int listType;//禁言名单类型：白名单或黑名单

    /**
     * False gives the view-only mode, where the list shows existing list members and row taps open
     * their detail pages instead of selecting them.
     */
    public boolean showCheckBox;//是否显示checkbox

    /**
     * Filled from the latest member fetch with members whose mute status is MUTE_WHITELIST or
     * MUTE_BLACKLIST; they serve as row data in remove and view-only modes and as the
     * already-listed members in add mode.
     */
    private List<GroupMemberInfo> whiteListMembers = new ArrayList<GroupMemberInfo>();
    private List<GroupMemberInfo> blackListMembers = new ArrayList<GroupMemberInfo>();

    /**
     * Static so SelectedMuteContactActivity can read it through getSelectedContactInfoList; it is
     * keyed by user id, keeps insertion order, is recreated in onCreate and cleared and nulled in
     * onDestroy.
     */
    protected static LinkedHashMap<String, SelectedContactInfo> selectedContactInfoList;

    private View membersSelectAll;
    private CheckBox selectAllCheckBox;

    /**
     * Request codes for SearchActivity; onActivityResult treats both the same way. Request code 30
     * belongs to the selected-contacts page.
     */
    public static final int SEARCH_DELETE_GROUP_MEMBER = 1;
    public static final int SEARCH_MUTE_GROUP_MEMBER = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read into fields before super.onCreate, so the mode is already known when
        // the base activity's setup runs.
        groupId = getIntent().getStringExtra(Const.GROUP_ID);
        isRemoveGroupMember = getIntent().getBooleanExtra(Const.REMOVE, false);
        listType = getIntent().getIntExtra(Const.GROUP_MUTE_TYPE, 0);
        showCheckBox = getIntent().getBooleanExtra(Const.SHOW_CHECKBOX, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_mute_member);
        // Registration lets onEventMainThread close this screen when a BackToConversationListEvent
        // is posted; onDestroy unregisters.
        EventBus.getDefault().register(this);
        final ListView listView = (ListView) findViewById(R.id.list_group_mute_member);
        membersSelectAll = findViewById(R.id.membersSelectAll);
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
        membersSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllClick();
            }
        });
        selectedContactInfoList = new LinkedHashMap<>();
        // The select-all row stays visible only when checkboxes are shown in remove mode, so
        // selectAllClick can only run in remove mode, where the recycler adapter and
        // removeMemberRelativeLayout it touches exist.
        if (!showCheckBox) {
            membersSelectAll.setVisibility(View.GONE);
        } else if (!isRemoveGroupMember) {
            membersSelectAll.setVisibility(View.GONE);//隐藏全选框
            initSummaryMemberViews();
        }else {
            initRemovedMemberRecycler();
        }

        pendingMemberList = new ArrayList<>();
        groupMemberListAdapter = new GroupMemberListAdapter();
        listView.setAdapter(groupMemberListAdapter);
        listView.setOnItemClickListener(listItemClickListener);
        // Both loaders fetch the full member list and differ only in which subset they show.
        if(showCheckBox){
            addSelectMembers();
        }else {
            addMuteListMembers();
        }
    }

    /**
     * Toggles one row's checkbox and mirrors the change into pendingMemberList and the footer.
     * Rows whose member is already on the target list are ignored in add mode, matching isEnabled.
     */
    private void listItemSelect(View view, GroupMemberInfo groupMemberInfo) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.rce_checkbox);
        if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue() && !isRemoveGroupMember) {

            if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) { //已在名单中不可操作
                return;
            }
        } else if (listType == GroupTask.MemberMuteStatusType.BLACK.getValue() && !isRemoveGroupMember) {

            if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) { //已在名单中不可操作
                return;
            }
        }
        // The checkbox state is flipped first, so the new isChecked value decides whether the id
        // is added or removed.
        checkBox.setChecked(!checkBox.isChecked());
        if(checkBox.isChecked()){
            pendingMemberList.add(groupMemberInfo.getMemberId());
            // Remove mode refreshes the portrait strip and the select-all box; add mode refreshes
            // the count text and confirm button, then rebuilds the staff-info map.
            if (isRemoveGroupMember) {
                removeMembersRecyclerAdapter.setData(pendingMemberList);
                if(hasCheckedAll()){
                    selectAllCheckBox.setChecked(true);
                }
                // The portrait strip is hidden whenever nothing is pending.
                removeMemberRelativeLayout.setVisibility(pendingMemberList.size() < 1 ? View.GONE : View.VISIBLE);
            } else {
                selectedCountTextView.setText(getResources().getString(R.string.rce_selected_contacts_count, pendingMemberList.size()));
                // Colour and clickability are switched on only here and switched off at size zero
                // below; between those points they stay as they are.
                if (pendingMemberList.size() > 0) {
                    selectedCountTextView.setTextColor(getResources().getColor(R.color.color_primary));
                    summaryConfirm.setTextColor(getResources().getColor(R.color.color_primary));

                    summaryConfirm.setClickable(true);
                    selectedCountTextView.setClickable(true);
                }
                setSelectedContactInfo();
            }
        }else {
            // Removes by value, so the String overload of List.remove is used, not the index
            // overload.
            pendingMemberList.remove(groupMemberInfo.getMemberId());
            if (isRemoveGroupMember) {
                removeMembersRecyclerAdapter.setData(pendingMemberList);
                if(!hasCheckedAll()){
                    selectAllCheckBox.setChecked(false);
                }
                removeMemberRelativeLayout.setVisibility(pendingMemberList.size() < 1 ? View.GONE : View.VISIBLE);
            } else {
                selectedCountTextView.setText(getResources().getString(R.string.rce_selected_contacts_count, pendingMemberList.size()));
                // Count text loses its colour at zero, but only the confirm button has its
                // clickability turned off here.
                if (pendingMemberList.size() == 0) {
                    selectedCountTextView.setTextColor(getResources().getColor(R.color.color_gray_text));
                    summaryConfirm.setTextColor(getResources().getColor(R.color.color_gray_text));

                    summaryConfirm.setClickable(false);
                }
                setSelectedContactInfo();
            }
        }
    }

    /**
     * Reports whether every selectable member is pending. In add mode the already-listed members
     * count too: with 8 operable members of whom 2 are already whitelisted, ticking the other 6
     * gives 6 + 2 == 8 and returns true. In remove mode the pending count must equal the size of
     * the list being trimmed.
     */
    private boolean hasCheckedAll() {
        if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue() && !isRemoveGroupMember) {
            if (pendingMemberList.size() + whiteListMembers.size() == groupAllCommonMembers.size()) {
                return true;
            }
        }else if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue() && isRemoveGroupMember) {
            if (pendingMemberList.size() == whiteListMembers.size()) {
                return true;
            }
        }else if (listType == GroupTask.MemberMuteStatusType.BLACK.getValue() && !isRemoveGroupMember) {
            if (pendingMemberList.size() + blackListMembers.size() == groupAllCommonMembers.size()) {
                return true;
            }
        }else if (listType == GroupTask.MemberMuteStatusType.BLACK.getValue() && isRemoveGroupMember) {
            if (pendingMemberList.size() == blackListMembers.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles select-all. Unchecking clears every pending id; checking adds each eligible member
     * of groupAllCommonMembers once, using the same per-mode eligibility rules as the rows.
     */
    private void selectAllClick() {
        if (selectAllCheckBox.isChecked()) {
            selectAllCheckBox.setChecked(false);
            pendingMemberList.clear();
        }else {
            selectAllCheckBox.setChecked(true);
            // Before the member fetch finishes groupAllCommonMembers is null, so checking
            // select-all then adds nothing while the box still shows as checked.
            if (groupAllCommonMembers!=null && groupAllCommonMembers.size()>0) {
                for (GroupMemberInfo item : groupAllCommonMembers) {
                    if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue() && !isRemoveGroupMember) {
                        if (item.getMemberMuteStatus() != GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                            if (!pendingMemberList.contains(item.getMemberId())) {
                                pendingMemberList.add(item.getMemberId());
                            }
                        }
                    }else if(listType == GroupTask.MemberMuteStatusType.WHITE.getValue() && isRemoveGroupMember) {
                        if (item.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                            if (!pendingMemberList.contains(item.getMemberId())) {
                                pendingMemberList.add(item.getMemberId());
                            }
                        }
                    }else if(listType == GroupTask.MemberMuteStatusType.BLACK.getValue() && !isRemoveGroupMember) {
                        if (item.getMemberMuteStatus() != GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                            if (!pendingMemberList.contains(item.getMemberId())) {
                                pendingMemberList.add(item.getMemberId());
                            }
                        }
                    }else {
                        if (item.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                            if (!pendingMemberList.contains(item.getMemberId())) {
                                pendingMemberList.add(item.getMemberId());
                            }
                        }
                    }
                }
            }
        }
        // The list is redrawn so each row re-reads its checkbox state from pendingMemberList in
        // getView.
        groupMemberListAdapter.notifyDataSetChanged();
        // The strip adapter receives pendingMemberList itself as its data, so it shares the list
        // rather than holding a copy.
        removeMembersRecyclerAdapter.setData(pendingMemberList);
        removeMemberRelativeLayout.setVisibility(pendingMemberList.size() < 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Row taps open the user's detail page in view-only mode and toggle selection otherwise; rows
     * that isEnabled reports as disabled do not reach this listener.
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GroupMemberInfo groupMemberInfo = (GroupMemberInfo) groupMemberListAdapter.getItem(position);
            if (!showCheckBox) {
                Intent intent = new Intent(GroupMemberMuteSelectActivity.this, UserDetailActivity.class);
                intent.putExtra(Const.USER_ID, groupMemberInfo.getMemberId());
                startActivity(intent);
            } else {
                listItemSelect(view, groupMemberInfo);
            }
        }
    };
    /**
     * Loads members for the two checkbox modes, splits them into blacklist and whitelist, takes
     * the current user out of the operable set and picks title and rows by mode.
     */
    private void addSelectMembers() {
        GroupTask.getInstance().getGroupMemberList(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> data) {
                blackListMembers.clear();
                whiteListMembers.clear();
                groupAllMembers = data;
                // groupAllMembers and groupAllCommonMembers refer to the same list as data, so
                // removing the current user below shortens all three.
                groupAllCommonMembers = data;
                // Iterates from the end so removing the current user does not shift indexes that
                // have not been visited yet.
                for (int i = data.size() - 1; i >= 0; i --) {
                    GroupMemberInfo memberInfo = data.get(i);
                    if (memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                        blackListMembers.add(memberInfo);
                    } else if (memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                        whiteListMembers.add(memberInfo);
                    }
                    // The current user is never offered as a selectable row. In remove mode they
                    // are also taken out of whiteListMembers, but they stay in blackListMembers.
                    if (IMTask.IMKitApi.getCurrentUserId().equals(memberInfo.getMemberId())) {
                        groupAllCommonMembers.remove(memberInfo); // 移除当前用户在可操作禁言的白名单和黑名单列表
                        if(isRemoveGroupMember) {
                            whiteListMembers.remove(memberInfo); // 移除当前用户在可操作移除的白名单列表
                        }
                    }
                }
                if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                    if (isRemoveGroupMember) {
                        actionBar.setTitle(R.string.rce_group_delete_white_list_members);
                        groupMemberListAdapter.setData(whiteListMembers);
                    } else {
                        // data.size() is read after the current user was removed, so a group of 10
                        // that includes the current user is titled with 9.
                        String title = String.format(getResources().getString(R.string.rce_group_members), data.size());
                        actionBar.setTitle(title);
                        groupMemberListAdapter.setData(groupAllCommonMembers);
                    }
                } else {
                    if (isRemoveGroupMember) {
                        actionBar.setTitle(R.string.rce_group_delete_black_list_members);
                        groupMemberListAdapter.setData(blackListMembers);
                    } else {
                        String title = String.format(getResources().getString(R.string.rce_group_members), data.size());
                        actionBar.setTitle(title);
                        groupMemberListAdapter.setData(groupAllCommonMembers);
                    }
                }
            }
        });
    }

    /**
     * View-only loader: splits members by mute status and shows only the members of the list named
     * by listType, without excluding the current user.
     */
    private void addMuteListMembers() {
        GroupTask.getInstance().getGroupMemberList(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> data) {
                blackListMembers.clear();
                whiteListMembers.clear();
                for (GroupMemberInfo memberInfo : data) {
                    if (memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                        blackListMembers.add(memberInfo);
                    } else if (memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                        whiteListMembers.add(memberInfo);
                    }
                }
                // Members whose status is neither blacklist nor whitelist are counted in neither
                // list and are not shown in this mode.
                if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue()) {  //白名单
                    String title = getResources().getString(R.string.rce_group_white_list_members);
                    actionBar.setTitle(title);
                    groupMemberListAdapter.setData(whiteListMembers);
                } else {
                    String title = getResources().getString(R.string.rce_group_black_list_members);
                    actionBar.setTitle(title);
                    groupMemberListAdapter.setData(blackListMembers);
                }
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_search));
    }

    /**
     * The search button opens SearchActivity in a selection type that returns a result in the
     * checkbox modes, and in a plain member-list type otherwise.
     */
    @Override
    public void onOptionClick() {
        if (showCheckBox) {
            Intent intent = new Intent(this, SearchActivity.class);
            if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                intent.putExtra("type", SearchActivity.TYPE_GROUP_MUTE_WHITE_LIST);
            } else {
                intent.putExtra("type", SearchActivity.TYPE_GROUP_MUTE_BLACK_LIST);
            }
            intent.putExtra("groupId", groupId);
            // Passes the current pending ids so the search screen can show them as already chosen.
            intent.putExtra("selectedMuteGroupMember", pendingMemberList);
            intent.putExtra(Const.REMOVE, isRemoveGroupMember);
            startActivityForResult(intent, SEARCH_MUTE_GROUP_MEMBER);
        } else {
            Intent intent = new Intent(this, SearchActivity.class);
            if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                intent.putExtra("type", SearchActivity.TYPE_GROUP_MUTE_WHITE_LIST_MEMBER);
            } else {
                intent.putExtra("type", SearchActivity.TYPE_GROUP_MUTE_BLACK_LIST_MEMBER);
            }
            intent.putExtra("groupId", groupId);
            startActivity(intent);
        }
    }

    /**
     * Renders whichever member list setData last received and reads the activity's mode fields and
     * pendingMemberList directly.
     */
    private class GroupMemberListAdapter extends BaseAdapter {
        private List<GroupMemberInfo> groupMemberInfoList = new ArrayList<>();

        /**
         * Keeps a reference to the given list rather than a copy, so later changes to that list
         * show up on the next notifyDataSetChanged.
         */
        public void setData(List<GroupMemberInfo> groupMemberInfoList) {
            this.groupMemberInfoList = groupMemberInfoList;
            notifyDataSetChanged();
        }

        /**
         * In add mode, rows for members already on the target list report as disabled so taps on
         * them are ignored; all other rows are enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            if(!showCheckBox){
                return true;
            }
            GroupMemberInfo groupMemberInfo = this.groupMemberInfoList.get(position);

            if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue() && !isRemoveGroupMember) {
                if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) { //已在名单中不可操作
                    return false;
                }
            } else if (listType == GroupTask.MemberMuteStatusType.BLACK.getValue() && !isRemoveGroupMember) {
                if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) { //已在名单中不可操作
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getCount() {
            return groupMemberInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupMemberInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view through its ViewHolder tag, ticks the checkbox from
         * pendingMemberList, greys out members already on the target list, and fills in name and
         * portrait.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GroupMemberInfo groupMemberItem = groupMemberInfoList.get(position);
            GroupMemberListAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new GroupMemberListAdapter.ViewHolder();
                convertView = LayoutInflater.from(GroupMemberMuteSelectActivity.this).inflate(R.layout.rce_image_list_item, parent, false);
                viewHolder.portraitImageView = (AsyncImageView) convertView.findViewById(R.id.rce_portrait);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.rce_checkbox);
                // The original checkbox background is saved so a recycled row that was greyed out
                // can get it back.
                viewHolder.checkBoxBackground = viewHolder.checkBox.getBackground();
                // A non-focusable checkbox lets the ListView row itself take the click that goes
                // to listItemClickListener.
                viewHolder.checkBox.setFocusable(false);
                viewHolder.checkBox.setFocusableInTouchMode(false);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.rce_title);
                viewHolder.detailTextView = (TextView) convertView.findViewById(R.id.rce_detail);
                viewHolder.deleteImageView = (ImageView) convertView.findViewById(R.id.rce_delete);
                viewHolder.detailTextView.setVisibility(View.GONE);
                viewHolder.deleteImageView.setVisibility(View.GONE);
                convertView.setTag(viewHolder);//缓存
            } else {
                viewHolder = (GroupMemberListAdapter.ViewHolder) convertView.getTag();
            }
            // Checked state is always recomputed from pendingMemberList, because recycled views
            // keep the previous row's state.
            if (showCheckBox) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(pendingMemberList.contains(groupMemberItem.getMemberId()));
                if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue() && !isRemoveGroupMember) {
                    if (groupMemberItem.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                        viewHolder.checkBox.setBackgroundResource(R.drawable.rce_ic_checkbox_full_gray);
                    } else {
                        viewHolder.checkBox.setBackgroundDrawable(viewHolder.checkBoxBackground);
                        viewHolder.checkBox.setEnabled(true);
                    }
                } else if (listType == GroupTask.MemberMuteStatusType.BLACK.getValue() && !isRemoveGroupMember) {
                    if (groupMemberItem.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                        viewHolder.checkBox.setBackgroundResource(R.drawable.rce_ic_checkbox_full_gray);
                    } else {
                        viewHolder.checkBox.setBackgroundDrawable(viewHolder.checkBoxBackground);
                        viewHolder.checkBox.setEnabled(true);
                    }
                }
            }else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            // Display name falls back from alias to nickname to name, and finally to the raw
            // member id.
            if (!TextUtils.isEmpty(groupMemberItem.getAlias())) {
                viewHolder.titleTextView.setText(groupMemberItem.getAlias());
            } else if (!TextUtils.isEmpty(groupMemberItem.getNickName())) {
                viewHolder.titleTextView.setText(groupMemberItem.getNickName());
            } else if (!TextUtils.isEmpty(groupMemberItem.getName())) {
                viewHolder.titleTextView.setText(groupMemberItem.getName());
            } else {
                viewHolder.titleTextView.setText(groupMemberItem.getMemberId());
            }
            String portraitUri = groupMemberItem.getPortraitUrl();
            if (!TextUtils.isEmpty(portraitUri) && (portraitUri.startsWith("file://") || portraitUri.startsWith("http"))) {
                viewHolder.portraitImageView.setAvatar(portraitUri, R.drawable.rce_default_portrait);
            } else {
                viewHolder.portraitImageView.setAvatar(groupMemberItem.getMemberId()
                        , groupMemberItem.getName(), R.drawable.rc_default_portrait);
            }
            viewHolder.portraitImageView.setCornerRadius((int) getResources().getDimension(R.dimen.rce_dimen_size_4));
            return convertView;
        }

        class ViewHolder {
            AsyncImageView portraitImageView;
            CheckBox checkBox;
            Drawable checkBoxBackground;
            TextView titleTextView;
            TextView detailTextView;
            ImageView deleteImageView;
        }
    }

    /**
     * Posted on the main thread by EventBus; closes this screen when the app returns to the
     * conversation list.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event){
        finish();
    }
    /**
     * A successful search result closes this screen with RESULT_OK, and only when the result
     * carries an Intent. Returning from the selected-contacts page instead rebuilds the selection
     * from the shared map.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SEARCH_DELETE_GROUP_MEMBER:
                case SEARCH_MUTE_GROUP_MEMBER:
                    if (data!=null) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                    break;
                case 30:
                    setSelectedContactViewProperty();
                    break;
            }
        }
    }
    /**
     * Clears and nulls the static map so it does not outlive the activity; the staff lookup
     * callback checks for null because it may return after this.
     */
    @Override
    protected void onDestroy() {
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
        if(selectedContactInfoList != null) {
            selectedContactInfoList.clear();
            selectedContactInfoList = null;
        }
        super.onDestroy();
    }
    /**
     * Builds the add-mode footer: a "selected count" text that opens the selection page and a
     * confirm button, both starting grey at zero.
     */
    private void initSummaryMemberViews() {
        summaryLinearLayout = (LinearLayout) findViewById(R.id.layoutSummaryMember);
        summaryConfirm = (TextView) findViewById(R.id.confirmButton);
        summaryLinearLayout.setVisibility(View.VISIBLE);
        selectedCountTextView = (TextView) findViewById(R.id.selectedCountTextView);
        selectedCountTextView.setText(getResources().getString(R.string.rce_selected_contacts_count, 0));
        summaryConfirm.setTextColor(getResources().getColor(R.color.color_gray_text));
        selectedCountTextView.setOnClickListener(this);
        summaryConfirm.setOnClickListener(this);
    }

    /**
     * Linear scan by member id; returns false for a null or empty list or an empty id.
     */
    private boolean isInMuteList(String userId, List<GroupMemberInfo> muteList) {
        if(muteList != null && muteList.size() > 0 && !TextUtils.isEmpty(userId)) {
            for (GroupMemberInfo temp : muteList) {
                if(temp.getMemberId().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Rebuilds selectedContactInfoList by fetching staff details for the pending ids plus every
     * member already on the target list, so the selection page can show both.
     */
    private void setSelectedContactInfo() {
        // At zero pending the map is emptied at once and no lookup is made.
        if(pendingMemberList.size() == 0) {
            selectedContactInfoList.clear();
            return;
        } else {
            ArrayList<String> idList = new ArrayList<>();
            Iterator iterator = pendingMemberList.iterator();
            while (iterator.hasNext()) {
                idList.add((String)iterator.next());
            }
            // The id list is de-duplicated: pending ids come first and existing list members are
            // appended only if they are not already present.
            if(listType == GroupTask.MemberMuteStatusType.WHITE.getValue()){
                for (GroupMemberInfo temp : whiteListMembers) {
                    if(!idList.contains(temp.getMemberId())) {
                        idList.add(temp.getMemberId());
                    }
                }
            }else {
                for (GroupMemberInfo temp :blackListMembers) {
                    if(!idList.contains(temp.getMemberId())) {
                        idList.add(temp.getMemberId());
                    }
                }
            }
            // The lookup is asynchronous, so quick repeated taps can start several lookups; each
            // successful one clears and refills the map.
            UserTask.getInstance().getStaffInfoList(idList, new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> data) {
                    // Null once onDestroy has run, so a late callback does nothing.
                    if(selectedContactInfoList == null) {
                        return;
                    }
                    if (data != null && !isFinishing()) {
                        selectedContactInfoList.clear();
                        Iterator iterator = data.iterator();
                        while (iterator.hasNext()) {
                            StaffInfo temp = (StaffInfo)iterator.next();
                            SelectedContactInfo tempContactInfo = new SelectedContactInfo();
                            tempContactInfo.setId(temp.getUserId());
                            tempContactInfo.setName(temp.getName());
                            tempContactInfo.setPortraitUrl(temp.getPortraitUrl());
                            tempContactInfo.setPathIds(temp.getDepartPath());
                            tempContactInfo.setDepartName(temp.getDepartmentName());
                            // Only entries marked checkable are turned back into pending ids by
                            // setSelectedContactViewProperty. Existing list members are marked not
                            // checkable, as are all entries when removing.
                            if(isRemoveGroupMember){
                                tempContactInfo.setCheckable(false);
                            } else if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                                if (isInMuteList(temp.getUserId(), whiteListMembers)) {
                                    tempContactInfo.setCheckable(false);
                                } else {
                                    tempContactInfo.setCheckable(true);
                                }
                            } else {
                                if (isInMuteList(temp.getUserId(), blackListMembers)) {
                                    tempContactInfo.setCheckable(false);
                                } else {
                                    tempContactInfo.setCheckable(true);
                                }
                            }
                            tempContactInfo.setPhoneNumber(temp.getMobile());
                            tempContactInfo.setExecutive(temp.isExecutive());
                            // Keyed by user id. The map is rebuilt from each lookup, so a
                            // deselected member drops out.
                            selectedContactInfoList.put(tempContactInfo.getId(), tempContactInfo);
                        }
                    }
                }
            });
        }
    }
    /**
     * Sends every pending id with one target mute status through GroupTask.setMembersMuteStatus,
     * shows a loading dialog meanwhile, and on success finishes with the ids in the
     * "selectedContacts" extra; does nothing when nothing is pending.
     */
    private void onConfirmClick() {
        ArrayList<GroupMemberMuteInfo> muteMemberInfoList = new ArrayList<GroupMemberMuteInfo>();
        final ArrayList<String> muteMemberIdList = new ArrayList<>();
        if(pendingMemberList != null && pendingMemberList.size() > 0) {
            Iterator iterator = pendingMemberList.iterator();
            while (iterator.hasNext()) {
                String userId = (String)iterator.next();
                GroupMemberMuteInfo memberInfo = new GroupMemberMuteInfo();
                memberInfo.setMemberId(userId);
                // Removing sets a member back to NORMAL; adding sets MUTE_WHITELIST or
                // MUTE_BLACKLIST according to listType.
                if(isRemoveGroupMember) {
                    memberInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.NORMAL);
                } else  if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                    memberInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST);
                } else {
                    memberInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST);
                }
                muteMemberInfoList.add(memberInfo);
                muteMemberIdList.add(userId);
            }
            final LoadingDialog dialog = LoadingDialog.create(this);
            dialog.show();
            GroupTask.getInstance().setMembersMuteStatus(groupId, muteMemberInfoList, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    // The caller receives the same ids that were sent, in pending order.
                    Intent res = new Intent();
                    res.putStringArrayListExtra("selectedContacts", muteMemberIdList);
                    setResult(RESULT_OK, res);
                    finish();
                }
                // On failure the dialog is closed and a toast is shown, while the screen and the
                // selection stay as they were.
                @Override
                public void onFalseOnUiThread(RceErrorCode code) {
                    super.onFalseOnUiThread(code);
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(GroupMemberMuteSelectActivity.this,
                            GroupMemberMuteSelectActivity.this.getResources().getString(R.string.rce_group_mute_request_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Builds the remove-mode footer: a horizontal RecyclerView of pending members' portraits added
     * into a container, plus a confirm-remove button.
     */
    private void initRemovedMemberRecycler() {
        removeMemberRelativeLayout = (LinearLayout) findViewById(R.id.layoutRemoveMember);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tag_recycler_view_container);
        TextView confirmRemove = (TextView) findViewById(R.id.confirmRemove);
        RecyclerView recyclerView = new RecyclerView(this);
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 设置适配器
        frameLayout.addView(recyclerView);
        removeMembersRecyclerAdapter = new RemovedMembersRecyclerAdapter();
        recyclerView.setAdapter(removeMembersRecyclerAdapter);
        confirmRemove.setOnClickListener(this);
    }
    /**
     * Both confirm buttons go to onConfirmClick; the count text opens the selection page with
     * request code 30, and only when the map has entries.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.confirmButton || v.getId() == R.id.confirmRemove) {
            onConfirmClick();
        } else if(v.getId() == R.id.selectedCountTextView) {
            if(selectedContactInfoList.size() > 0) {
                Intent intent = new Intent(this, SelectedMuteContactActivity.class);
                startActivityForResult(intent, 30);
            }
        }
    }
    /**
     * Runs after the selection page returns and rebuilds pendingMemberList from the checkable
     * entries in the shared map, which that page may have edited.
     */
    protected void setSelectedContactViewProperty() {
        // 用于更新视图
        int selectNum = selectedContactInfoList.size();
        // The list is redrawn after clearing but before refilling; it is redrawn again only when
        // something else calls notifyDataSetChanged.
        pendingMemberList.clear();
        groupMemberListAdapter.notifyDataSetChanged();
        Iterator iterator = selectedContactInfoList.values().iterator();
        while (iterator.hasNext()) {
            SelectedContactInfo temp = (SelectedContactInfo)iterator.next();
            if(temp.isCheckable()) {
                pendingMemberList.add(temp.getId());
            }
        }
        // Clickability and colour depend on the whole map's size, including non-checkable list
        // members, while the count text shows only pending ids; for example, 2 existing members
        // and 0 pending leave the button active with a count of 0.
        selectedCountTextView.setClickable(selectNum > 0);
        selectedCountTextView.setTextColor((selectNum > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text)));
        selectedCountTextView.setText(getResources().getString(R.string.rce_selected_contacts_count, pendingMemberList.size()));
        summaryConfirm.setClickable(selectNum > 0);
        summaryConfirm.setTextColor((selectNum > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text)));
    }
    /**
     * Read by SelectedMuteContactActivity; returns null once this activity has been destroyed.
     */
    public static LinkedHashMap<String, SelectedContactInfo> getSelectedContactInfoList() {
        return selectedContactInfoList;
    }

    /**
     * Shows a portrait for each pending id in remove mode; a tap on a portrait takes that member
     * out of the selection.
     */
    private class RemovedMembersRecyclerAdapter extends RecyclerView.Adapter<RemovedMembersRecyclerAdapter.ViewHolder>{

        private List<String> groupMemberIdList = new ArrayList<>();

        @Override
        public RemovedMembersRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(viewGroup.getContext(), R.layout.rce_group_member_portrait_list_item, null);
            return new RemovedMembersRecyclerAdapter.ViewHolder(view);
        }

        /**
         * Looks up the member for this id in groupAllMembers; if the list is not loaded yet or the
         * id is not found, the holder is left as it is.
         */
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            String memberId = groupMemberIdList.get(i);
            GroupMemberInfo groupMemberInfo = null;
            if(groupAllMembers == null) {
                return;
            }
            for (GroupMemberInfo item : groupAllMembers) {
                if (memberId.equals(item.getMemberId())) {
                    groupMemberInfo = item;
                    break;
                }
            }
            if (groupMemberInfo == null) {
                return;
            }
            String portraitUri = groupMemberInfo.getPortraitUrl();
            if (!TextUtils.isEmpty(portraitUri) && (portraitUri.startsWith("file://") || portraitUri.startsWith("http"))) {
                viewHolder.portraitImageView.setAvatar(portraitUri, R.drawable.rce_default_portrait);
            } else {
                viewHolder.portraitImageView.setAvatar(groupMemberInfo.getMemberId()
                        , groupMemberInfo.getName(), R.drawable.rce_default_portrait);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by adapter position, which works because the adapter's data is
                    // pendingMemberList itself, so the positions match the list indexes.
                    pendingMemberList.remove(viewHolder.getAdapterPosition());
                    RemovedMembersRecyclerAdapter.this.notifyDataSetChanged();
                    // The member list gets its current data again, which also redraws it so the
                    // removed member's checkbox clears.
                    if(isRemoveGroupMember) {
                        if (listType == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                            groupMemberListAdapter.setData(whiteListMembers);
                        } else {
                            groupMemberListAdapter.setData(blackListMembers);
                        }
                    } else {
                        groupMemberListAdapter.setData(groupAllCommonMembers);
                    }
                    removeMemberRelativeLayout.setVisibility(pendingMemberList.size() < 1 ? View.GONE : View.VISIBLE);
                    // Any removal means not everything is selected, so select-all is unchecked
                    // unconditionally.
                    selectAllCheckBox.setChecked(false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return groupMemberIdList.size();
        }

        /**
         * Shares the given list rather than copying it; onClick above depends on this when it
         * removes by position.
         */
        public void setData(List<String> data) {
            groupMemberIdList = data;
            notifyDataSetChanged();
        }
        class ViewHolder extends RecyclerView.ViewHolder{
            AsyncImageView portraitImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                portraitImageView = (AsyncImageView)itemView.findViewById(R.id.img_user_portrait);
            }
        }
    }
}
