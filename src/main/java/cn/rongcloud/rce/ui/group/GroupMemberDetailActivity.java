/*
 * Shows a group's members in one of two modes, chosen by the REMOVE intent extra. In browsing
 * mode, tapping a member opens their detail screen, and the group manager is moved to the top with
 * an admin tag. In removal mode, rows carry checkboxes and the picked member ids collect in
 * removeMemberList. That one list object is shared with the horizontal strip of picked portraits,
 * sent to the search screen and sent with the remove request, so each change to it is followed by
 * setData or a notify call. The member list and group info load asynchronously in either order,
 * and EventBus events, registered in onCreate and unregistered in onDestroy, later refresh names,
 * portraits and the manager.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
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
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDetailActivity extends BaseActivity {
    /**
     * Request code for the search screen opened in removal mode; onActivityResult acts only on a
     * result with this code and RESULT_OK.
     */
    public static final int SEARCH_DELETE_GROUP_MEMBER = 1;
    /**
     * Last member list received. After updateUIMemberList or a manager change, it is the very list
     * object held by the list adapter, so its indices match adapter positions. It stays null until
     * the first load, which the event handler and the strip adapter check.
     */
    private List<GroupMemberInfo> groupAllMembers;
    private GroupMemberListAdapter groupMemberListAdapter;
    private String targetId;
    /**
     * Null until getGroupInfo returns. It is fetched only in browsing mode, so in removal mode the
     * manager is neither moved to the top nor tagged.
     */
    private GroupInfo groupInfo;
    private RemovedMembersRecyclerAdapter removeMembersRecyclerAdapter;
    private boolean isRemoveGroupMember;
    /**
     * Ids picked for removal, in the order they were picked. It is created only in removal mode,
     * and the strip adapter holds this same list object after its first setData.
     */
    private ArrayList<String> removeMemberList;
    /**
     * Container of the strip and the delete button; it is visible only while at least one member
     * is picked.
     */
    private LinearLayout removeMemberRelativeLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so they are already set when the base class
        // runs its creation. A missing REMOVE extra means browsing mode.
        targetId = getIntent().getStringExtra(Const.TARGET_ID);
        isRemoveGroupMember = getIntent().getBooleanExtra(Const.REMOVE, false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rce_activity_group_member);
        ListView listView = (ListView) findViewById(R.id.list_group_member);
        // The strip and removeMemberList are built before the adapter, because binding rows and
        // handling clicks in removal mode read them.
        if (isRemoveGroupMember) {
            removeMemberList = new ArrayList<>();
            initRemovedMemberRecycler();
        }
        groupMemberListAdapter = new GroupMemberListAdapter();
        listView.setAdapter(groupMemberListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final GroupMemberInfo groupMemberInfo = (GroupMemberInfo) groupMemberListAdapter.getItem(position);
                // A null entry or a member without an id only logs and shows a data error toast;
                // nothing is toggled or opened.
                if (groupMemberInfo == null || TextUtils.isEmpty(groupMemberInfo.getMemberId())) {
                    RceLog.e(TAG, "listView.setOnItemClickListener: groupMemberInfo is wrong!!! "
                            + "position is " + position + " targetId is " + targetId);
                    Toast.makeText(GroupMemberDetailActivity.this, R.string.rce_data_exception,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isRemoveGroupMember) {
                    // The checkbox is toggled by hand because getView makes it unfocusable, so the
                    // row itself receives the tap. The id list is then updated to match and handed
                    // to the strip again to redraw it.
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.rce_checkbox);
                    checkBox.setChecked(!checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        removeMemberList.add(groupMemberInfo.getMemberId());
                        removeMembersRecyclerAdapter.setData(removeMemberList);
                    } else {
                        // UnChecked
                        removeMemberList.remove(groupMemberInfo.getMemberId());
                        removeMembersRecyclerAdapter.setData(removeMemberList);
                    }
                    // For example, picking one member and then unpicking it leaves the size at 0
                    // and hides the bar again.
                    removeMemberRelativeLayout.setVisibility(removeMemberList.size() < 1 ? View.GONE : View.VISIBLE);
                } else {
                    // The detail screen opens at once without waiting. The staff lookup runs
                    // alongside it and, for anyone who is not a robot, refreshes that member's
                    // group nickname in the IM cache and in this list.
                    UserTask.getInstance().getStaffInfo(groupMemberInfo.getMemberId(), new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo staffInfo) {
                            if (staffInfo.getUserType() != UserType.ROBOT) {
                                getGroupMemberNickNameFromServer(staffInfo, position);
                            }
                        }
                    });
                    Intent intent = new Intent(GroupMemberDetailActivity.this, UserDetailActivity.class);
                    intent.putExtra(Const.USER_ID, groupMemberInfo.getMemberId());
                    startActivity(intent);
                }
            }
        });

        if (!isRemoveGroupMember) {
            // Group info is fetched only in browsing mode. If the member list is already here, it
            // is set again so setData can now move the manager to the front.
            GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
                @Override
                public void onSuccessOnUiThread(GroupInfo result) {
                    groupInfo = result;
                    if (groupAllMembers != null) {
                        groupMemberListAdapter.setData(groupAllMembers);
                    }
                }
            });
        }

        // The list may arrive after the group info or before it. If it comes first, setData skips
        // moving the manager to the front, because groupInfo is still null; the list is set again
        // once the group info arrives.
        GroupTask.getInstance().getGroupMemberList(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                updateUIMemberList(result);
            }
        }, true);

        // Registered only after the adapter and callbacks exist, so the event handlers below can
        // use them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onEventMainThread(Event.BackToAppCanActivityEvent event) {
        super.onEventMainThread(event);
    }

    /**
     * Stores the loaded list and shows it. In removal mode the current user is taken out of the
     * list, so they cannot pick themselves. The break ends the for-each loop right after the
     * removal, before the iterator steps over the changed list. In browsing mode the title shows
     * the count; for example, 12 members fill the format's placeholder with 12.
     */
    private void updateUIMemberList(List<GroupMemberInfo> result) {
        RceLog.d(TAG, "updateUIMemberList begin");
        groupAllMembers = result;
        if (this.isRemoveGroupMember) {
            for (GroupMemberInfo groupMemberInfo : result) {
                // Only the first entry matching the current user's id is removed.
                if (IMTask.IMKitApi.getCurrentUserId().equals(groupMemberInfo.getMemberId())) {
                    result.remove(groupMemberInfo);
                    break;
                }
            }
            actionBar.setTitle(R.string.rce_remove_group_member);
        } else {
            String title = String.format(getResources().getString(R.string.rce_group_members), result.size());
            actionBar.setTitle(title);
        }
        groupMemberListAdapter.setData(result);

    }

    /**
     * Called from a row tap for members who are not robots. The position argument is not used for
     * lookup; the row is found again by user id, since the list may have been reordered or
     * replaced by the time the server answers.
     */
    private void getGroupMemberNickNameFromServer(final StaffInfo staffInfo, final int position) {
        // Pushes the server's group nickname into the IM kit cache. The row of this member is changed
        // only when its nickname is empty or differs, which avoids needless redraws.
        GroupTask.getInstance().getGroupMemberNickNameFromServer(targetId, staffInfo.getUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupSingleMemberInfo result) {
                if (result != null) {
                    // When no GroupUserInfo can be built, neither the cache nor the row is
                    // touched.
                    GroupUserInfo groupUserInfo = GroupTask.getInstance().getGroupUserInfo(staffInfo, result);
                    if (groupUserInfo != null) {
                        IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
                        GroupMemberInfo groupMemberInfo = null;
                        // Linear search of the rows currently shown, matching on member id.
                        for (int i = 0; i < groupMemberListAdapter.getCount(); i++) {
                            GroupMemberInfo item = (GroupMemberInfo) groupMemberListAdapter.getItem(i);
                            if (staffInfo.getUserId().equals(item.getMemberId())) {
                                groupMemberInfo = item;
                                break;
                            }
                        }
                        // The member is no longer in the shown list, for example after it was
                        // replaced, so there is nothing to redraw.
                        if (groupMemberInfo == null) {
                            return;
                        }
                        String nickName = groupMemberInfo.getNickName();
                        if (TextUtils.isEmpty(nickName) || !nickName.equals(result.getNickName())) {
                            groupMemberInfo.setNickName(result.getNickName());
                            groupMemberListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // The search icon is drawn in the action bar; onOptionClick handles taps on it.
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_search));
    }

    @Override
    public void onOptionClick() {
        // Removal mode passes the current picks under selectedDeleteGroupMember and waits for a
        // result. Browsing mode opens a plain member search and expects no result.
        if (isRemoveGroupMember) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", SearchActivity.TYPE_GROUP_MEMBER_DELETE);
            intent.putExtra("groupId", targetId);
            intent.putExtra("selectedDeleteGroupMember", removeMemberList);
            startActivityForResult(intent, SEARCH_DELETE_GROUP_MEMBER);
        } else {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", SearchActivity.TYPE_GROUP_MEMBER_SEARCH);
            intent.putExtra("groupId", targetId);
            startActivity(intent);
        }
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        // Closes this screen when the app returns to the conversation list.
        finish();
    }

    /**
     * Reloads only when the event is for this group, group info is already known, and the manager
     * id has changed; other group edits are ignored here. Because groupInfo is loaded only in
     * browsing mode, this never runs in removal mode.
     */
    public void onEventMainThread(final Event.GroupInfoUpdateEvent event) {
        if (!TextUtils.isEmpty(targetId) && groupInfo != null && targetId.equals(event.getGroupInfo().getId())) {
            if (!groupInfo.getManagerId().equals(event.getGroupInfo().getManagerId())) {
                GroupTask.getInstance().getGroupMemberList(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                        // groupInfo is replaced before setData, so the new manager is the one
                        // moved to the top and tagged.
                        groupInfo = event.getGroupInfo();
                        groupAllMembers = result;
                        String title = String.format(getResources().getString(R.string.rce_group_members), result.size());
                        actionBar.setTitle(title);
                        groupMemberListAdapter.setData(result);
                    }
                });
            }
        }
    }

    /**
     * Updates the name and portrait of the changed staff member in place, without reloading the
     * list.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        final StaffInfo staffInfo = event.getStaffInfo();
        RceLog.i(TAG, TAG + " onEventMainThread: StaffInfoUpdateEvent: "
                + staffInfo);
        if (groupAllMembers == null) {
            return;
        }
        // Walks the indices of groupAllMembers backwards but reads each item through the adapter,
        // which holds the same list. It updates only the first match found from the end.
        // notifyDataSetInvalidated makes the list rebuild its rows.
        for (int i = groupAllMembers.size() - 1; i >= 0; --i) {
            GroupMemberInfo memberInfo = (GroupMemberInfo) groupMemberListAdapter.getItem(i);
            if (memberInfo.getMemberId().equals(staffInfo.getUserId())) {
                memberInfo.setName(staffInfo.getName());
                memberInfo.setPortraitUrl(staffInfo.getPortraitUrl());
                groupMemberListAdapter.notifyDataSetInvalidated();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned selectedContacts are merged into the picks. removeAll followed by addAll
        // keeps each id once and moves the returned ids to the end. For example, picks [a, b] with
        // a result of [b, c] become [a] and then [a, b, c]. Picks missing from the result stay as
        // they are.
        if ((requestCode == SEARCH_DELETE_GROUP_MEMBER) && (resultCode == RESULT_OK)) {
            if (data != null) {
                ArrayList<String> selectedMemberList;
                selectedMemberList = data.getStringArrayListExtra("selectedContacts");
                if (selectedMemberList != null) {
                    removeMemberList.removeAll(selectedMemberList);
                    removeMemberList.addAll(selectedMemberList);
                    removeMembersRecyclerAdapter.setData(removeMemberList);
                    // The member list is notified so each row's checkbox is set again from
                    // removeMemberList.
                    groupMemberListAdapter.notifyDataSetChanged();
                    removeMemberRelativeLayout.setVisibility(removeMemberList.size() < 1 ? View.GONE : View.VISIBLE);
                } else {
                    // A result that lacks the list, or has no data at all, closes this screen.
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event handler runs on a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the horizontal strip of picked portraits in code, inside the container frame. It also
     * wires the delete button: after confirmation, every id in removeMemberList is sent to
     * removeMemberFromGroup while a loading dialog shows.
     */
    private void initRemovedMemberRecycler() {
        removeMemberRelativeLayout = (LinearLayout) findViewById(R.id.tag_relative_layout_container);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tag_recycler_view_container);
        TextView deleteSelected = (TextView) findViewById(R.id.tag_delete_container);
        RecyclerView recyclerView = new RecyclerView(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        frameLayout.addView(recyclerView);
        removeMembersRecyclerAdapter = new RemovedMembersRecyclerAdapter();
        recyclerView.setAdapter(removeMembersRecyclerAdapter);
        deleteSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptDialog.newInstance(GroupMemberDetailActivity.this, "",
                        getString(R.string.rce_remove_selected_member))
                        .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                final LoadingDialog dialog = LoadingDialog.create(
                                        GroupMemberDetailActivity.this).show();
                                // On success, the screen finishes with RESULT_OK and an empty
                                // intent. On failure, it stays open with the picks kept and shows
                                // a network error toast whatever the error code.
                                GroupTask.getInstance().removeMemberFromGroup(targetId, removeMemberList,
                                        new BooleanResultCallback() {
                                            @Override
                                            public void onTrueOnUiThread() {
                                                dialog.dismiss();
                                                Toast.makeText(GroupMemberDetailActivity.this,
                                                        R.string.rce_remove_success, Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent();
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }

                                            @Override
                                            public void onFalseOnUiThread(RceErrorCode errorCode) {
                                                super.onFalseOnUiThread(errorCode);
                                                dialog.dismiss();
                                                Toast.makeText(GroupMemberDetailActivity.this,
                                                        getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        }).show();
            }
        });
    }

    /**
     * Backs the member ListView. It keeps the list passed to setData by reference, so changes made
     * through groupAllMembers show up after a notify call.
     */
    private class GroupMemberListAdapter extends BaseAdapter {
        private List<GroupMemberInfo> groupMemberInfoList = new ArrayList<>();

        public void setData(List<GroupMemberInfo> gmis) {
            // In browsing mode with group info known, the manager's entry is moved to index 0 of
            // the list passed in, changing it in place. It is inserted at the front, which shifts
            // the old entry to i + 1, and that slot is then removed. For example, [a, b, M, c]
            // with manager M at i = 2 becomes [M, a, b, M, c] and then [M, a, b, c].
            if (!isRemoveGroupMember && groupInfo != null) {
                String managerId = groupInfo.getManagerId();
                for (int i = 0; i < gmis.size(); i++) {
                    if (managerId.equals(gmis.get(i).getMemberId())) {
                        gmis.add(0, gmis.get(i));
                        gmis.remove(i + 1);
                    }
                }
            }
            groupMemberInfoList = gmis;
            notifyDataSetChanged();

        }

        public GroupMemberListAdapter() {
            super();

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
            // Row ids are just positions, so they change whenever the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final GroupMemberInfo groupMember = groupMemberInfoList.get(position);

            // A new row is inflated only when the ListView has none to reuse; its views are looked
            // up once and kept in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(GroupMemberDetailActivity.this).inflate(R.layout.rce_image_list_item, parent, false);
                holder.portraitImageView = (AsyncImageView) convertView.findViewById(R.id.rce_portrait);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.rce_checkbox);
                // The checkbox is hidden in browsing mode. In both modes it is made unfocusable so
                // the ListView's item click still fires for the row.
                if (!isRemoveGroupMember) {
                    holder.checkBox.setVisibility(View.GONE);
                }
                holder.checkBox.setFocusable(false);
                holder.checkBox.setFocusableInTouchMode(false);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.rce_title);
                holder.detailTextView = (TextView) convertView.findViewById(R.id.rce_detail);
                holder.deleteImageView = (ImageView) convertView.findViewById(R.id.rce_delete);
                holder.adminTagTextView = (TextView) convertView.findViewById(R.id.rce_group_list_admin_tag);
                // The detail text and the delete icon are never shown in this list.
                holder.detailTextView.setVisibility(View.GONE);
                holder.deleteImageView.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RceLog.i(TAG, "updateWithGroupMemberInfo before: "
                    + groupMember.getMemberId());

            // A member without a name triggers a server lookup on every bind until a name is
            // stored. The result writes the name and portrait into the shared member object and
            // redraws the holder only if it still shows that member.
            if (TextUtils.isEmpty(groupMember.getName())) {
                UserTask.getInstance().getStaffInfoFromServer(groupMember.getMemberId(), new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo result) {
                        RceLog.i(TAG, "updateWithGroupMemberInfo getStaffInfoFromServer: "
                                + groupMember.getMemberId());
                        groupMember.setName(result.getName());
                        groupMember.setPortraitUrl(result.getPortraitUrl());
                        holder.updateWithGroupMemberInfo(groupMember, true);
                    }
                });
            }
            // The row is drawn now with whatever is known; the server callback above may redraw it
            // later.
            holder.updateWithGroupMemberInfo(groupMember);

            return convertView;
        }

        class ViewHolder {
            AsyncImageView portraitImageView;
            TextView titleTextView;
            TextView detailTextView;
            ImageView deleteImageView;
            CheckBox checkBox;
            TextView adminTagTextView;

            /**
             * Id of the member this holder last drew. A late server result meant for another
             * member is compared against it and dropped.
             */
            String memberId;

            void updateWithGroupMemberInfo(GroupMemberInfo groupMember) {
                updateWithGroupMemberInfo(groupMember, false);
            }

            /**
             * needMatchMemberId is true only for asynchronous server results. Direct binds always
             * draw and record the member id.
             */
            void updateWithGroupMemberInfo(GroupMemberInfo groupMember, boolean needMatchMemberId) {
                RceLog.i(TAG, "updateWithGroupMemberInfo: "
                        + groupMember.getMemberId());
                if (needMatchMemberId
                        && !TextUtils.isEmpty(this.memberId)
                        && !groupMember.getMemberId().equals(this.memberId)) {
                    // maybe this holder has been set to another user.
                    RceLog.i(TAG, "SKIP updateWithGroupMemberInfo: "
                            + groupMember.getMemberId());
                    return;
                }
                memberId = groupMember.getMemberId();

                if (isRemoveGroupMember) {
                    // The checked state is taken from removeMemberList on every bind, so a reused
                    // row shows the state of the member it now holds.
                    checkBox.setChecked(removeMemberList.contains(groupMember.getMemberId()));
                }
                // The title uses the alias first, then the group nickname, then the name.
                if (!TextUtils.isEmpty(groupMember.getAlias())) {
                    titleTextView.setText(groupMember.getAlias());
                } else if (!TextUtils.isEmpty(groupMember.getNickName())) {
                    titleTextView.setText(groupMember.getNickName());
                } else {
                    titleTextView.setText(groupMember.getName());
                }
                String portraitUrl = groupMember.getPortraitUrl();
                if (!TextUtils.isEmpty(portraitUrl)
                        && (portraitUrl.startsWith("file://") || portraitUrl.startsWith("http"))) {
                    portraitImageView.setAvatar(portraitUrl, R.drawable.rce_default_portrait);
                } else if (!TextUtils.isEmpty(groupMember.getName())) {
                    portraitImageView.setAvatar(groupMember.getMemberId(), groupMember.getName(), R.drawable.rce_default_portrait);
                } else {
                    RceLog.d(TAG, "UserName is null, setAvatar cancelled. userId is "
                            + groupMember.getMemberId());
                }
                portraitImageView.setCornerRadius((int) getResources().getDimension(R.dimen.rce_dimen_size_4));
                // The admin tag shows only in browsing mode, for the member whose id equals the
                // manager id.
                if (!isRemoveGroupMember && groupInfo != null && groupInfo.getManagerId().equals(groupMember.getMemberId())) {
                    adminTagTextView.setVisibility(View.VISIBLE);
                } else {
                    adminTagTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the portraits of picked members. Its id list becomes the same object as
     * removeMemberList once setData has run.
     */
    private class RemovedMembersRecyclerAdapter extends RecyclerView.Adapter<RemovedMembersRecyclerAdapter.ViewHolder> {
        private List<String> groupMemberIdList = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.rce_group_member_portrait_list_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            String groupMemberId = groupMemberIdList.get(position);
            // Without loaded members, or when the id is not found, the holder is left untouched.
            if (groupAllMembers == null) {
                return;
            }
            GroupMemberInfo groupMemberInfo = null;
            for (GroupMemberInfo groupMemberInfoTem : groupAllMembers) {
                if (groupMemberId.equals(groupMemberInfoTem.getMemberId())) {
                    groupMemberInfo = groupMemberInfoTem;
                    break;
                }
            }
            if (groupMemberInfo == null) {
                return;
            }
            String portraitUrl = groupMemberInfo.getPortraitUrl();
            if (!TextUtils.isEmpty(portraitUrl)
                    && (portraitUrl.startsWith("file://") || portraitUrl.startsWith("http"))) {
                viewHolder.portraitImageView.setAvatar(portraitUrl, R.drawable.rc_default_portrait);
            } else {
                viewHolder.portraitImageView.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rce_default_portrait);
            }
            // Tapping a portrait unpicks it by position. Removing it from removeMemberList also
            // removes it from this adapter's list, since both are the same object. The member list
            // is set again so that member's checkbox clears.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMemberList.remove(viewHolder.getAdapterPosition());
                    RemovedMembersRecyclerAdapter.this.notifyDataSetChanged();
                    groupMemberListAdapter.setData(groupAllMembers);
                    removeMemberRelativeLayout.setVisibility(removeMemberList.size() >= 1 ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return groupMemberIdList.size();
        }

        public void setData(List<String> groupMemberList) {
            // Stores the list by reference, so later changes to removeMemberList show up after a
            // notify call.
            this.groupMemberIdList = groupMemberList;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            AsyncImageView portraitImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                portraitImageView = (AsyncImageView) itemView.findViewById(R.id.img_user_portrait);
            }
        }
    }
}
