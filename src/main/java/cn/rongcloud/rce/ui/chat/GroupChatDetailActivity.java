/*
 * Shows and edits the settings of one group conversation, identified by the inherited targetId.
 * onCreate loads the group from the local store and then from the server, and each copy goes
 * through onUpdateGroupInfoUI. That method sets the shared fields (mCurrentGroupInfo, groupName,
 * isOfficialGroup, isAdministrator, groupPortraitUrl) and then rebuilds the manager rights and the
 * member icon strip, which read those fields. Child screens are started with request codes 2, 3,
 * 4, 30, 31, 32, 75 and 90, and onActivityResult applies what they return; name and member-count
 * changes are flagged and handed back on back navigation. The activity registers with EventBus for
 * its lifetime, and the onEventMainThread handlers refresh the alias, group info, portraits or
 * close the screen.
 */
package cn.rongcloud.rce.ui.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupInviteInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.FastOperationsThrottle;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.qrcode.QRCodeGenerateActivity;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.group.AddGroupMemberActivity;
import cn.rongcloud.rce.ui.group.ChangeGroupNameActivity;
import cn.rongcloud.rce.ui.group.GroupManagementActivity;
import cn.rongcloud.rce.ui.group.GroupMemberDetailActivity;
import cn.rongcloud.rce.ui.group.GroupNoticeActivity;
import cn.rongcloud.rce.ui.group.SelectConfig;
import cn.rongcloud.rce.ui.group.UpdateGroupAliasActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.PhotoUtils;
import cn.rongcloud.rce.ui.utils.UploadPortraitUtil;
import cn.rongcloud.rce.ui.widget.IconTextView;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * \~chinese 群聊设置界面
 * \~english Group chat setting interface
 */
public class GroupChatDetailActivity extends ChatDetailActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    private static final String TAG = GroupChatDetailActivity.class.getSimpleName();
    private TextView userNameTextView;
    private TextView subNameTextView;
    private ListItemTextView livGroupMembers;
    private ListItemTextView livGroupName;
    private ListItemTextView livGroupAlias;
    private ListItemTextView livGroupAdmin;
    private ListItemTextView livGroupQrcode;
    private IconTextView itvMessageSearch;
    private IconTextView itvGroupNotice;
    private ListItemSwitchButton saveToContact;
    private AsyncImageView groupPortraitImageView;
    private LinearLayout groupMemberContainer;
    private Button btnQuitGroup;
    private TextView departmentType;
    private GroupInfo mCurrentGroupInfo;
    /**
     * True when the group's managerId equals the cached user id; set in setGroupManager and read
     * when building the member strip (adds the remove button) and in quitGroup (blocks leaving).
     */
    private boolean isAdministrator = false;
    private UploadPortraitUtil uploadPortrait;
    private LoadingDialog updatePortraitLoading;
    /**
     * Saved and restored across recreation under HAVE_UPLOAD_PORTRAIT_AUTHORITY; setGroupManager
     * sets it true for the manager or for a group with no manager.
     */
    private boolean haveUpdatePortraitAuthority = false;
    /**
     * Number of member avatars drawn in the strip: 7 for official groups, 6 for custom groups, 5
     * when the current user also gets the remove button, so the strip always has seven slots.
     */
    private int displayGroupMemberCount;
    /**
     * Last known group portrait URI string; it is passed to the search and QR code screens, so
     * every path that changes the portrait writes it here.
     */
    private String groupPortraitUrl;
    /**
     * True for any group type other than CUSTOM; official groups hide the QR code row, the quit
     * button, the favourite switch and the invite/remove buttons.
     */
    private boolean isOfficialGroup;
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    public static final String UPLOAD_URI = "UPLOAD_URI";
    private LinearLayout layoutGroupManage;
    public static final String HAVE_UPLOAD_PORTRAIT_AUTHORITY = "HAVE_UPLOAD_PORTRAIT_AUTHORITY";
    /**
     * Request code passed to PermissionCheckUtil when camera or storage permission is missing
     * before opening the photo dialog.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA_STORAGE = 101;
    /**
     * Current group name, updated from group info, the rename screen result and group update
     * events; it is returned as the title on back navigation when chatTitleChanged is set.
     */
    private String groupName;

    /**
     * Set when the rename screen returns a name (code 31) or when members were added or removed;
     * setBackResult only builds a result intent if one of them is true.
     */
    private boolean chatTitleChanged = false;
    private boolean memberCountChanged = false;
    /**
     * Member count returned to the caller; taken from the group info first, then replaced by the
     * size of the loaded member list.
     */
    private int memberCount;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_chat_detail);
        // Registration is needed for the onEventMainThread handlers below and is undone in
        // onDestroy.
        EventBus.getDefault().register(this);

        livGroupMembers = (ListItemTextView) findViewById(R.id.moreGroupMember);
        livGroupName = (ListItemTextView) findViewById(R.id.groupName);
        livGroupAlias = (ListItemTextView) findViewById(R.id.myGroupAlias);
        layoutGroupManage = (LinearLayout) findViewById(R.id.layoutGroupManagement);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        subNameTextView = (TextView) findViewById(R.id.tv_sub_name);
        livGroupAdmin = (ListItemTextView) findViewById(R.id.groupAdmin);
        livGroupQrcode = (ListItemTextView) findViewById(R.id.groupQrcode);
        itvMessageSearch = (IconTextView) findViewById(R.id.itv_msg_search);
        itvGroupNotice = (IconTextView) findViewById(R.id.itv_group_announcement);
        departmentType = (TextView) findViewById(R.id.departmentType);
        groupMemberContainer = (LinearLayout) findViewById(R.id.groupMemberContainer);
        groupPortraitImageView = (AsyncImageView) findViewById(R.id.groupPortrait);
        btnQuitGroup = (Button) findViewById(R.id.btnQuitGroup);

        // The members row starts with a count of 0; initGroupMemberContainer replaces the title
        // once the member list arrives.
        String title = String.format(getResources().getString(R.string.rce_group_members), 0);
        livGroupMembers.setTitle(title);
        livGroupMembers.setOnClickListener(this);
        itvMessageSearch.setOnClickListener(this);
        itvGroupNotice.setOnClickListener(this);
        livGroupQrcode.setOnClickListener(this);

        // After recreation the portrait permission flag is restored first, because the upload
        // helper must exist before the saved upload URI can be handed back to it.
        if (savedInstanceState != null) {
            haveUpdatePortraitAuthority = savedInstanceState.getBoolean(HAVE_UPLOAD_PORTRAIT_AUTHORITY);
            if (haveUpdatePortraitAuthority) {
                initUploadPortrait(true);
            }
            // The URI is only saved when non-empty, so an empty value means no photo request was
            // in progress.
            String uri = savedInstanceState.getString(UPLOAD_URI);
            if (!TextUtils.isEmpty(uri)) {
                uploadPortrait.setUploadFileUri(Uri.parse(uri));
            }
        }
        // Views are looked up above before these calls, since their callbacks write into the rows;
        // the header name from the intent is shown at once and is replaced when group info loads.
        initCommonView();
        initGroupInfo();
        initMyGroupAlias();
        Intent intent = getIntent();
        userNameTextView.setText(intent.getStringExtra(Const.NAME));
        saveToContact = (ListItemSwitchButton) findViewById(R.id.saveToContact);
        // The switch gets its initial state with setCheckedImmediately before the listener is
        // attached, so the initial value does not trigger an add or delete favourite request.
        GroupTask.getInstance().isFavGroup(targetId, new SimpleResultCallback<Boolean>() {
            @Override public void onSuccessOnUiThread(Boolean result) {
                saveToContact.setCheckedImmediately(result);
                saveToContact.setSwitchButtonChangedListener(GroupChatDetailActivity.this);
            }
        });
    }

    @Override public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        // The detail screen shows no option button in the action bar, only the title.
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_group_chat_detail_title));
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // uploadPortrait is created by initUploadPortrait, so it can be null if the group info
        // never loaded; the URI is saved only when present and non-empty.
        if (uploadPortrait != null) {
            Uri uri = uploadPortrait.getUploadFileUri();
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                outState.putString(UPLOAD_URI, uri.toString());
            }
        }
        // The flag is saved on every call, including when it is false.
        outState.putBoolean(HAVE_UPLOAD_PORTRAIT_AUTHORITY, haveUpdatePortraitAuthority);
        super.onSaveInstanceState(outState);
    }

    private void initMyGroupAlias() {
        // Asks the server for the current user's nickname in this group; on failure the locally
        // stored member record is used instead, and an empty alias in either path leaves the row's
        // default text.
        GroupTask.getInstance().getGroupMemberNickNameFromServer(targetId, IMTask.IMKitApi.getCurrentUserId(),
                new SimpleResultCallback<GroupSingleMemberInfo>() {
                    @Override public void onSuccessOnUiThread(GroupSingleMemberInfo result) {
                        // The null first argument means only the server result is used to resolve
                        // the nickname.
                        String alias = GroupTask.getInstance().getGroupMemberNickName(null, result);
                        if (!TextUtils.isEmpty(alias)) {
                            livGroupAlias.setDetail(alias);
                        }
                    }

                    // The fallback reads the database synchronously on the UI thread and only
                    // shows a non-empty nickname.
                    @Override public void onFailOnUiThread(RceErrorCode error) {
                        super.onFailOnUiThread(error);
                        GroupMemberInfo info = GroupTask.getInstance().getGroupMemberFromDb(targetId, IMTask.IMKitApi.getCurrentUserId());
                        if (info != null && !TextUtils.isEmpty(info.getNickName())) {
                            livGroupAlias.setDetail(info.getNickName());
                        }
                    }
                });

        // The alias row is clickable whether or not a nickname was found; the click handler opens
        // the editor only when the local member record exists.
        livGroupAlias.setOnClickListener(this);
    }

    /**
     * Runs once for the local copy and once for the server copy of the group, so every step here
     * must tolerate being repeated; it resets the portrait, manager rights and member strip each
     * time.
     */
    private void onUpdateGroupInfoUI(GroupInfo groupInfo) {
        // Stored first because initGroupMemberContainer, quitGroup and the event handlers read
        // mCurrentGroupInfo.
        mCurrentGroupInfo = groupInfo;
        groupName = groupInfo.getName();
        userNameTextView.setText(groupInfo.getName());
        livGroupName.setDetail(groupInfo.getName());
        // For ALL and COMPANY groups the subtitle shows the company's full name, falling back to
        // its short name; if the company is not in the local database or has no name, the subtitle
        // is left unchanged.
        if (groupInfo.getType() == GroupInfo.GroupType.ALL || groupInfo.getType().equals(GroupInfo.GroupType.COMPANY)) {
            CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(groupInfo.getOrganizationId());
            if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getFullName())) {
                subNameTextView.setText(companyInfo.getFullName());
                subNameTextView.setVisibility(View.VISIBLE);
            } else if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getName())) {
                subNameTextView.setText(companyInfo.getName());
                subNameTextView.setVisibility(View.VISIBLE);
            }
        } else if (groupInfo.getType().equals(GroupInfo.GroupType.DEPARTMENT)) {
            // For department groups the organisation path is fetched asynchronously and reversed,
            // then the first INDEPENDENT_COMPANY or NORMAL_COMPANY entry supplies the subtitle;
            // the loop stops at that entry even when its company is missing locally.
            OrganizationTask.getInstance().getOrganizationChiefPath(groupInfo.getOrganizationId(), OrganizationType.DEPARTMENT,
                    new SimpleResultCallback<List<OrganizationPathInfo>>() {
                        @Override public void onSuccessOnUiThread(List<OrganizationPathInfo> result) {
                            Collections.reverse(result);
                            for (OrganizationPathInfo aResult : result) {
                                if (aResult.getType() == OrganizationType.INDEPENDENT_COMPANY
                                        || aResult.getType().equals(OrganizationType.NORMAL_COMPANY)) {
                                    String companyId = aResult.getId();
                                    CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(companyId);
                                    if (companyInfo != null) {
                                        subNameTextView.setText(companyInfo.getName());
                                        subNameTextView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            }
                        }
                    });
        } else {
            // Custom groups have no organisation, so the subtitle is hidden.
            subNameTextView.setVisibility(View.GONE);
        }

        // Provisional count from the group record; initGroupMemberContainer overwrites it with the
        // loaded list size.
        memberCount = groupInfo.getMemberCnt();
        // Computed before setGroupManager and initGroupMemberContainer below, both of which read
        // it.
        isOfficialGroup = !groupInfo.getType().equals(GroupInfo.GroupType.CUSTOM);
        if (isOfficialGroup) {
            livGroupQrcode.setVisibility(View.GONE);
            departmentType.setVisibility(View.VISIBLE);
            // The tag text follows the group type; the isOfficialGroup check above guarantees one of
            // DEPARTMENT, COMPANY or ALL here unless other non-CUSTOM types exist.
            if (groupInfo.getType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                departmentType.setText(R.string.rce_group_tag_department);
            } else if (groupInfo.getType().equals(GroupInfo.GroupType.COMPANY)) {
                departmentType.setText(R.string.rce_group_tag_company);
            } else if (groupInfo.getType().equals(GroupInfo.GroupType.ALL)) {
                departmentType.setText(R.string.rce_group_tag_all);
            }
            // Official groups cannot be left or saved to contacts from this screen.
            btnQuitGroup.setVisibility(View.GONE);
            saveToContact.setVisibility(View.GONE);
        } else {
            departmentType.setVisibility(View.GONE);
            livGroupQrcode.setVisibility(View.VISIBLE);
        }

        // When the group has no portrait URL, a locally generated group portrait URI is used and
        // written back to the local database.
        groupPortraitUrl = groupInfo.getPortraitUrl();
        if (TextUtils.isEmpty(groupPortraitUrl)) {
            Uri uri = PortraitUtils.getGroupPortraitUri(targetId);
            groupPortraitUrl = uri != null ? uri.toString() : null;
            if (groupPortraitUrl != null) {
                //update local db.
                GroupTask.getInstance().updateLocalGroupPortrait(targetId, groupPortraitUrl);
            }
        }

        // Only a non-empty URL is displayed, so the view keeps its previous image otherwise.
        if (!TextUtils.isEmpty(groupPortraitUrl)) {
            groupPortraitImageView.setResource(Uri.parse(groupPortraitUrl));
        }

        // The generated portrait replaces the displayed one when generation succeeds, since its
        // callback calls updatePortrait.
        generatePortrait();

        // setGroupManager must run before initGroupMemberContainer because it sets
        // isAdministrator, which decides whether the remove button is added and how many avatars
        // fit.
        setGroupManager(groupInfo);
        initGroupMemberContainer();
    }

    private void initGroupInfo() {
        // The server request starts only after the local lookup succeeds, so if the local lookup
        // fails the server copy is never fetched and the screen keeps the intent's name.
        GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                RceLog.i(TAG, "onUpdateGroupInfoUI from local DB: " + targetId);
                onUpdateGroupInfoUI(groupInfo);
                //refresh with the server's copy
                GroupTask.getInstance().getGroupInfoFromServer(targetId, new SimpleResultCallback<GroupInfo>() {
                    @Override public void onSuccessOnUiThread(GroupInfo groupInfo) {
                        RceLog.i(TAG, "onUpdateGroupInfoUI from server: " + targetId);
                        onUpdateGroupInfoUI(groupInfo);
                    }
                });
            }
        });
    }

    /**
     * Decides whether the group name row is editable: non-managers and official groups get no
     * arrow and no click listener. Both branches rebuild the upload helper with portrait editing
     * off.
     */
    private void initGroupAuthority(boolean canUploadPortrait, boolean canManage) {
        // Hiding the management layout here can be overridden later in setGroupManager, which sets
        // its final visibility.
        if (!canManage || isOfficialGroup) {
            layoutGroupManage.setVisibility(View.GONE);
            livGroupName.setArrowVisibility(View.GONE);
            livGroupName.setOnClickListener(null);
            initUploadPortrait(false);
        } else {
            livGroupName.setArrowVisibility(View.VISIBLE);
            livGroupName.setOnClickListener(this);

            initUploadPortrait(false);
        }
    }

    private void setGroupManager(GroupInfo groupInfo) {
        // With a manager id, rights depend on whether it equals the cached user id; with no
        // manager id, the name row is made editable and portrait rights are granted.
        String managerId = groupInfo.getManagerId();
        if (!TextUtils.isEmpty(managerId)) {
            if (managerId.equals(CacheTask.getInstance().getUserId())) {
                isAdministrator = true;
                haveUpdatePortraitAuthority = true;
            } else {
                isAdministrator = false;
                haveUpdatePortraitAuthority = false;
            }
            // The manager's staff record is loaded asynchronously and shown in the admin row using
            // the group display name for that user.
            initGroupAuthority(!haveUpdatePortraitAuthority, isAdministrator);
            UserTask.getInstance().getStaffInfo(managerId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo result) {
                    if (result != null) {
                        livGroupAdmin.setDetail(GroupTask.getInstance().getDisplayName(targetId, result.getUserId(), result.getName()));
                    }
                }
            });
        } else {
            initGroupAuthority(!haveUpdatePortraitAuthority, true);
            haveUpdatePortraitAuthority = true;
        }

        // The management entry appears only for CUSTOM groups whose manager is the current IM
        // user, and this check runs last so it decides the layout's final visibility.
        if (managerId != null && managerId.equals(IMTask.IMKitApi.getCurrentUserId())
                && groupInfo.getType() == GroupInfo.GroupType.CUSTOM) {
            layoutGroupManage.setVisibility(View.VISIBLE);
            layoutGroupManage.setOnClickListener(this);
        } else {
            layoutGroupManage.setVisibility(View.GONE);
        }
    }

    private void initGroupMemberContainer() {
        GroupTask.getInstance().getGroupMemberList(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                // The strip is cleared first because this method runs again after each group
                // update or member change.
                groupMemberContainer.removeAllViews();
                int iconWidth = (int) getResources().getDimension(R.dimen.rce_dimen_size_36);
                int screenPadding = (int) getResources().getDimension(R.dimen.rce_dimen_size_14);
                // The usable width is split into seven equal slots, and the gap is the slot width
                // minus one icon. Example: width 1080 px, padding 42 px, icon 108 px gives (1080 -
                // 84) / 7 - 108 = 142 - 108 = 34 px.
                final int iconMargin = (RongUtils.getScreenWidth() - (screenPadding * 2)) / 7 - iconWidth;
                // Invite and remove buttons are added before any avatars; avatars are later
                // inserted at positions 0, 1, 2, and so on, which pushes the buttons to the end of
                // the strip.
                if (isOfficialGroup) {
                    displayGroupMemberCount = 7;
                } else {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                    lp.setMargins(iconMargin, 0, 0, 0);
                    addInviteMemberView(lp);

                    // Custom group: invite button plus 6 avatars; for the manager, invite plus
                    // remove plus 5 avatars, keeping seven slots.
                    displayGroupMemberCount = 6;
                    if (isAdministrator) {
                        displayGroupMemberCount = 5;
                        lp = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                        lp.setMargins(iconMargin, 0, 0, 0);
                        addRemoveMemberView(lp);
                    }
                }
                // The manager's entry is moved to the front of the list so its avatar is drawn
                // first; if the manager is not in the list, the order is kept.
                GroupMemberInfo groupAdminInfo = null;
                String groupAdminId = mCurrentGroupInfo.getManagerId();
                for (int i = 0; i < result.size(); i++) {
                    if (groupAdminId != null && groupAdminId.equals(result.get(i).getMemberId())) {
                        groupAdminInfo = result.get(i);
                        break;
                    }
                }
                if (groupAdminInfo != null) {
                    result.remove(groupAdminInfo);
                    result.add(0, groupAdminInfo);
                }

                // The count shown and returned includes every entry in the list, even entries with
                // an empty member id that the loop below skips.
                String title = String.format(getResources().getString(R.string.rce_group_members), result.size());
                memberCount = result.size();
                livGroupMembers.setTitle(title);

                List<UserInfo> userInfos = new ArrayList<>();
                int index = 0;
                for (final GroupMemberInfo groupMemberInfo : result) {
                    // Entries without a member id are skipped and do not advance index, so they
                    // take no avatar slot.
                    if (TextUtils.isEmpty(groupMemberInfo.getMemberId())) {
                        continue;
                    }
                    // Only the first displayGroupMemberCount valid members get an avatar; the
                    // first has no left margin because the gap belongs between icons.
                    if (index < displayGroupMemberCount) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                        if (index > 0) {
                            lp.setMargins(iconMargin, 0, 0, 0);
                        }

                        addMemberView(groupMemberInfo, index, lp);
                    }
                    // A UserInfo is built for each member; a blank portrait URL becomes a null
                    // Uri.
                    UserInfo userInfo = new UserInfo(groupMemberInfo.getMemberId(), groupMemberInfo.getName(),
                            TextUtils.isEmpty(groupMemberInfo.getPortraitUrl()) ?
                                    null :
                                    Uri.parse(groupMemberInfo.getPortraitUrl()));
                    userInfos.add(userInfo);
                    index++;
                    // The loop ends after eight valid members, since index is incremented before
                    // the check (0 through 7 are processed).
                    if (index > 7) {
                        break;
                    }
                }
            }
        });
    }

    private void addInviteMemberView(LinearLayout.LayoutParams lp) {
        // The invite button fetches the current member list on every click so the selection screen
        // can mark existing members as not selectable; the result comes back under request code
        // 32.
        ImageView inviteMember = new ImageView(this);
        inviteMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupTask.getInstance().getGroupMemberList(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                        Intent intent = new Intent(GroupChatDetailActivity.this, AddGroupMemberActivity.class);
                        // pass targetId to activity when user intent to add members.
                        intent.putExtra(Const.TARGET_ID, targetId);
                        // With a null or empty list no SelectConfig is attached and the screen
                        // opens with no locked entries.
                        if (result != null && result.size() > 0) {
                            ArrayList<String> memberList = new ArrayList<>(result.size());
                            for (GroupMemberInfo info : result) {
                                memberList.add(info.getMemberId());
                            }
                            SelectConfig selectConfig = new SelectConfig();
                            selectConfig.addUnCheckableList(memberList);
                            intent.putExtra("selectConfig", selectConfig);
                        }
                        startActivityForResult(intent, IntentRequestCode.GROUP_ADD_MEMBER);
                    }
                });
            }
        });
        inviteMember.setLayoutParams(lp);
        inviteMember.setImageResource(R.drawable.rce_ic_add_group_member);
        groupMemberContainer.addView(inviteMember);
    }

    private void addRemoveMemberView(LinearLayout.LayoutParams lp) {
        // Opens the member screen in remove mode; a RESULT_OK under request code 30 reloads the
        // strip.
        ImageView removeMember = new ImageView(this);
        removeMember.setImageResource(R.drawable.rce_ic_kick_group_member);
        removeMember.setLayoutParams(lp);
        removeMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatDetailActivity.this, GroupMemberDetailActivity.class);
                intent.putExtra(Const.TARGET_ID, targetId);
                intent.putExtra(Const.REMOVE, true);
                startActivityForResult(intent, IntentRequestCode.GROUP_REMOVE_MEMBER);
            }
        });
        groupMemberContainer.addView(removeMember);
    }

    private void addMemberView(final GroupMemberInfo groupMemberInfo, int index, LinearLayout.LayoutParams lp) {
        // The tag holds the member id; the staff update handler uses it to find this view, and the
        // async callback below uses it to check that the view still belongs to this member.
        final AsyncImageView imageView = new AsyncImageView(GroupChatDetailActivity.this);
        imageView.setCornerRadius((int) getResources().getDimension(R.dimen.rce_dimen_size_4));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(lp);
        imageView.setTag(groupMemberInfo.getMemberId());

        // A member without a name is looked up on the server first; the result is written back
        // into groupMemberInfo before the avatar is drawn.
        if (TextUtils.isEmpty(groupMemberInfo.getName())) {
            UserTask.getInstance().getStaffInfoFromServer(groupMemberInfo.getMemberId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    RceLog.i(TAG, "addMemberView getStaffInfoFromServer: " + groupMemberInfo.getMemberId());
                    groupMemberInfo.setName(staffInfo.getName());
                    groupMemberInfo.setPortraitUrl(staffInfo.getPortraitUrl());
                    // The avatar is drawn only if the view's tag still equals this member's id.
                    if (!groupMemberInfo.getMemberId().equals(imageView.getTag())) {
                        return;
                    }
                    // Without a portrait URL the avatar is drawn from the member id and name;
                    // otherwise it loads the URL, with the default portrait as fallback in both
                    // cases.
                    if (TextUtils.isEmpty(groupMemberInfo.getPortraitUrl())) {
                        imageView.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rc_default_portrait);
                    } else {
                        imageView.setAvatar(groupMemberInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
                    }
                }
            });
        } else {
            if (TextUtils.isEmpty(groupMemberInfo.getPortraitUrl())) {
                imageView.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rc_default_portrait);
            } else {
                imageView.setAvatar(groupMemberInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
            }
        }

        // Inserting at index keeps avatars in list order ahead of the invite/remove buttons added
        // earlier.
        groupMemberContainer.addView(imageView, index);
    }

    private void refreshGroupMembersContainer() {

    }

    private void updatePortrait(Uri localPath) {
        // Shows the given URI with the group default image as fallback and records it, so later
        // search and QR code intents carry the new portrait.
        groupPortraitImageView.setAvatar(localPath.toString(), R.drawable.rce_ic_group_portrait);
        groupPortraitUrl = localPath.toString();
    }

    private void initUploadPortrait(final boolean haveUpdatePortraitAuthority) {
        // A new helper is created on each call, replacing the previous one and its listeners; the
        // photo utils get targetId so the photo is tied to this group.
        uploadPortrait = new UploadPortraitUtil(this);
        uploadPortrait.getPhotoUtils().setTargetId(targetId);
        groupPortraitImageView.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // The boolean captured at creation decides whether a tap does anything; when true,
                // camera and storage permissions are checked and the photo dialog opens only if
                // both are granted, otherwise a request is made with code 101.
                if (haveUpdatePortraitAuthority) {
                    String[] perms = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE };
                    if (PermissionCheckUtil.checkPermissions(GroupChatDetailActivity.this, perms)) {
                        uploadPortrait.showPhotoDialog();
                    } else {
                        PermissionCheckUtil.requestPermissions(GroupChatDetailActivity.this, perms, REQUEST_CODE_PERMISSION_CAMERA_STORAGE);
                    }
                }
            }
        });

        groupPortraitImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RceLog.i("zhangyipengdebug","GroupChatDetailActivity: groupId is "+targetId);
                return false;
            }
        });

        // After the image upload, the thumbnail URL is saved as the group portrait; the screen
        // updates only when the server confirms.
        uploadPortrait.setUploadPortraitListener(new UploadPortraitUtil.onUploadPortraitListener() {
            @Override
            public void onUploadSuccess(final String thumbUrl, final String largeUrl) {
                RceLog.i(TAG, "onUploadSuccess : " + largeUrl);
                GroupTask.getInstance().updateGroupPortrait(targetId, thumbUrl, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        // The thumbnail is preferred and the large URL is used only when the
                        // thumbnail is empty; if both are empty, the portrait is unchanged.
                        if (!TextUtils.isEmpty(thumbUrl)) {
                            groupPortraitImageView.setAvatar(Uri.parse(thumbUrl));
                            groupPortraitUrl = thumbUrl;
                        } else if (!TextUtils.isEmpty(largeUrl)) {
                            groupPortraitImageView.setAvatar(Uri.parse(largeUrl));
                            groupPortraitUrl = largeUrl;
                        }
                        // The loading dialog exists only after a result under request code 2, so
                        // every completion path checks it for null before dismissing it.
                        if (updatePortraitLoading != null) {
                            updatePortraitLoading.dismiss();
                        }
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                        if (updatePortraitLoading != null) {
                            updatePortraitLoading.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(RceErrorCode rceErrorCode) {
                if (updatePortraitLoading != null) {
                    updatePortraitLoading.dismiss();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Rapid toggles are funnelled through FastOperationsThrottle under one key with a 1000 ms
        // period and PERIOD_LAST type; the isChecked captured by the runnable that actually runs
        // decides whether the group is added or removed.
        FastOperationsThrottle.getInstance().submitOperation("addOrRemoveFavGroup",
                FastOperationsThrottle.ThrottleType.PERIOD_LAST, 1000, new Runnable() {
                    @Override public void run() {
                        // Adding takes a list of ids while removing takes a single id; only
                        // success shows a toast, and failures leave the switch as the user set it.
                        if (isChecked) {
                            List<String> groupIds = new ArrayList<>();
                            groupIds.add(targetId);
                            GroupTask.getInstance().addFavGroup(groupIds, new BooleanResultCallback() {
                                @Override public void onTrueOnUiThread() {
                                    Toast.makeText(GroupChatDetailActivity.this, R.string.rce_add_success, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            GroupTask.getInstance().deleteFavGroup(targetId, new BooleanResultCallback() {
                                @Override public void onTrueOnUiThread() {
                                    Toast.makeText(GroupChatDetailActivity.this, R.string.rce_remove_success, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    private void addGroupMembersWithPrompt(final List<String> staffIds) {
        // Shown when the group requires join verification and the current user is not the manager;
        // the members are added only after the positive button.
        PromptDialog promptDialog = PromptDialog.newInstance(this, getString(R.string.rce_group_add_member_prompt));
        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override public void onPositiveButtonClicked() {
                addGroupMembers(staffIds);
            }

            @Override public void onNegativeButtonClicked() {
            }
        }).show();
    }

    private void addGroupMembers(List<String> list) {
        GroupTask.getInstance().addMemberToGroup(targetId, list, new SimpleResultCallback<GroupInviteInfo>() {
            @Override public void onSuccessOnUiThread(GroupInviteInfo result) {
                // When the server requires a join permit, the invitation is pending, so only a
                // toast is shown and the strip is not reloaded.
                if (result.getNeedJoinPermit()) {
                    Toast.makeText(GroupChatDetailActivity.this, getString(R.string.rce_group_add_member_invite_sent),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Members were added directly, so the count change is flagged for
                    // setBackResult and the strip is rebuilt from a fresh member list.
                    memberCountChanged = true;
                    groupMemberContainer.removeAllViews();
                    initGroupMemberContainer();

                }
            }

            @Override public void onFailOnUiThread(RceErrorCode error) {
                Toast.makeText(GroupChatDetailActivity.this,
                        getResources().getString(R.string.rce_operation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; super.onActivityResult is still called for every
        // result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IntentRequestCode.GROUP_ADD_MEMBER:
                    List<String> list = data.getStringArrayListExtra("selectedContacts");
                    if (list != null && list.size() > 0) {
                        // The group's manager adds members directly; others go through the prompt
                        // when join verification is on and add directly otherwise.
                        if (GroupTask.getInstance().getGroupManagerId(targetId).equals(IMTask.IMKitApi.getCurrentUserId())) {
                            addGroupMembers(list);
                        } else if (GroupTask.getInstance().getGroupJoinVerify(targetId) == GroupTask.GroupJoinVerify.VERIFY_ON) {
                            addGroupMembersWithPrompt(list);
                        } else {
                            addGroupMembers(list);
                        }
                    }
                    break;
                // The member screen was opened in remove mode; any OK result counts as a change
                // and reloads the strip.
                case IntentRequestCode.GROUP_REMOVE_MEMBER:
                    memberCountChanged = true;
                    groupMemberContainer.removeAllViews();
                    initGroupMemberContainer();
                    break;
                case IntentRequestCode.GROUP_CHANGE_NAME:
                    // An empty name from the rename screen is ignored, so the title and flag stay
                    // unchanged.
                    String newName = data.getStringExtra(Const.GROUP_NAME);
                    if (!TextUtils.isEmpty(newName)) {
                        chatTitleChanged = true;
                        groupName = newName;
                        userNameTextView.setText(newName);
                        livGroupName.setDetail(newName);
                    }
                    break;
                case IntentRequestCode.GROUP_UPDATE_ALIAS:
                    // An empty alias means the alias was cleared, so the row shows the "unset"
                    // text instead.
                    String alias = data.getStringExtra(Const.GROUP_ALIAS);
                    if (!TextUtils.isEmpty(alias)) {
                        livGroupAlias.setDetail(alias);
                    } else {
                        livGroupAlias.setDetail(getResources().getString(R.string.rce_group_alias_unset));
                    }
                    break;
                // Codes 2, 3 and 4 are handed to the upload helper's photo utils; code 2 first
                // shows the loading dialog that the upload listener dismisses.
                case PhotoUtils.INTENT_TAKE:
                case PhotoUtils.INTENT_SELECT:
                    uploadPortrait.getPhotoUtils().onActivityResult(GroupChatDetailActivity.this, requestCode, resultCode, data);
                    break;
                case PhotoUtils.INTENT_CROP:
                    updatePortraitLoading = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_upload_avatar_loading)).show();
                    uploadPortrait.getPhotoUtils().onActivityResult(GroupChatDetailActivity.this, requestCode, resultCode, data);
                    break;
                case IntentRequestCode.GROUP_MANAGEMENT:
                    // The management screen reports a dissolved group through this extra; the
                    // settings screen then closes because the group no longer exists.
                    if (data != null && data.getBooleanExtra("group_dismiss_success", false)){
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void quitGroup(View v) {
        // The manager cannot leave while the group has more than one member, or while group info
        // has not loaded yet; the prompt then has no action on either button.
        if (isAdministrator && (mCurrentGroupInfo == null || mCurrentGroupInfo.getMemberCnt() > 1)) {
            PromptDialog.newInstance(v.getContext(), getString(R.string.cannot_quit_group_because_i_am_group_administrator))
                    .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    })
                    .show();
        } else {
            // After the user confirms and quitGroup succeeds, the local messages of the group
            // conversation are cleared, and the screen then returns RESULT_OK and closes whether
            // or not clearing succeeds.
            PromptDialog.newInstance(v.getContext(), getString(R.string.confirm_quit_group))
                    .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            GroupTask.getInstance().quitGroup(targetId, new BooleanResultCallback() {
                                @Override
                                public void onTrueOnUiThread() {
                                    RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, targetId,
                                            new RongIMClient.ResultCallback<Boolean>() {

                                                @Override public void onSuccess(Boolean aBoolean) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }

                                                @Override public void onError(RongIMClient.ErrorCode e) {
                                                    RceLog.i(TAG, "clearMessages failed after quit: " + e);
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });
                                }
                            });
                        }

                        @Override public void onNegativeButtonClicked() {
                        }
                    })
                    .show();
        }
    }

    @Override protected void onDestroy() {
        // Pairs with the registration in onCreate so the handlers stop receiving events after
        // destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each row starts its own screen; only rename (31), alias (75) and management (90) expect
        // a result handled in onActivityResult.
        if (v.getId() == R.id.moreGroupMember) {
            Intent intent = new Intent(this, GroupMemberDetailActivity.class);
            intent.putExtra(Const.TARGET_ID, targetId);
            startActivity(intent);
        }else if (v.getId() == R.id.groupName) {
            Intent intent = new Intent(this, ChangeGroupNameActivity.class);
            intent.putExtra(Const.GROUP_NAME, groupName);
            intent.putExtra(Const.TARGET_ID, targetId);
            startActivityForResult(intent, IntentRequestCode.GROUP_CHANGE_NAME);

        } else if (v.getId() == R.id.itv_msg_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            // Type 4 and the conversation extras scope the search to this group's messages, with
            // name and portrait for display.
            intent.putExtra("type", SearchActivity.TYPE_MESSAGE_SEARCH);
            intent.putExtra("user_show_name", groupName);
            intent.putExtra("user_portrait", groupPortraitUrl);
            intent.putExtra("conversation_type", conversationType.getValue());
            intent.putExtra("conversation_id", targetId);
            startActivity(intent);
        }else if(v.getId() == R.id.itv_group_announcement){
            Intent intent = new Intent(this,GroupNoticeActivity.class);
            intent.putExtra(Const.GROUP_ID, targetId);
            startActivity(intent);
        }else if (v.getId() == R.id.groupQrcode) {
            Intent intent = new Intent(this,QRCodeGenerateActivity.class);
            intent.putExtra(Const.QR_CODE_TYPE, String.valueOf(QRCodeManager.QRCodeType.GROUP));
            intent.putExtra(Const.GROUP_NAME, groupName);
            intent.putExtra(Const.TARGET_ID, targetId);
            intent.putExtra(Const.PORTRAIT_URL, groupPortraitUrl);
            startActivity(intent);
        }else if (v.getId() == R.id.myGroupAlias) {
            // The alias editor opens only when the current user's member record exists in the
            // local database; a missing nickname is passed as an empty string.
            Intent intent = new Intent(this, UpdateGroupAliasActivity.class);
            GroupMemberInfo info = GroupTask.getInstance().getGroupMemberFromDb(targetId, IMTask.IMKitApi.getCurrentUserId());
            if (info != null) {
                String alias = "";
                if (!TextUtils.isEmpty(info.getNickName())) {
                    alias = info.getNickName();
                }
                intent.putExtra(Const.GROUP_ALIAS, alias);
                intent.putExtra(Const.TARGET_ID, targetId);
                intent.putExtra(Const.USER_NAME, info.getName());
                startActivityForResult(intent, IntentRequestCode.GROUP_UPDATE_ALIAS);
            }

        } else if (v.getId() == R.id.layoutGroupManagement){
            Intent intent = new Intent(this, GroupManagementActivity.class);
            intent.putExtra(Const.GROUP_ID, targetId);
            startActivityForResult(intent, IntentRequestCode.GROUP_MANAGEMENT);
        }

        // Called after the local checks so any clicks handled by the base class still run.
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before the base class finishes the activity, or the caller would
        // not receive it.
        setBackResult();
        super.onBackPressed();
    }

    @Override
    public void onBackClick() {
        setBackResult();
        super.onBackClick();
    }


    private void setBackResult(){
        // The intent carries the title only after a rename and the member count after a rename or
        // a member change; with neither flag set no result is set.
        Intent intent = null;
        if (chatTitleChanged){
            intent = new Intent();
            intent.putExtra(Const.TITLE, groupName);
            intent.putExtra(Const.MEMBER_COUNT, memberCount);
        }

        if (memberCountChanged){
            if (intent == null){
                intent = new Intent();
            }
            intent.putExtra(Const.MEMBER_COUNT, memberCount);
        }

        if (intent != null){
            setResult(RESULT_OK, intent);
        }
    }

    public void onEventMainThread(Event.GroupMemberAliasChangedEvent event) {
        String groupId = event.getGroupId();
        // Events are global, so events for another group are ignored; an event with an empty group
        // id is still processed.
        if (!TextUtils.isEmpty(groupId)) {
            //Avoid more than one group chat pages receive the same event. 'cause it's global.
            if (!groupId.equals(targetId)) {
                return;
            }
        }

        String memberId = event.getMemberId();
        String alias = event.getAlias();
        // Only alias changes of the current user update the row; an empty alias shows the "unset"
        // text.
        if (!TextUtils.isEmpty(memberId) && memberId.equals(IMTask.IMKitApi.getCurrentUserId())) {
            if (!TextUtils.isEmpty(alias)) {
                livGroupAlias.setDetail(alias);
            } else {
                livGroupAlias.setDetail(getResources().getString(R.string.rce_group_alias_unset));
            }
        }
    }

    public void onEventMainThread(Event.GroupInfoUpdateEvent event) {
        GroupInfo groupInfo = event.getGroupInfo();
        // Only updates for this group refresh the screen: name, portrait if present, manager
        // rights and member strip, then a regenerated portrait.
        if (targetId.equals(groupInfo.getId())) {
            mCurrentGroupInfo = groupInfo;
            groupName = groupInfo.getName();
            userNameTextView.setText(groupName);
            livGroupName.setDetail(groupName);
            if (!TextUtils.isEmpty(groupInfo.getPortraitUrl())) {
                updatePortrait(Uri.parse(groupInfo.getPortraitUrl()));
            }

            // The strip is cleared before setGroupManager and reloading, matching the order in
            // onUpdateGroupInfoUI so isAdministrator is current when the strip is built.
            groupMemberContainer.removeAllViews();
            setGroupManager(groupInfo);
            initGroupMemberContainer();
            generatePortrait();
        }
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo staffInfo = event.getStaffInfo();
        // Only member avatars have a tag; the invite and remove buttons have none and are skipped.
        // The first view whose tag matches the updated user gets the new portrait.
        for (int i = groupMemberContainer.getChildCount() - 1; i >= 0; i--) {
            final View view = groupMemberContainer.getChildAt(i);
            if (view.getTag() == null || !view.getTag().equals(staffInfo.getUserId())) {
                continue;
            }
            if (TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                ((AsyncImageView) view).setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
            } else {
                ((AsyncImageView) view).setAvatar(Uri.parse(staffInfo.getPortraitUrl()));
            }
            break;
        }
    }

    @Override
    public void onEventMainThread(Event.BackToAppCanActivityEvent event) {
        // No extra handling here; the base class decides what this event does.
        super.onEventMainThread(event);
    }

    /**
     * Deletes the stored portrait of this group, then asks GroupTask to build and refresh it; on
     * success the new URI is shown and stored through updatePortrait.
     */
    private void generatePortrait() {
        //先清除目标及相关的portrait 再生成.
        PortraitUtils.deleteGroupPortrait(targetId);
        GroupTask.getInstance().generateAndRefreshGroupPortrait(targetId, new SimpleResultCallback<Uri>() {
            @Override
            public void onSuccessOnUiThread(Uri result) {
                updatePortrait(result);
            }
        });
    }

}
