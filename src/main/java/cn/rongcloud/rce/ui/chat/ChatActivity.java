/*
 * Runs one chat screen (group, private or public service), taking the conversation type and target
 * id from the launching Intent's data URI. onCreate drops any saved fragment state, then initChat
 * finds the ChatFragment, installs mention and typing listeners, loads group or staff info, and
 * subscribes to presence for private chats. Group chats keep their title with member count,
 * subtitle, input-blocking mask view and call/options buttons in step through onUpdateGroupChatUI
 * and EventBus handlers for group updates, mute changes, alias changes and presence messages.
 * Fields such as title, memberCount, isInGroup and loginStatusCache are shared by these callbacks,
 * and onDestroy removes the listeners and presence subscription that initChat set up.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.RceGlobal;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.PresenceTask;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.PresenceInfo;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.MainActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.OnMoreActionStateListener;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.widget.SpannableTextView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen that also handles the custom action bar's back, options and call buttons.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private SpannableTextView actionBarTitle;
    private ImageButton actionBarOptions;
    private ImageButton actionBarCall;
    private ChatFragment chatFragment;
    private TextView maskView;
    /**
     * Set by the isMemberInGroup callbacks. When the more-action panel closes, group info is only
     * re-fetched while this is true.
     */
    private boolean isInGroup;
    /**
     * Filled only by setActionBarVisibility, from the cached staff record of a private chat's
     * target. It stays null for other chats, or when no record is cached, so every ROBOT
     * comparison is then false.
     */
    private UserType userType;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    /**
     * Staff name fetched for private chats. Shown again when an alias is cleared.
     */
    private String originalName;
    /**
     * Cleared for robot and file-transfer-robot chats so that later presence results leave the
     * subtitle hidden.
     */
    private boolean actionBarSubTitleVisibility = true;
    /**
     * Presence per platform, keyed by platform title. A newer entry for the same platform replaces
     * the old one, so it holds at most one status per platform.
     */
    private HashMap<String, LoginStatus> loginStatusCache;
    private TextView actionBarSubTitle;
    /**
     * The latest pending presence renewal, kept so onDestroy can remove it from the handler.
     */
    private Runnable reSubscribe;
    /**
     * Taken from chatFragment at the end of initChat. It stays null when no ChatFragment exists,
     * and clearEditText then does nothing.
     */
    private EditText editText;
    /**
     * -1 means the group size is unknown. The typing-status reset then shows the bare title
     * without a "(n)" suffix.
     */
    private int memberCount = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Setting the support library's saved-fragments key to null before super.onCreate means no
        // fragments are restored from the bundle. The ChatFragment is then the one declared in the
        // layout that initChat inflates.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        AuthTask.getInstance().addLoginStateObserver(this);
        // Setup is skipped when finish() was already requested, so a closing activity gets no
        // views, listeners or subscriptions.
        if (!isFinishing()) {
            initChat();
            if (getIntent() != null) {
                // Assumes the Intent carries a data URI, which initChat also relies on.
                uploadPushEvent(getIntent());
            }
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Inflates the chat action bar and keeps its title, subtitle, options and call views for
        // the rest of the class.
        View view = actionBar.setActionBar(R.layout.rce_actionbar_chat);
        actionBarTitle = (SpannableTextView) view.findViewById(R.id.tv_chat_title);
        actionBarSubTitle = (TextView) view.findViewById(R.id.tv_chat_sub_title);
        actionBarOptions = (ImageButton) view.findViewById(R.id.imgbtn_chat_option);
        actionBarCall = (ImageButton) view.findViewById(R.id.imgBtn_actionbar_conference_call);
        actionBarOptions.setOnClickListener(this);
        actionBarCall.setOnClickListener(this);
        view.findViewById(R.id.imgbtn_chat_back).setOnClickListener(this);
    }

    /**
     * Records a push-open event only when the URI uses the "rong" scheme and its isFromPush
     * parameter is exactly "true". The "options" extra must be JSON shaped like {"rc":{"id":...}}.
     * Malformed JSON, or an "rc" object without "id", throws JSONException, which is printed and
     * otherwise ignored. An empty id records nothing.
     */
    private void uploadPushEvent(Intent intent) {
        if (intent.getData().getScheme().equals("rong")
                && intent.getData().getQueryParameter("isFromPush") != null) {

            if (intent.getData().getQueryParameter("isFromPush").equals("true")) {
                String data = getIntent().getStringExtra("options");
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("rc")) {
                            JSONObject rcJson = jsonObject.getJSONObject("rc");
                            String id = rcJson.getString("id");
                            if (!TextUtils.isEmpty(id)) {
                                RongPushClient.recordNotificationEvent(id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Applies group info to the action bar and input. It runs twice per open (local DB result,
     * then server result), so every step must give the same end state when repeated. The
     * asynchronous membership check at the end can still override visibility after this method
     * returns.
     */
    private void onUpdateGroupChatUI(GroupInfo groupInfo) {
        chatFragment.setMemberCount(groupInfo.getMemberCnt());
        memberCount = groupInfo.getMemberCnt();
        // For example, a group titled "Sales" with 12 members shows "Sales(12)".
        String titleString = title + "(" + groupInfo.getMemberCnt() + ")";
        actionBarTitle.setText(titleString);

        // Company-wide groups show the company's full name, or its short name if the full name is
        // empty. If neither is set, the subtitle keeps whatever state it had.
        if (groupInfo.getType().equals(GroupInfo.GroupType.ALL) || groupInfo.getType().equals(GroupInfo.GroupType.COMPANY)) {

            CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(groupInfo.getOrganizationId());
            if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getFullName())) {
                actionBarSubTitle.setText(companyInfo.getFullName());
                actionBarSubTitle.setVisibility(View.VISIBLE);
            }else if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getName())) {
                actionBarSubTitle.setText(companyInfo.getName());

                actionBarSubTitle.setVisibility(View.VISIBLE);
            }
        } else if (groupInfo.getType() == GroupInfo.GroupType.DEPARTMENT) {

            // Department groups fetch the department's chief path asynchronously and show the name
            // of its first element, hiding the subtitle when the path is empty.
            OrganizationTask.getInstance().getOrganizationChiefPath(groupInfo.getDepartId(), OrganizationType.DEPARTMENT, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<OrganizationPathInfo> data) {
                    if (data != null && data.size() > 0) {
                        actionBarSubTitle.setText(data.get(0).getName());
                        actionBarSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        actionBarSubTitle.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            actionBarSubTitle.setVisibility(View.GONE);
        }

        // A muted user sees the mask, loses the call button and has any typed text discarded.
        // Otherwise only call eligibility is reapplied, which can hide but never show the call
        // button.
        if (shouldShowMaskView(groupInfo)) {
            maskView.setVisibility(View.VISIBLE);
            actionBarCall.setVisibility(View.GONE);
            clearEditText();
        } else {
            maskView.setVisibility(View.GONE);
            updateCallUIVisibility();
        }

        if (groupInfo != null) {
            // A dismissed group overrides the mute result above: options and call are hidden and
            // an empty mask blocks input.
            if (groupInfo.getGroupStatus().equals(GroupTask.GroupStatus.DISMISS)) {
                RceLog.d(TAG, "groupStatus dismiss");
                actionBarOptions.setVisibility(View.GONE);
                actionBarCall.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
                maskView.setText("");
                clearEditText();
            } else if (groupInfo.getGroupStatus().equals(GroupTask.GroupStatus.NORMAL)) {
                RceLog.d(TAG, "groupStatus normal");
                actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_selector_option_group_chat));
            }
        }

        //检查群状态，决定是否显示maskview
        GroupTask.getInstance().isMemberInGroup(targetId, RongIMClient.getInstance().getCurrentUserId(), new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                RceLog.d(TAG, "isMemberInGroup true");
                //判断我是不是在讨论组中，决定是否显示群信息Panel
                isInGroup = true;
                actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_selector_option_group_chat));

            }

            @Override
            public void onFalseOnUiThread(RceErrorCode error) {
                RceLog.d(TAG, "isMemberInGroup false");
                // Not being a member locks the chat the same way a dismissed group does, even if
                // the mute check above hid the mask.
                isInGroup = false;
                actionBarOptions.setVisibility(View.GONE);
                actionBarCall.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
                maskView.setText("");
                clearEditText();
            }
        });
    }

    private void initChat() {
        setContentView(R.layout.rce_activity_chat);

        EventBus.getDefault().register(this);
        maskView = (TextView) findViewById(R.id.maskView);

        Intent intent = getIntent();
        // The URI's last path segment names the type; for example, a path ending in "group"
        // becomes GROUP. Locale.US keeps the upper-casing independent of the device language. A
        // segment that matches no ConversationType makes valueOf throw IllegalArgumentException.
        String conversationType = intent.getData().getLastPathSegment().toUpperCase(Locale.US);
        this.conversationType = Conversation.ConversationType.valueOf(conversationType);
        targetId = intent.getData().getQueryParameter(Const.TARGET_ID);

        // Must run after conversationType and targetId are set, because updateTitle reads both.
        updateTitle();

        // Created before subscribeLoginStatus, whose callback writes into it.
        loginStatusCache = new HashMap<>();

        // Scans the fragments restored from the layout. If several are ChatFragments, the last one
        // found wins; if none is, chatFragment stays null.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment == null) {
                continue;
            }
            if (fragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) fragment;
                // While the more-action panel is open, the options and call buttons are hidden for
                // every chat except robot targets, whose buttons setActionBarVisibility already
                // hid.
                chatFragment.setMoreActionStateListener(new OnMoreActionStateListener() {
                    @Override
                    public void onShownMoreActionLayout() {
                        if (!(UserType.ROBOT == userType)
                                && !(FeatureConfigManager.getInstance().isRobotId(targetId)) &&
                                !(FeatureConfigManager.getInstance().isMessageRobotId(targetId))) {
                            actionBarOptions.setVisibility(View.GONE);
                            actionBarCall.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onHiddenMoreActionLayout() {
                        // Options come back as soon as the panel closes. For groups the user
                        // belongs to, fresh group info decides whether the chat is muted before
                        // call eligibility is reapplied.
                        if (!(UserType.ROBOT == userType)
                                && !(FeatureConfigManager.getInstance().isRobotId(targetId)) &&
                                !(FeatureConfigManager.getInstance().isMessageRobotId(targetId))) {
                            actionBarOptions.setVisibility(View.VISIBLE);

                            if (isInGroup) {
                                GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                        if (!shouldShowMaskView(groupInfo)) {
                                            actionBarOptions.setVisibility(View.VISIBLE);
                                            updateCallUIVisibility(); // 多端兼容，多端同步可能使得语音呼叫按钮显示隐藏
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        // Typing "@" collapses the input extension and opens the member picker for this target.
        // The pick comes back through onActivityResult under SELECT_CONTACT. The parameter
        // targetId shadows the field here.
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType type, String targetId) {
                chatFragment.collapseExtension();

                Intent intent = new Intent(ChatActivity.this, ChatMentionActivity.class);
                intent.putExtra(Const.TARGET_ID, targetId);
                startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT);

                return true;
            }
        });

        // Group chats show the local copy first for a fast first paint, then refresh from the
        // server. Each result goes through onUpdateGroupChatUI.
        switch (this.conversationType) {
            case GROUP:
                GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                        RceLog.i(TAG, "onUpdateGroupChatUI from local DB: " + targetId);
                        onUpdateGroupChatUI(groupInfo);
                        GroupTask.getInstance().getGroupInfoFromServer(targetId, new SimpleResultCallback<GroupInfo>() {
                            @Override
                            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                RceLog.i(TAG, "onUpdateGroupChatUI from server: " + targetId);
                                onUpdateGroupChatUI(groupInfo);
                            }
                        });
                    }
                });

                break;

            case PRIVATE:
                // A private chat hides the call button when IAM.granted refuses calls to this
                // target, given whether the target is an executive.
                UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo data) {
                        if (!IAM.granted(targetId, data.isExecutive())) {
                            // 如果没有呼叫权限，隐藏呼叫按钮
                            actionBarCall.setVisibility(View.GONE);
                        }

                        originalName = data.getName();
                    }
                });
            // PRIVATE has no break, so private chats fall through here and also get the plain chat
            // options icon.
            case PUBLIC_SERVICE:
            case APP_PUBLIC_SERVICE:
                actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_selector_option_chat));
                break;
            default:
                RceLog.e(TAG, "conversation type error");
        }

        // At this point userType is still null, because setActionBarVisibility sets it afterwards.
        // The ROBOT check inside subscribeLoginStatus therefore only matters for later renewals.
        subscribeLoginStatus();

        // The typing listener is a single static slot, replaced here and cleared in onDestroy.
        // Events for other conversations are ignored, and UI work is posted to the application
        // handler.
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType conversationType, String targetId, final Collection<TypingStatus> typingStatusSet) {
                // 当输入状态的会话类型和targetID与当前会话一致时，才需要显示
                if (conversationType.equals(ChatActivity.this.conversationType) && targetId.equals(ChatActivity.this.targetId)) {
                    RceGlobal.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first status in the set decides the label. A content type
                            // other than text or voice leaves the title unchanged.
                            int count = typingStatusSet.size();
                            // 当count大于0时，我们认为正在输入的用户数量大于0
                            if (count > 0) {
                                String type = "";
                                Iterator iterator = typingStatusSet.iterator();
                                if (iterator.hasNext()) {
                                    type = ((TypingStatus) iterator.next()).getTypingContentType();
                                }

                                // 文字消息显示正在输入，语音消息显示正在讲话
                                if (type.equals("RC:TxtMsg")) {
                                    actionBarTitle.setText(getString(R.string.rce_typing));
                                } else if (type.equals("RC:VcMsg")) {
                                    actionBarTitle.setText(getString(R.string.rce_speaking));
                                }
                            } else { // 当count为0时，We think no one is typing.
                                // An empty set restores the title. For groups the "(count)"
                                // suffix is kept when the count is known.
                                if (ChatActivity.this.conversationType == Conversation.ConversationType.GROUP && memberCount != -1) {
                                    actionBarTitle.setText(title + "(" + memberCount + ")");
                                } else {
                                    actionBarTitle.setText(title);
                                }
                            }
                        }
                    });
                }
            }
        });

        // Runs after the fragment scan, because robot chats call into chatFragment.
        setActionBarVisibility();

        if ( chatFragment != null ) {
            editText = chatFragment.getInputEditText();
        }
    }

    /**
     * Uses the title query parameter when present. Otherwise only public-service chats fetch a
     * name, and that name is shown without being stored in title, so later title rebuilds fall
     * back to the empty or null parameter value.
     */
    private void updateTitle() {
        Intent intent = getIntent();
        title = intent.getData().getQueryParameter(Const.TITLE);
        if (TextUtils.isEmpty(title)) {
            if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) ||
                    conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                PublicServiceTask.getInstance().getPublicServiceInfo(targetId, new SimpleResultCallback<PublicServiceInfo>() {
                    @Override
                    public void onSuccessOnUiThread(PublicServiceInfo data) {
                        if ( data != null ) {
                            actionBarTitle.setText(data.getName());
                        }
                    }
                });
            }
        } else {
            actionBarTitle.setText(title);
        }
    }

    /**
     * Applies call eligibility first, then overrides for private chats whose target has a cached
     * staff record. Robots lose the subtitle, options and call buttons, and a plain robot id also
     * loses the input extension. The file-transfer robot loses call and subtitle but gains the
     * location plugin. Without a cached record nothing is overridden and userType stays null.
     */
    private void setActionBarVisibility() {

        updateCallUIVisibility();

        if (conversationType == Conversation.ConversationType.PRIVATE) {
            StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(targetId);
            if (null != staffInfo) {
                userType = staffInfo.getUserType();

                if (UserType.ROBOT == userType || FeatureConfigManager.getInstance().isRobotId(targetId) ||
                        FeatureConfigManager.getInstance().isMessageRobotId(targetId)) {
                    actionBarSubTitleVisibility = false;
                    actionBarSubTitle.setVisibility(View.GONE);
                    actionBarOptions.setVisibility(View.GONE);
                    actionBarCall.setVisibility(View.GONE);
                    if (FeatureConfigManager.getInstance().isRobotId(targetId)) {
                        chatFragment.hideExtension();
                    }
                }

                if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    actionBarSubTitleVisibility = false;
                    actionBarCall.setVisibility(View.GONE);
                    actionBarSubTitle.setVisibility(View.GONE);
                    chatFragment.addDefautLocationPlugin();
                }
            }
        }
    }

    /**
     * Only ever hides the call button. Public-service chats always hide it. Otherwise the current
     * user's own type picks the staff or visitor conference-call flag, and a disabled flag hides
     * the button.
     */
    private void updateCallUIVisibility() {
        if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) ||
                conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
            actionBarCall.setVisibility(View.GONE);
        } else {
            UserType type = CacheTask.getInstance().getMyStaffInfo().getUserType();

            boolean eligible = false;
            if ( type.equals(UserType.STAFF) ) {
                eligible = FeatureConfigManager.getInstance().conferenceCallEnableAsStaff();
            } else {
                eligible = FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor();
            }

            if ( !eligible ) {
                actionBarCall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decides whether the current user may not post. The user's own member entry supplies a
     * per-member status, defaulting to NORMAL when absent; a later duplicate entry wins. The group
     * manager is never masked. For everyone else: MUTE_ON with NORMAL gives true, MUTE_ON with
     * MUTE_WHITELIST gives false, and any group state with MUTE_BLACKLIST gives true.
     */
    private boolean shouldShowMaskView(final GroupInfo groupInfo) {
        GroupTask.GroupMuteStatus groupMuteStatus = groupInfo.getGroupMuteStatus();
        List<GroupMemberInfo> groupMemberInfos = groupInfo.getMembers();
        GroupTask.GroupMemberMuteStatus groupMemberMuteStatus = GroupTask.GroupMemberMuteStatus.NORMAL;
        String myId = RongIM.getInstance().getCurrentUserId();
        if (null != groupMemberInfos) {
            for (GroupMemberInfo groupMemberInfo : groupMemberInfos) {
                if (myId.equals(groupMemberInfo.getMemberId())) {
                    groupMemberMuteStatus = groupMemberInfo.getMemberMuteStatus();
                }
            }
        }

        return !groupInfo.getManagerId().equals(myId) && ((groupMuteStatus == GroupTask.GroupMuteStatus.MUTE_ON
                && groupMemberMuteStatus != GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST)
                || groupMemberMuteStatus == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST);
    }

    @Override
    public void onClick(View v) {
        // Opens the detail screen that matches the conversation type, using the CHAT_GROUP_QUIT
        // request code. Its result can rename the chat, change the member count or close this
        // screen.
        if (v.getId() == R.id.imgbtn_chat_option) {
            Intent intent = getChatDetailIntent();
            intent.putExtra(Const.CONVERSATION_TYPE, conversationType.getValue());
            intent.putExtra(Const.TARGET_ID, targetId);
            intent.putExtra(Const.NAME, title);
            startActivityForResult(intent, IntentRequestCode.CHAT_GROUP_QUIT);

        } else if (v.getId() == R.id.imgbtn_chat_back) {
            // When isPush is set, back opens the main screen instead of returning to whatever was
            // below.
            if (isPush) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            }

            // An active location share needs confirmation before leaving. Otherwise the chat
            // closes and the conversation list is asked to come forward.
            if ( chatFragment.isLocationSharing() ) {
                chatFragment.showQuitLocationSharingDialog(this);
            } else {
                finish();
                needToConversationList();
            }
        }
    }

    /**
     * Public-service types and GROUP have their own detail screens. PRIVATE and any other type use
     * the private detail screen.
     */
    private Intent getChatDetailIntent() {
        Intent intent;

        switch (conversationType) {
            case PUBLIC_SERVICE:
            case APP_PUBLIC_SERVICE:
                intent = new Intent(ChatActivity.this, PublicServiceChatDetailActivity.class);
                break;
            case GROUP:
                intent = new Intent(ChatActivity.this, GroupChatDetailActivity.class);
                break;
            default:
                intent = new Intent(ChatActivity.this, PrivateChatDetailActivity.class);
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            // Collects the ids of the selected contacts. Failures while unparcelling are logged
            // and treated as no selection. GROUP_ADD_MEMBER matches neither branch below, so it
            // also reaches super.onActivityResult.
            if (requestCode == IntentRequestCode.GROUP_ADD_MEMBER) {
                List<StaffInfo> selectContacts = null;
                try {
                    selectContacts = data.getParcelableArrayListExtra("selectedContacts");
                } catch (Exception e) {
                    RceLog.d(TAG, "security audit－invalid data may cause a denial of service");
                }

                List<String> selectFriendsUids = new ArrayList<>();

                if (null != selectContacts) {
                    for (StaffInfo staffInfo : selectContacts) {
                        selectFriendsUids.add(staffInfo.getUserId());
                    }
                }
            }

            if (requestCode == IntentRequestCode.CHAT_GROUP_QUIT) {
                // An OK result without data closes the chat. With data, a non-empty returned title
                // replaces the current one.
                if (data != null) {
                    String titleString = data.getStringExtra(Const.TITLE);
                    if (!TextUtils.isEmpty(titleString)) {
                        title = titleString;
                    }

                    // This local variable shadows the field, which is updated only when the extra
                    // is present. For example, title "Sales" with MEMBER_COUNT 8 becomes
                    // "Sales(8)". With the extra missing, the -1 default is printed in the suffix.
                    int memberCount = data.getIntExtra(Const.MEMBER_COUNT, -1);
                    if (memberCount != -1) {
                        chatFragment.setMemberCount(memberCount);
                        this.memberCount = memberCount;
                    }
                    titleString = title + "(" + memberCount + ")";
                    actionBarTitle.setText(titleString);
                } else {
                    finish();
                }
            } else if (requestCode == IntentRequestCode.SELECT_CONTACT) {
                // 被@用户，“All”表示@所有人。
                if (data.getBooleanExtra(Const.ALL_MEMBER, false)) {
                    // "ALL" is a pseudo user id that mentions every member, shown with a localized
                    // label and an empty avatar URI.
                    UserInfo userInfo = new UserInfo("ALL", getString(R.string.rce_mention_all_member), Uri.parse(""));
                    RongMentionManager.getInstance().mentionMember(userInfo);
                } else {
                    try {
                        // Failures while unparcelling the chosen user are logged, and no mention
                        // is inserted.
                        UserInfo userInfo = data.getParcelableExtra(Const.USER_INFO);

                        RongMentionManager.getInstance().mentionMember(userInfo);
                    } catch (Exception e) {
                        RceLog.d(TAG, "security audit－invalid data may cause a denial of service");
                    }
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == IntentRequestCode.FORWARD_SUCCESS) {
            // 重置更多操作面板的状态
            chatFragment.resetMoreActionState();
        } else {
            // FORWARD_SUCCESS arrives as a result code rather than a request code, so it is tested
            // against resultCode above before this fallback.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The mention and typing listeners are process-wide slots set in initChat. Clearing them
        // stops callbacks from reaching this destroyed activity.
        RongMentionManager.getInstance().setMentionedInputListener(null);
        RongIMClient.setTypingStatusListener(null);
        unSubscribeLoginStatus();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled. The fragment gets the first chance, for example to
        // collapse its panels, and the activity only leaves if the fragment declines.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (chatFragment != null) {
                // ChatFragment 未处理返回键时才退出
                if (!chatFragment.onBackPressed()) {

                    if (isPush) {
                        // A push-launched chat goes back through BaseActivity's
                        // backToAppCanActivity instead of the normal exit path.
                        backToAppCanActivity();
                        finish();
                        return true;
                    }

                    if ( chatFragment.isLocationSharing() ) {
                        chatFragment.showQuitLocationSharingDialog(this);
                        return true;
                    } else {
                        finish();
                        needToConversationList();
                    }
                }
            }
        }
        // Also reached after a normal finish(), so the system still sees the back event as
        // unhandled.
        return false;
    }

    /**
     * Posts on RongContext's bus, asking chat screens to close (see the handler for
     * BackToConversationListEvent). Public-service chats never post it.
     */
    private void needToConversationList() {
        if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) ||
                conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            return;
        } else {
            RongContext.getInstance().getEventBus().post(new Event.BackToConversationListEvent());
        }
    }

    /**
     * A presence push for this target replaces that platform's entry in the cache. The status to
     * show is then recomputed from every cached platform, so an offline push on one device can
     * still show another device online.
     */
    public void onEventMainThread(PresenceNotificationMessage message) {
        if (message.getTargetId().equals(targetId)) {

            LoginStatus loginStatus = new LoginStatus(message.getTitle(),
                    LoginStatus.LOGIN_STATUS.fromString(message.getValue()), message.getUpdateDt());

            loginStatusCache.put(loginStatus.getPlatform(), loginStatus);
            LoginStatus originalStatus = filterLoginState(loginStatusCache);
            if (actionBarSubTitleVisibility) {
                actionBarSubTitle.setVisibility(View.VISIBLE);
                actionBarSubTitle.setText(getDisplayTitle(originalStatus));
            }
        }
    }

    @Override
    public void onEventMainThread(Event.BackToAppCanActivityEvent event) {
        super.onEventMainThread(event);
    }

    /**
     * Also removes the pending renewal, so no resubscription runs after the screen is gone.
     */
    private void unSubscribeLoginStatus() {
        // Covers every private chat, since subscribe may have run before userType was known.
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            PresenceTask.getInstance().unsubscribeLoginStatus(targetId);
            if (reSubscribe != null) {
                RceGlobal.applicationHandler.removeCallbacks(reSubscribe);
            }
        }
    }

    private void subscribeLoginStatus() {
        // For example, a target whose cached type is ROBOT is not subscribed again on renewal.
        if (conversationType == Conversation.ConversationType.PRIVATE && userType != UserType.ROBOT) {
            PresenceTask.getInstance().subscribeLoginStatus(targetId, new SimpleResultCallback<PresenceInfo>() {
                @Override
                public void onSuccessOnUiThread(PresenceInfo data) {
                    // A result that arrives after the user left is dropped.
                    if (isFinishing()) {
                        return;
                    }
                    if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                        actionBarSubTitleVisibility = false;
                        actionBarSubTitle.setVisibility(View.GONE);
                    }
                    if (data != null) {
                        // Entries are merged into the cache, which is never cleared, so a platform
                        // missing from a renewed list keeps its earlier status.
                        List<PresenceInfo.DatasEntity> loginUsers = data.getDatas();

                        if (loginUsers != null && loginUsers.size() > 0) {
                            LoginStatus loginStatus;
                            for (PresenceInfo.DatasEntity loginUser : loginUsers) {
                                loginStatus = new LoginStatus(loginUser.getTitle(),
                                        LoginStatus.LOGIN_STATUS.fromString(loginUser.getValue()), loginUser.getUpdateDt());
                                loginStatusCache.put(loginUser.getTitle(), loginStatus);
                            }

                            LoginStatus originalStatus = filterLoginState(loginStatusCache);
                            if (originalStatus != null && actionBarSubTitleVisibility) {
                                actionBarSubTitle.setVisibility(View.VISIBLE);
                                actionBarSubTitle.setText(getDisplayTitle(originalStatus));
                            }
                        } else {
                            // An empty or missing list displays as offline with no platform
                            // prefix.
                            LoginStatus originalStatus = new LoginStatus("", LoginStatus.LOGIN_STATUS.offline, 0);
                            if (actionBarSubTitleVisibility) {
                                actionBarSubTitle.setVisibility(View.VISIBLE);
                                actionBarSubTitle.setText(getDisplayTitle(originalStatus));
                            }
                        }

                        // The server's duration is in seconds. For example, 300 schedules a
                        // resubscription after 300000 ms, and each renewal schedules the next
                        // while the duration stays positive.
                        long duration = data.getDuration();
                        if (duration > 0) {
                            reSubscribe = new Runnable() {
                                @Override
                                public void run() {
                                    subscribeLoginStatus();
                                }
                            };
                            RceGlobal.applicationHandler.postDelayed(reSubscribe, duration * 1000);
                        }
                    }
                }
            });
        }
    }

    /**
     * Picks the non-offline status with the largest updateDt. For example, mobile online at 100
     * and desktop busy at 200 give desktop busy. Equal timestamps keep whichever HashMap iteration
     * saw first. An empty cache, or an all-offline one, yields a synthetic offline status with an
     * empty platform and time 0.
     */
    private LoginStatus filterLoginState(HashMap<String, LoginStatus> loginStatusCache) {
        LoginStatus imLoginStatus = null;

        for (LoginStatus status : loginStatusCache.values()) {
            if (!LoginStatus.LOGIN_STATUS.offline.equals(status.getStatus())) {
                if (imLoginStatus == null || imLoginStatus.getUpdateDt() < status.getUpdateDt()) {
                    imLoginStatus = status;
                }
            }
        }
        return imLoginStatus == null ? new LoginStatus("", LoginStatus.LOGIN_STATUS.offline, 0) : imLoginStatus;
    }

    /**
     * Builds an optional platform prefix plus a status word. Only "Login_Status_Mobile" adds a
     * prefix, so a mobile online status reads as the mobile label followed by the online label. A
     * null status returns null, and an unknown status returns just the prefix.
     */
    private String getDisplayTitle(LoginStatus loginStatus) {
        Resources resources = getResources();
        String displayTitle = "";

        switch (loginStatus.getPlatform()) {
            case "Login_Status_Mobile":
                displayTitle += resources.getString(R.string.rce_login_platform_mobile);
                break;
            default:
                break;
        }
        if (loginStatus.getStatus() == null) {
            return null;
        }
        switch (loginStatus.getStatus()) {
            case online:
                displayTitle += resources.getString(R.string.rce_login_status_online);
                break;
            case busy:
                displayTitle += resources.getString(R.string.rce_login_status_busy);
                break;
            case left:
                displayTitle += resources.getString(R.string.rce_login_status_left);
                break;
            case offline:
                displayTitle += resources.getString(R.string.rce_login_status_offline);
                break;
            default:
                break;
        }
        return displayTitle;
    }


    /**
     * Applies a group change only to the open group: the name becomes the title, and the member
     * count updates both the fragment and the suffix. Visibility is then rebuilt from a fresh
     * membership check.
     */
    public void onEventMainThread(Event.GroupInfoUpdateEvent event) {
        final GroupInfo groupInfo = event.getGroupInfo();
        if (targetId.equals(groupInfo.getId())) {
            title = groupInfo.getName();
            chatFragment.setMemberCount(groupInfo.getMemberCnt());
            memberCount = groupInfo.getMemberCnt();
            String groupNameString = title + "(" + groupInfo.getMemberCnt() + ")";
            actionBarTitle.setText(groupNameString);
            actionBarTitle.setVisibility(View.VISIBLE);
            // 要检查当前用户是否在群组中
            GroupTask.getInstance().isMemberInGroup(targetId, RongIMClient.getInstance().getCurrentUserId(), new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    RceLog.d(TAG, "isMemberInGroup true");
                    //判断我是不是在讨论组中，决定是否显示群信息Panel
                    isInGroup = true;
                    actionBarOptions.setVisibility(View.VISIBLE);
                    actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_selector_option_group_chat));
                    // Dismissal wins over mute. Otherwise the mask shows the "muted" text when
                    // shouldShowMaskView holds, unlike the empty mask set by onUpdateGroupChatUI.
                    if (groupInfo.getGroupStatus() == GroupTask.GroupStatus.DISMISS) {
                        // 群解散
                        actionBarOptions.setVisibility(View.GONE);
                        actionBarCall.setVisibility(View.GONE);
                        maskView.setVisibility(View.VISIBLE);
                        maskView.setText("");
                        clearEditText();
                    } else {
                        StringBuilder maskViewStringBuilder = new StringBuilder();
                        if (shouldShowMaskView(groupInfo)) {
                            maskView.setVisibility(View.VISIBLE);
                            maskViewStringBuilder.append(getResources().getString(R.string.rce_group_mutting));
                            maskView.setText(maskViewStringBuilder);
                            clearEditText();
                            actionBarCall.setVisibility(View.GONE);
                        } else {
                            maskView.setVisibility(View.GONE);
                            updateCallUIVisibility();
                        }
                    }
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode error) {
                    RceLog.d(TAG, "isMemberInGroup false");
                    // Leaving or being removed from the group locks the chat with an empty mask
                    // and no buttons.
                    isInGroup = false;
                    actionBarCall.setVisibility(View.GONE);
                    actionBarOptions.setVisibility(View.GONE);
                    maskView.setVisibility(View.VISIBLE);
                    maskView.setText("");
                    clearEditText();
                }
            });
        }
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        // Closes this chat whenever any screen posts this event, including this one on its normal
        // exit path.
        if (!isFinishing()) {
            finish();
        }
    }

    public void onEventMainThread(Event.AliasChangedEvent event) {
        // In groups an alias is a member display name, so it updates the Rong group-user cache for
        // that member instead of the title.
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            GroupUserInfo cacheUserInfo = new GroupUserInfo(targetId, event.getUserId(), event.getAlias());

            RongIM.getInstance().refreshGroupUserInfoCache(cacheUserInfo);
        } else {
            String alias = event.getAlias();
            // In other chats a non-empty alias becomes the title. An empty alias shows the staff
            // name fetched in initChat, but title itself keeps the old value.
            if (!TextUtils.isEmpty(alias)) {
                title = alias;
                actionBarTitle.setText(title);
            } else {
                actionBarTitle.setText(originalName);
            }
        }
    }

    public void onEventMainThread(GroupTask.GroupMuteEvent event) {
        GroupNotifyMessage groupNotifyMessage = event.getGroupNotifyMessage();
        String myId = RongIM.getInstance().getCurrentUserId();
        // Read before the filter below, so the lookup runs even for events this screen ignores.
        GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(event.getGroupId(), myId);
        // Ignores other groups, and changes made by the current user, who already saw the result
        // locally.
        if (!targetId.equals(event.getGroupId()) || event.getGroupNotifyMessage().getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
            return;
        }
        switch (groupNotifyMessage.getActionType()) {
            // Group-wide mute on: only a whitelisted member keeps input.
            case ACTION_MUTE_OPEN:
                if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                    maskView.setVisibility(View.GONE);
                    updateCallUIVisibility();
                } else {
                    maskView.setVisibility(View.VISIBLE);
                    clearEditText();
                    actionBarCall.setVisibility(View.GONE);
                }

                break;
            // Group-wide mute off: only a blacklisted member stays blocked.
            case ACTION_MUTE_CLOSE:
                if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                    maskView.setVisibility(View.VISIBLE);
                    clearEditText();
                    actionBarCall.setVisibility(View.GONE);
                } else {
                    maskView.setVisibility(View.GONE);
                    updateCallUIVisibility();
                }
                break;
            // Adding or removing member-level mutes only matters when the current user is among
            // the target users.
            case ACTION_MUTE_ADD:
                if (groupNotifyMessage.getTargetUserIds().contains(myId)) {
                    maskView.setVisibility(View.VISIBLE);
                    clearEditText();
                    actionBarCall.setVisibility(View.GONE);
                }

                break;
            case ACTION_MUTE_REMOVE:
                if (groupNotifyMessage.getTargetUserIds().contains(myId)) {
                    maskView.setVisibility(View.GONE);
                    updateCallUIVisibility();
                }
                break;
        }
    }

    /**
     * Discards any draft, drops focus and hides the soft keyboard using the input's own window
     * token. It is called whenever input becomes blocked.
     */
    public void clearEditText() {
        if (editText == null) {
            // input not initialized yet
            return;
        }
        editText.setText("");
        editText.clearFocus();
        editText.setSelected(false);

        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) (editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
