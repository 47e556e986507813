/*
 * Shows and edits a group's mute settings: one switch mutes every member, and two rows list the
 * members on the white list and the black list. The switch calls GroupTask to change the
 * group-wide status, then redraws both rows from a fresh member list. Each row is rebuilt by its
 * init method, which creates new add and remove buttons, and then by addMembersToList, which puts
 * avatars in front of those buttons. Taps on titles, add buttons and remove buttons open
 * GroupMemberMuteSelectActivity with request code 76, and a successful result rebuilds the whole
 * screen.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in fields shared by the async callbacks, and every callback runs on the UI
 * thread, so the views can be touched directly.
 */
public class GroupMuteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GroupMuteActivity.class.getSimpleName();
    private String groupId;
    private GroupInfo groupInfo;
    private ListItemSwitchButton allMuteSwitch;
    private ListItemTextView whiteListTitle;
    private ListItemTextView blackListTitle;
    private LinearLayout layoutBlackList;
    private LinearLayout whiteListContainer;
    private LinearLayout blackListContainer;
    private ImageView whiteListAddImageView;
    private ImageView blackListAddImageView;
    private ImageView whiteListRemoveImageView;
    private ImageView blackListRemoveImageView;
    /**
     * Side length in pixels of every avatar and button in both rows. It is read from a dimension
     * resource in initParams.
     */
    private int size;
    private int w14;
    /**
     * Right margin after each avatar and button. Worked example: screen 1080, w14 42, size 108
     * gives (1080 - 84) / 7 - 108 = 142 - 108 = 34.
     */
    private int padding;
    private LoadingDialog waitingDialog;
    /**
     * Cap on the avatars drawn per row. Both list initialisers reset it to 5, and members past the
     * cap are still counted in the lists.
     */
    private int displayGroupMemberCount;
    /**
     * Size of the last member list fetched. It is compared with the list sizes to decide when an
     * add button is hidden.
     */
    private int memberCount;
    /**
     * Rebuilt from scratch on each member fetch. Both lists are created here and are only ever
     * cleared, so they are not null.
     */
    private List<GroupMemberInfo> whiteListMemberList = new ArrayList();
    private List<GroupMemberInfo> blackListMemberList = new ArrayList();
    /**
     * Runs after the user has tapped the switch, so isChecked already gives the state being asked
     * for.
     */
    private View.OnClickListener onSwitchButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shown before the request. It is dismissed in the failure branch or, on success, only
            // once the member reload reports back through callback.
            waitingDialog = LoadingDialog.create(GroupMuteActivity.this).setDetailLabel(getString(R.string.rce_network_data_processing)).show();
            GroupTask.GroupMuteStatus status;
            if (allMuteSwitch.isChecked()) {
                status = GroupTask.GroupMuteStatus.MUTE_ON;
            } else
                status = GroupTask.GroupMuteStatus.MUTE_OFF;
            // Passed to addMembersToList so the loading dialog stays up until the rows are
            // redrawn. A failed reload also shows an error toast.
            SimpleResultCallback callback = new SimpleResultCallback<Boolean>(){

                @Override
                public void onSuccessOnUiThread(Boolean result){
                    if (waitingDialog != null)
                        waitingDialog.dismiss();
                }
                @Override
                public void onFailOnUiThread(RceErrorCode code){
                    if (waitingDialog != null)
                        waitingDialog.dismiss();
                    Toast.makeText(GroupMuteActivity.this, getResources().getString(R.string.rce_group_mute_update_network_data_error), Toast.LENGTH_SHORT).show();
                }
            };
            // Copied into a final local so the anonymous callback below can read which status was
            // sent.
            final GroupTask.GroupMuteStatus groupMuteStatus = status;
            GroupTask.getInstance().setAllMembersMuteStatus(groupId, status, new BooleanResultCallback(){
                @Override
                public void onTrueOnUiThread(){
                    // With everyone muted, the black list row is hidden and the white list row is
                    // made active again. The container is emptied before init so the old buttons
                    // are not left beside the new ones.
                    if (groupMuteStatus == GroupTask.GroupMuteStatus.MUTE_ON) {
                        layoutBlackList.setVisibility(View.GONE);
                        whiteListTitle.setTitleColor(getResources().getColor(R.color.color_normal_text));
                        whiteListTitle.setArrowVisibility(View.VISIBLE);
                        whiteListTitle.setClickable(true);
                        whiteListContainer.removeAllViews();
                        initWhiteListMembersView();
                        addMembersToList(true, callback);
                        whiteListAddImageView.setImageResource(R.drawable.rce_ic_add_group_member);
                        whiteListAddImageView.setClickable(true);
                    } else {
                        // With the group unmuted, the black list row comes back and the white list
                        // row is greyed out, leaving only a disabled add image with no avatars.
                        layoutBlackList.setVisibility(View.VISIBLE);
                        blackListContainer.removeAllViews();
                        initBlackListMembersView();
                        whiteListTitle.setTitleColor(getResources().getColor(R.color.color_divider_line));
                        whiteListTitle.setArrowVisibility(View.GONE);
                        whiteListTitle.setClickable(false);
                        whiteListContainer.removeAllViews();
                        whiteListContainer.addView(whiteListAddImageView);
                        whiteListAddImageView.setImageResource(R.drawable.rce_group_mute_white_list_disable);
                        whiteListAddImageView.setVisibility(View.VISIBLE);
                        whiteListAddImageView.setClickable(false);
                        addMembersToList(false, callback);
                    }
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode code){
                    super.onFalseOnUiThread(code);
                    // Inverts whatever state the switch now shows, so the switch matches the
                    // status the server kept.
                    if (allMuteSwitch.isChecked())
                        allMuteSwitch.setCheckedImmediately(false);
                    else
                        allMuteSwitch.setCheckedImmediately(true);
                    if (waitingDialog != null)
                        waitingDialog.dismiss();
                    Toast.makeText(GroupMuteActivity.this, getResources().getString(R.string.rce_group_mute_network_timout), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public void onClick(View view)
    {
        // Opens the selector in browse mode: REMOVE and SHOW_CHECKBOX are false, and the mute type
        // chooses which list it shows.
        if ((view.getId() == R.id.whiteListTitle) || (view.getId() == R.id.blackListTitle)) {
            Intent intent = new Intent(this, GroupMemberMuteSelectActivity.class);
            intent.putExtra(Const.GROUP_ID, this.groupId);
            intent.putExtra(Const.REMOVE, false);
            intent.putExtra(Const.SHOW_CHECKBOX, false);
            if (view.getId() == R.id.whiteListTitle) {
                intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.WHITE.getValue());
            } else {
                intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.BLACK.getValue());
            }
            // 76 is the only request code onActivityResult handles. Every screen opened from here
            // uses it.
            startActivityForResult(intent, IntentRequestCode.GROUP_SELECT_MUTE_LIST);
        }
    }

    /**
     * -1 is Activity.RESULT_OK. A cancelled selector leaves the screen as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if ((resultCode == RESULT_OK) && (requestCode == IntentRequestCode.GROUP_SELECT_MUTE_LIST)) {
            // The containers are emptied before the inits run, because each init appends a fresh
            // pair of buttons. Without this the buttons would be duplicated on every return.
            whiteListContainer.removeAllViews();
            blackListContainer.removeAllViews();
            // The status fetch is async, so the two synchronous inits below finish first. The
            // status callback then finds the new buttons and views in the fields.
            initGroupMuteStatusView();
            initWhiteListMembersView();
            initBlackListMembersView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_mute);
        this.groupId = getIntent().getStringExtra(Const.GROUP_ID);
        initViews();
    }

    /**
     * Looks up the black list views and builds new add and remove buttons, then appends them to
     * blackListContainer. Callers clear the container first. Avatars are inserted ahead of these
     * buttons later, by addMembersToList.
     */
    private void initBlackListMembersView() {
        layoutBlackList = (LinearLayout)findViewById(R.id.layoutBlackList);
        blackListTitle = ((ListItemTextView)findViewById(R.id.blackListTitle));
        blackListContainer = ((LinearLayout)findViewById(R.id.blackListContainer));
        blackListTitle.setOnClickListener(this);
        blackListAddImageView = new ImageView(this);
        // The selector opens only after a member list fetch succeeds. If the fetch fails, the tap
        // does nothing.
        blackListAddImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                GroupTask.getInstance().getGroupMemberList(groupId, new SimpleResultCallback<List<GroupMemberInfo>>()
                {
                    public void onSuccessOnUiThread(List<GroupMemberInfo> members)
                    {
                        Intent intent = new Intent(GroupMuteActivity.this, GroupMemberMuteSelectActivity.class);
                        intent.putExtra(Const.GROUP_ID, groupId);
                        intent.putExtra(Const.REMOVE, false);
                        intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.BLACK.getValue());
                        startActivityForResult(intent, IntentRequestCode.GROUP_SELECT_MUTE_LIST);
                    }
                });
            }
        });
        // Reads size and padding, so initParams must already have run, or the button would be laid
        // out at zero size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.size, this.size);
        params.setMargins(0, 0, this.padding, 0);
        blackListAddImageView.setLayoutParams(params);
        blackListAddImageView.setImageResource(R.drawable.rce_ic_add_group_member);
        blackListContainer.addView(this.blackListAddImageView);
        params = new LinearLayout.LayoutParams(size, this.size);
        displayGroupMemberCount = 5;
        blackListRemoveImageView = new ImageView(this);
        blackListRemoveImageView.setImageResource(R.drawable.rce_ic_kick_group_member);
        blackListRemoveImageView.setLayoutParams(params);
        // Opens the selector in removal mode (REMOVE true) for the black list.
        blackListRemoveImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(GroupMuteActivity.this, GroupMemberMuteSelectActivity.class);
                intent.putExtra(Const.GROUP_ID, groupId);
                intent.putExtra(Const.REMOVE, true);
                intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.BLACK.getValue());
                startActivityForResult(intent, IntentRequestCode.GROUP_SELECT_MUTE_LIST);
            }
        });
        blackListContainer.addView(blackListRemoveImageView);
        // Uses the list as it stands from the last fetch. addMembersToList sets this visibility
        // again once fresh data arrives.
        if ( blackListMemberList!=null && blackListMemberList.size() == 0)
            blackListRemoveImageView.setVisibility(View.GONE);
        else {
            blackListRemoveImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the switch listener and fetches the group info. The reply sets the switch without
     * raising a click and lays out the rows to match the current status.
     */
    private void initGroupMuteStatusView() {
        allMuteSwitch = (ListItemSwitchButton)findViewById(R.id.groupAllMute);
        allMuteSwitch.setSwitchButtonClickListener(onSwitchButtonClick);
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo info) {
                groupInfo = info;
                // Unmuted group: the white list is shown disabled, with a disabled add image in
                // place of the buttons, and white list members are left out of the reload.
                if (info.getGroupMuteStatus().equals(GroupTask.GroupMuteStatus.MUTE_OFF)) {
                    allMuteSwitch.setCheckedImmediately(false);
                    whiteListTitle.setTitleColor(getResources().getColor(R.color.color_divider_line));
                    whiteListTitle.setArrowVisibility(View.GONE);
                    whiteListTitle.setClickable(false);
                    whiteListContainer.removeAllViews();
                    whiteListContainer.addView(whiteListAddImageView);
                    whiteListAddImageView.setImageResource(R.drawable.rce_group_mute_white_list_disable);
                    whiteListAddImageView.setClickable(false);
                    addMembersToList(false);
                } else {
                    // Muted group: the white list is active, the black list row is hidden, and the
                    // reload fills the white list.
                    allMuteSwitch.setCheckedImmediately(true);
                    whiteListTitle.setTitleColor(getResources().getColor(R.color.color_normal_text));
                    whiteListTitle.setArrowVisibility(View.VISIBLE);
                    whiteListTitle.setClickable(true);
                    whiteListAddImageView.setImageResource(R.drawable.rce_ic_add_group_member);
                    whiteListAddImageView.setClickable(true);
                    layoutBlackList.setVisibility(View.GONE);
                    addMembersToList(true);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode code)
            {
                // On failure only the default handling runs, so the switch and rows keep the state
                // the inits gave them.
                super.onFailOnUiThread(code);
            }
        });
    }

    /**
     * Divides the screen width, less 14-unit margins on both sides, into seven equal slots. Each
     * slot is an item of size plus a right margin of padding.
     */
    private void initParams(){
        size = (int)getResources().getDimension(R.dimen.rce_dimen_size_36);
        w14 = (int)getResources().getDimension(R.dimen.rce_dimen_size_14);
        padding = (RongUtils.getScreenWidth() - w14 * 2) / 7 - size;
    }

    /**
     * initParams has to come before the two list initialisers because they read size and padding.
     * The status fetch can start first since its reply arrives later.
     */
    private void initViews() {
        initGroupMuteStatusView();
        initParams();
        initWhiteListMembersView();
        initBlackListMembersView();
    }

    private boolean isAllMute() {
        return allMuteSwitch.isChecked();
    }

    /**
     * The white list version of initBlackListMembersView. It also rebinds whiteListTitle and its
     * click listener, and resets displayGroupMemberCount.
     */
    private void initWhiteListMembersView(){
        whiteListTitle = ((ListItemTextView)findViewById(R.id.whiteListTitle));
        whiteListContainer = ((LinearLayout)findViewById(R.id.whiteListContainer));
        whiteListTitle.setOnClickListener(this);
        whiteListAddImageView = new ImageView(this);
        // As for the black list, the selector opens only after a successful member list fetch,
        // here with the WHITE mute type.
        whiteListAddImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                GroupTask.getInstance().getGroupMemberList(groupId, new SimpleResultCallback<List<GroupMemberInfo>>()
                {
                    public void onSuccessOnUiThread(List<GroupMemberInfo> members)
                    {
                        Intent intent = new Intent(GroupMuteActivity.this, GroupMemberMuteSelectActivity.class);
                        intent.putExtra(Const.GROUP_ID, groupId);
                        intent.putExtra(Const.REMOVE, false);
                        intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.WHITE.getValue());
                        startActivityForResult(intent, IntentRequestCode.GROUP_SELECT_MUTE_LIST);
                    }
                });
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.size, this.size);
        params.setMargins(0, 0, padding, 0);
        whiteListAddImageView.setLayoutParams(params);
        whiteListAddImageView.setImageResource(R.drawable.rce_ic_add_group_member);
        whiteListContainer.addView(this.whiteListAddImageView);
        params = new LinearLayout.LayoutParams(this.size, this.size);
        displayGroupMemberCount = 5;
        whiteListRemoveImageView = new ImageView(this);
        whiteListRemoveImageView.setImageResource(R.drawable.rce_ic_kick_group_member);
        whiteListRemoveImageView.setLayoutParams(params);
        // Opens the selector in removal mode (REMOVE true) for the white list.
        whiteListRemoveImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(GroupMuteActivity.this, GroupMemberMuteSelectActivity.class);
                intent.putExtra(Const.GROUP_ID, groupId);
                intent.putExtra(Const.REMOVE, true);
                intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.WHITE.getValue());
                startActivityForResult(intent, IntentRequestCode.GROUP_SELECT_MUTE_LIST);
            }
        });
        whiteListContainer.addView(whiteListRemoveImageView);
        if (whiteListMemberList != null && whiteListMemberList.size() == 0)
            whiteListRemoveImageView.setVisibility(View.GONE);
        else
            whiteListRemoveImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Used when nothing waits for the reload to finish.
     */
    private void addMembersToList(boolean isWhiteList){
         addMembersToList(isWhiteList,null);
    }

    /**
     * Fetches the members and rebuilds both rows from them. isWhiteList says whether white list
     * members are collected at all. callback, if given, hears onSuccess(true) after the redraw or
     * onFail with the fetch error.
     */
    private void addMembersToList(boolean isWhiteList, SimpleResultCallback<Boolean> callback){
        SimpleResultCallback memberListCallback = new SimpleResultCallback<List<GroupMemberInfo>>()
        {
            public void onSuccessOnUiThread(List<GroupMemberInfo> members)
            {
                // Both rows are cleared and rebuilt on every call, so repeated reloads never stack
                // avatars or buttons.
                memberCount = members.size();
                whiteListMemberList.clear();
                blackListMemberList.clear();
                whiteListContainer.removeAllViews();
                initWhiteListMembersView();
                blackListContainer.removeAllViews();
                initBlackListMembersView();

                // When the switch is off, the freshly created white list add button and title are
                // disabled again, because the init just reset them.
                if (whiteListAddImageView != null && whiteListTitle != null && !isAllMute()) {
                    whiteListAddImageView.setImageResource(R.drawable.rce_group_mute_white_list_disable);
                    whiteListAddImageView.setClickable(false);
                    whiteListTitle.setClickable(false);
                }

                // Only the first displayGroupMemberCount avatars of each list are shown, ahead of the add/remove buttons
                int whiteShown = 0;
                int blackShown = 0;
                for (GroupMemberInfo groupMemberInfo : members) {
                    // Members with NORMAL status are on neither list and are skipped.
                    if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.NORMAL)
                        continue;
                    String portrait = groupMemberInfo.getPortraitUrl();

                    if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                        // With isWhiteList false, white list members are neither counted nor
                        // drawn, so the row shows up empty below.
                        if (!isWhiteList)
                            continue;
                        whiteListMemberList.add(groupMemberInfo);
                        if (whiteShown < displayGroupMemberCount) {
                            AsyncImageView avatar = new AsyncImageView(GroupMuteActivity.this);
                            avatar.setCornerRadius((int) getResources().getDimension(R.dimen.rce_dimen_size_4));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, GroupMuteActivity.this.size);
                            params.setMargins(0, 0, padding, 0);
                            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            avatar.setLayoutParams(params);
                            if (TextUtils.isEmpty((portrait))) {
                                // With no portrait URL, the avatar is built from member id and
                                // name, with the default portrait as fallback.
                                avatar.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rc_default_portrait);
                            } else {
                                avatar.setAvatar(portrait, R.drawable.rc_default_portrait);
                            }
                            // Inserting at index whiteShown keeps avatars in fetch order and in
                            // front of the add and remove buttons appended by init.
                            whiteListContainer.addView(avatar, whiteShown);
                            whiteShown++;
                        }
                    } else if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                        // Black list members are always collected, whatever isWhiteList says.
                        blackListMemberList.add(groupMemberInfo);
                        if (blackShown < displayGroupMemberCount) {
                            AsyncImageView avatar = new AsyncImageView(GroupMuteActivity.this);
                            avatar.setCornerRadius((int) getResources().getDimension(R.dimen.rce_dimen_size_4));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, GroupMuteActivity.this.size);
                            params.setMargins(0, 0, padding, 0);
                            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            avatar.setLayoutParams(params);
                            if (TextUtils.isEmpty((portrait))) {
                                avatar.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rc_default_portrait);
                            } else {
                                avatar.setAvatar(portrait, R.drawable.rc_default_portrait);
                            }
                            blackListContainer.addView(avatar, blackShown);
                            blackShown++;
                        }
                    }
                }

                // The white list remove button appears only for two or more entries. Example: one
                // entry hides it and greys the arrow but leaves the title clickable, and zero
                // entries also make the title unclickable.
                if (whiteListMemberList.size() <= 1) {
                    whiteListRemoveImageView.setVisibility(View.GONE);
                    whiteListTitle.getArrowImageView().setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_right_arrow_disable));
                    if (whiteListMemberList.size() <= 0)
                        whiteListTitle.setClickable(false);
                } else {
                    whiteListRemoveImageView.setVisibility(View.VISIBLE);
                    whiteListTitle.getArrowImageView().setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_right_arrow));
                    whiteListTitle.setClickable(true);
                }
                // When every fetched member is on the white list, there is no one left to add.
                // Example: memberCount 6, white list 6.
                if (whiteListMemberList.size() == memberCount && isWhiteList)
                    whiteListAddImageView.setVisibility(View.GONE);
                // Unlike the white list, a single black list entry is enough to show the remove
                // button and enable the title.
                if (blackListMemberList.size() <= 0) {
                    blackListRemoveImageView.setVisibility(View.GONE);
                    blackListTitle.getArrowImageView().setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_right_arrow_disable));
                    blackListTitle.setClickable(false);
                } else {
                    blackListRemoveImageView.setVisibility(View.VISIBLE);
                    blackListTitle.getArrowImageView().setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_right_arrow));
                    blackListTitle.setClickable(true);
                }
                // The add button is hidden once the black list holds all members but one. Example:
                // memberCount 10, black list 9.
                if (blackListMemberList.size() == memberCount - 1)
                    blackListAddImageView.setVisibility(View.GONE);
                if(callback!=null)
                    callback.onSuccess(true);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode code)
            {
                if(callback!=null)
                    callback.onFail(code);
            }
        };
        // The member list is fetched fresh for each call. The rebuild above runs only when the
        // reply arrives.
        GroupTask.getInstance().getGroupMemberList(groupId, memberListCallback, true, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Passes 8, the value of View.GONE, to the option control of the action bar.
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_group_mute));
    }
}
