/*
 * Shows one staff member's detail page, built from a StaffInfo passed as a fragment argument and
 * from intent extras on the host activity. onCreate reads the argument and extras. onCreateView
 * inflates the layout once, caches it in rootView and fills the portrait, name and star mark;
 * onViewCreated separately loads the friend relationship. Data held in portrait, name and alias is
 * pushed into the IM user cache and broadcast on the event bus when it changes. Several protected
 * hooks and helpers (friend state, staff detail, manager, phone) are meant to be driven by a
 * subclass or the host activity.
 */
package cn.rongcloud.rce.ui.contact;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.ITaskObserver;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.task.ACMomentsTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Base detail screen whose protected fields and no-op hooks let a subclass add its own rows while
 * this class owns inflation, portrait, chat, moments and friend-request handling.
 */
public class UserDetailBaseFragment extends Fragment {
    private static final String TAG = "UserDetailBaseFragment";

    /**
     * Keys for the saved instance state; initVariables reads back what onSaveInstanceState writes
     * under them.
     */
    public static final String PORTRAIT = "PORTRAIT";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    protected String userId;
    //是否需要显示水印
    protected boolean isOpenWaterMark;
    protected StaffInfo staffInfo;
    protected String name;
    protected String alias;
    protected String portrait;
    /**
     * Set only from saved state, and used by updateBaseInfo as the last fallback when both alias
     * and name are empty.
     */
    private String displayName;
    protected ImageView favContactView;
    protected LinearLayout basicInfoLayout;
    protected LinearLayout detailInfoLayout;
    private AsyncImageView userPortrait;
    protected TextView showName;
    protected LinearLayout llChatButton;
    protected LinearLayout friendRequestLayout;
    protected LinearLayout momentLayout;
    // 当前要查看用户的好友关系
    private FriendRelationship friendRelationship;

    /**
     * Friend action button whose label, top margin and click action are all rebuilt by
     * initFriendRequestView.
     */
    protected Button btFriend;
    private TextView tvFriendRequestContent;
    // 从好友请求列表进入
    private boolean fromFriendRequestList;
    // 是否隐藏全名
    protected boolean hideFullName;
    private boolean isFromSearchSelect;

    protected Button openResumeBtn;
    protected OptionShowObserver optionShowObserver;
    protected Button startCallBtn;
    // 我的员工信息
    protected StaffInfo myStaffInfo;
    /**
     * Progress dialog shown while the moments screen opens; dismissWaitingDialog closes it and
     * clears this reference.
     */
    private Dialog waitingDialog;

    //fragment中的View
    private View rootView;
    /**
     * The inflated ScrollView; initView returns it, so it is the same object as rootView.
     */
    private ScrollView view;
    //Fragment的View加载完毕的标记
    private boolean isViewCreated;

    /**
     * Stores the staff under the "staffInfo" key, which onCreate reads and upDateStaffInfo
     * rewrites.
     */
    public static UserDetailBaseFragment newInstance(StaffInfo staffInfo) {
        UserDetailBaseFragment fragment = new UserDetailBaseFragment();
        Bundle args = new Bundle();
        args.putParcelable("staffInfo", staffInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the friend relationship asynchronously each time the view is created. The result is
     * stored even when userId is empty, but the updateUIWithFriendState hook runs only for a
     * non-empty id.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FriendTask.getInstance().getFriendRelationShip(userId, new SimpleResultCallback<FriendRelationship>() {
            @Override
            public void onSuccessOnUiThread(FriendRelationship data) {
                friendRelationship = data;
                if (!TextUtils.isEmpty(userId)) {
                    updateUIWithFriendState();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no argument or a null StaffInfo, userId and alias stay null and the rest of the
        // setup still runs.
        if (getArguments() != null) {
            staffInfo = getArguments().getParcelable("staffInfo");
            if(staffInfo != null){
                userId = staffInfo.getUserId();
                alias = staffInfo.getAlias();
            }
        }
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        // Needs an attached activity, because initVariables reads the activity's intent extras.
        initVariables(savedInstanceState);
    }

    private void initVariables(Bundle savedInstanceState) {
        myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        // The three flags come from the host activity's intent and default to false when the extra
        // is missing.
        fromFriendRequestList = getActivity().getIntent().getBooleanExtra(Const.FROM_FRIEND, false);
        hideFullName = getActivity().getIntent().getBooleanExtra(Const.HIDE_FULL_NAME, false);
        isFromSearchSelect = getActivity().getIntent().getBooleanExtra("from_search_select", false);

        // Only the portrait and the fallback display name survive a recreation; the staff itself
        // comes back from the arguments.
        if (savedInstanceState != null) {
            portrait = savedInstanceState.getString(PORTRAIT);
            displayName = savedInstanceState.getString(DISPLAY_NAME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (portrait != null) {
            outState.putString(PORTRAIT, portrait);
        }
        // Stores the alias when it is set, otherwise the name, so a later updateBaseInfo still has
        // a display name when both fields are empty.
        outState.putString(DISPLAY_NAME, TextUtils.isEmpty(alias) ? name : alias);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is reused across view recreation, so it is first detached from its old
        // parent, since Android refuses to add a view that already has one. The star lookup and
        // staff display run only on the first inflation.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
            RceLog.i(TAG, "UserDetail null != rootView: " + userId);
        } else {
            rootView = initView(inflater, container);
            RceLog.i(TAG, "UserDetail onCreateView: " + userId);
            initStarContactInfo();
            showStaffInfo(rootView, staffInfo);
        }
        // Runs on every call, reused view or not, so the background watermark is set each time the
        // view is returned.
        setSelectGroupWaterMark(rootView);
        isViewCreated = true;
        return rootView;
    }

    /**
     * Replaces the shown staff at runtime; callers must pass a non-null StaffInfo, because its id
     * is read before any check.
     */
    public void upDateStaffInfo(StaffInfo staffInfo) {
        RceLog.i(TAG, "UserDetail updateStaffInfo: " + staffInfo.getUserId());
        this.staffInfo = staffInfo;
        this.userId = staffInfo.getUserId();
        // Records the new staff and id first so a later onCreateView still uses them, even when UI
        // work is skipped; the argument too, which onCreate reads when the fragment is not yet attached.
        if (getArguments() != null) {
            getArguments().putParcelable("staffInfo", staffInfo);
        }
        if(isDetached() || getActivity() == null){
            RceLog.i(TAG, "upDateStaffInfo cancelled, because UI is closed.");
            return;
        }
        // isViewCreated is set in onCreateView and never cleared here, so once the views exist
        // every later update refreshes the star mark, basic info and resume button.
        if (isResumed() || isViewCreated) {
            initStarContactInfo();
            showStaffInfo(rootView, staffInfo);
            updateUIWithStaffDetail();
        }
    }

    /**
     * Builds a watermark without setContent and sets it as the root background. Because rootView
     * is the ScrollView from initView, this replaces the name watermark set there.
     */
    private void setSelectGroupWaterMark(View convertView) {
        if (FeatureConfigManager.getInstance().
                getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            //设置背景水印
            WaterMark waterMark = new WaterMark.Builder(getActivity())
                    .build();
            convertView.setBackground(waterMark.getBitmapDrawable());
        }
    }
    /**
     * Does nothing for a null staff; otherwise shows the basic block and the default avatar before
     * showBaseInfo fills the rest.
     */
    private void showStaffInfo(final View rootView, StaffInfo staffInfo) {
        if (staffInfo != null) {
            basicInfoLayout.setVisibility(View.VISIBLE);
            portrait = DefaultPortraitGenerate.generateDefaultAvatar(staffInfo);
            userPortrait.setAvatar(Uri.parse(portrait));
            showBaseInfo(rootView, staffInfo);
        }
    }

    private void showBaseInfo(View rootView, StaffInfo staffInfo) {
        // The generated portrait is written back into the staff as its portrait URL, so the
        // emptiness check below and the big-portrait intent both see that value.
        portrait = DefaultPortraitGenerate.generateDefaultAvatar(staffInfo);
        staffInfo.setPortraitUrl(portrait);
        // With no current staff the IM cache gets the alias, or the name when the alias is empty;
        // otherwise refreshUserInfo decides whether to refresh it.
        if (null == this.staffInfo) {
            UserInfo userInfo = new UserInfo(staffInfo.getUserId(),
                    TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias(), Uri.parse(portrait));
            IMTask.IMKitApi.refreshUserInfoCache(userInfo);
        } else {
            refreshUserInfo(staffInfo);
        }
        // The passed staff becomes current only after the comparison in refreshUserInfo, which
        // needs the old object.
        this.staffInfo = staffInfo;
        name = this.staffInfo.getName();
        alias = this.staffInfo.getAlias();

        userPortrait.setAvatar(Uri.parse(portrait));
        if(!TextUtils.isEmpty(this.staffInfo.getPortraitUrl())){
            userPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserBigPortraitActivity.class);
                    // The big portrait activity receives the large image URL when there is one,
                    // and the normal portrait URL otherwise.
                    if(!TextUtils.isEmpty(UserDetailBaseFragment.this.staffInfo.getPortraitBigUrl())){
                        intent.putExtra(Const.PORTRAIT, UserDetailBaseFragment.this.staffInfo.getPortraitBigUrl());
                    }else{
                        intent.putExtra(Const.PORTRAIT, UserDetailBaseFragment.this.staffInfo.getPortraitUrl());
                    }
                    startActivity(intent);
                }
            });
        }

        //设置水印背景
        if(isOpenWaterMark){
            // With the watermark on, the basic info block is made transparent so the background
            // shows through.
            rootView.findViewById(R.id.ll_user_basic_info).setBackgroundColor(getResources().getColor(R.color.color_transparent));
        }
    }

    /**
     * isReplied true shows the request message and an "agreed" label with a small top margin and
     * needs friendRelationship to be non-null. False shows "add friends" with the larger margin.
     * Either way the click action is reinstalled to match.
     */
    protected void initFriendRequestView(boolean isReplied) {
        btFriend.setVisibility(View.VISIBLE);
        if (isReplied) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btFriend.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_20);
            btFriend.setLayoutParams(params);
            btFriend.setText(R.string.rce_friends_request_agreed);
            rootView.findViewById(R.id.ll_friend_request_content).setVisibility(View.VISIBLE);
            tvFriendRequestContent.setText(friendRelationship.getContent());
            //支持水印
            if(isOpenWaterMark){
                view.findViewById(R.id.view_divider_friend_request_content).setBackgroundColor(getResources().getColor(R.color.color_activity_bg));
                view.findViewById(R.id.tv_friend_request_content).setBackgroundColor(getResources().getColor(R.color.color_transparent));
            }
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btFriend.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_96);
            btFriend.setLayoutParams(params);
            btFriend.setText(R.string.rce_add_friends);
        }

        // Re-registering replaces the previous listener, so the button always acts on the latest
        // isReplied value.
        setFriendRequestButtonClickListener(isReplied);
    }

    private void setFriendRequestButtonClickListener(final boolean isReplied) {
        btFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early once the fragment has no activity, because both branches need one
                // for toasts or intents.
                if (getActivity() == null) {
                    return;
                }
                if (isReplied) {
                    // Accepting needs the network; without it only a toast is shown and no request
                    // is sent.
                    if (!Utils.isNetWorkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    FriendTask.getInstance().acceptRequest(friendRelationship.getRequestId(), new BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            Toast.makeText(getActivity(), R.string.rce_request_friend_accepted, Toast.LENGTH_SHORT).show();
                            // On success the relationship is marked as friend locally and other
                            // screens learn of it through FriendAcceptRequestEvent.
                            friendRelationship.setFriend(true);
                            RongContext.getInstance().getEventBus().post(new Event.FriendAcceptRequestEvent(userId));
                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode code) {
                            RceLog.d(TAG, "Accept request failed " + code);
                            // A timed-out request is marked TIME_OUT and the button switches to
                            // the add-friend form, so the next tap opens the invite screen instead
                            // of accepting again.
                            if(code.equals(RceErrorCode.FRIEND_REQUEST_TIMEOUT)){
                                Toast.makeText(getActivity(), getString(R.string.rce_friends_request_timeout), Toast.LENGTH_SHORT).show();
                                friendRelationship.setStatus(FriendStatus.TIME_OUT);
                                initFriendRequestView(false);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.rce_operation_failed), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    // The invite screen gets the old request id when one exists, plus the target
                    // user id.
                    Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
                    if (!TextUtils.isEmpty(friendRelationship.getRequestId())) {
                        intent.putExtra(Const.REQUEST_ID, friendRelationship.getRequestId());
                    }
                    intent.putExtra(Const.USER_ID, userId);
                    startActivity(intent);
                }
            }
        });

    }
    /**
     * Shows the resume button only when getIsResume is exactly "1". A null staff or any other
     * value hides it, which is stricter than initView, where only "0" hides it.
     */
    protected void updateUIWithStaffDetail() {
        if(staffInfo != null && "1".equals(staffInfo.getIsResume())){
            openResumeBtn.setVisibility(View.VISIBLE);
        }else{
            openResumeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook for subclasses that show friend details.
     */
    protected void updateFriendInfo(FriendInfo friendInfo){

    }

    /**
     * Refreshes the IM cache with the generated portrait and posts StaffInfoUpdateEvent only when
     * the ids match and isUserInfoChanged returns true. The event carries the activity's POSITION
     * extra, or -1 when it is absent.
     */
    private void refreshUserInfo(StaffInfo staffInfo) {
        if (this.staffInfo.getUserId().equals(staffInfo.getUserId())
                && isUserInfoChanged(this.staffInfo, staffInfo)) {
            UserInfo userInfo = new UserInfo(staffInfo.getUserId(),
                    TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias(),
                    Uri.parse(portrait));
            IMTask.IMKitApi.refreshUserInfoCache(userInfo);
            RongContext.getInstance().getEventBus().post(new Event.StaffInfoUpdateEvent(staffInfo, getActivity().getIntent().getIntExtra(Const.POSITION, -1)));
        }
    }

    /**
     * Returns true only when user id and name are equal, the aliases are both empty or equal, and
     * the portrait URLs are both empty or equal. For example, an empty first alias with a
     * non-empty second one returns false.
     */
    private boolean isUserInfoChanged(StaffInfo staffInfo1, StaffInfo staffInfo2) {
        if (staffInfo1.getUserId().equals(staffInfo2.getUserId())
                && staffInfo1.getName().equals(staffInfo2.getName())) {
            // TextUtils.isEmpty treats null and "" alike, so a null alias and an empty alias count
            // as the same.
            if (TextUtils.isEmpty(staffInfo1.getAlias())) {
                if (TextUtils.isEmpty(staffInfo2.getAlias())) {
                    if (TextUtils.isEmpty(staffInfo1.getPortraitUrl())) {
                        return TextUtils.isEmpty(staffInfo2.getPortraitUrl());
                    }
                    return staffInfo1.getPortraitUrl().equals(staffInfo2.getPortraitUrl());
                }
            } else if (staffInfo1.getAlias().equals(staffInfo2.getAlias())) {
                if (TextUtils.isEmpty(staffInfo1.getPortraitUrl())) {
                    return TextUtils.isEmpty(staffInfo2.getPortraitUrl());
                }
                return staffInfo1.getPortraitUrl().equals(staffInfo2.getPortraitUrl());
            }
        }
        // Reached when the id or name differ, or when only one alias is empty, or when the aliases
        // differ.
        return false;
    }

    /**
     * Needs a current staff; the lookup is async and only toggles the star icon when it returns.
     */
    private void initStarContactInfo() {
        if (staffInfo != null) {
            UserTask.getInstance().getStarContact(staffInfo.getUserId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo userInfo) {
                    // A non-null result means the user is a starred contact.
                    if (userInfo != null) {
                        favContactView.setVisibility(View.VISIBLE);
                    } else {
                        favContactView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    protected void dial(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        } catch (Exception e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.rce_unavailable_function, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The conversation title uses the alias when one is set and falls back to the name.
     */
    private void onTextChatClick(View view){
        String name = this.name;
        if(!TextUtils.isEmpty(alias)){
            name = alias;
        }

        if (getActivity() != null) {
            IMTask.IMKitApi.startConversation(getActivity(), Conversation.ConversationType.PRIVATE, userId, name);
            // Closes the detail screen after opening the chat, so back navigation skips it.
            getActivity().finish();
        }
    }

    /**
     * 设置上级可见性
     */
    protected void setSuperiorVisibility(boolean visible, final View rootView) {
        // The superior row and its divider are shown or hidden together.
        rootView.findViewById(R.id.liv_superior).setVisibility(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.view_divider_superior).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returning from the moments screen resumes the fragment, which closes the waiting dialog
     * opened before it.
     */
    @Override
    public void onResume() {
        super.onResume();
        dismissWaitingDialog();
    }

    /**
     * Closes the dialog before destruction so it does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        dismissWaitingDialog();
        super.onDestroy();
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next open starts fresh.
        waitingDialog = null;
    }

    /**
     * Inflates the layout without attaching it, caches the widgets in fields, and sets up call,
     * resume, chat and moments controls plus the watermark.
     */
    private View initView(final LayoutInflater inflater, final ViewGroup container) {
        view = (ScrollView) inflater.inflate(R.layout.rce_fragment_base_user_detail, container, false);
        detailInfoLayout = (LinearLayout) view.findViewById(R.id.ll_detail_info);
        basicInfoLayout = (LinearLayout) view.findViewById(R.id.ll_user_basic_info);
        userPortrait = (AsyncImageView) view.findViewById(R.id.img_user_portrait);
        showName = (TextView) view.findViewById(R.id.tv_show_name);

        llChatButton = (LinearLayout) view.findViewById(R.id.ll_chat_button_group);
        favContactView = (ImageView) view.findViewById(R.id.favContact);
        btFriend = (Button) view.findViewById(R.id.button_friend);
        tvFriendRequestContent = (TextView) view.findViewById(R.id.tv_friend_request_content);
        startCallBtn = (Button) view.findViewById(R.id.btn_start_call);

        openResumeBtn = (Button) view.findViewById(R.id.btn_open_resume);
        momentLayout = (LinearLayout) view.findViewById(R.id.ll_personal_moments);
        friendRequestLayout = (LinearLayout) view.findViewById(R.id.ll_friend_request_content);

        // myStaffInfo must already be set by initVariables here. With VoIP off the call button is
        // hidden; otherwise it is shown only when conference calls are allowed for my user type
        // (staff or visitor), and in every other case it keeps its layout visibility.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VOIP)) {
            startCallBtn.setVisibility(View.GONE);
        } else if (myStaffInfo.getUserType().equals(UserType.STAFF)
                ? FeatureConfigManager.getInstance().conferenceCallEnableAsStaff()
                : FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor()) {
            startCallBtn.setVisibility(View.VISIBLE);
            startCallBtn.setText(R.string.rce_call);
        }

        // Only an explicit "0" hides the resume button here; other values keep the layout default
        // until updateUIWithStaffDetail runs.
        if(staffInfo != null && "0".equals(staffInfo.getIsResume())){
            //没有简历
            openResumeBtn.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_start_conversation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTextChatClick(view);
            }
        });

        // The moments row is shown and made clickable only when the moments feature is enabled.
        if (ACMomentsTask.getInstance().isEnable()) {
            momentLayout.setVisibility(View.VISIBLE);
            momentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown only while an activity exists, but the moments screen is
                    // still requested without one.
                    if (getActivity() != null) {
                        Dialog dialog = new Dialog(getActivity(), R.style.RcDialog);
                        ProgressBar progressBar = new ProgressBar(getActivity());
                        progressBar.setBackgroundColor(Color.TRANSPARENT);
                        View v = getActivity().getLayoutInflater().inflate(R.layout.ac_progress_waiting_dialog, null, false);
                        dialog.setContentView(v);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        waitingDialog = dialog;
                    }
                    // The waiting dialog is dismissed when the fragment resumes or is destroyed;
                    // the moments screen is launched even without an activity.
                    ACMomentsTask.getInstance().startPrivateMomentUI(staffInfo);
                }
            });
        }
        //设置背景水印(包含顶层水印和中间控件背景水印)
        if(isOpenWaterMark){
            // The background watermark carries my own name, read from the cache when this runs.
            String content = CacheTask.getInstance().getMyStaffInfo().getName();
            WaterMark waterMark = new WaterMark.Builder(getActivity())
                    .setContent(content)
                    .build();
            view.setBackground(waterMark.getBitmapDrawable());

            //朋友圈
            if(momentLayout.getVisibility() == View.VISIBLE){
                // When the moments row is visible its item background is made transparent and its
                // top divider takes the page background color.
                view.findViewById(R.id.tv_personal_moments).setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                view.findViewById(R.id.view_divider_pm_top).setBackgroundColor(getResources().getColor(R.color.color_activity_bg));
            }
            // The bottom moments divider is recolored whether or not the row is visible.
            view.findViewById(R.id.view_divider_pm_down).setBackgroundColor(getResources().getColor(R.color.color_activity_bg));

        }
        return view;
    }

    /**
     * Reads the mobile number at click time, so a staff replaced later by upDateStaffInfo is
     * dialed; an empty number does nothing.
     */
    protected void initCellPhoneAction(View rootView) {
        ListItemTextView livCellphone = (ListItemTextView) rootView.findViewById(R.id.liv_cellphone);
        livCellphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = staffInfo.getMobile();
                if (!TextUtils.isEmpty(number)) {
                    dial(number);
                }
            }
        });
    }

    protected FriendRelationship getFriendRelationship() {
        return friendRelationship;
    }

    protected boolean isFromFriendRequestList() {
        return fromFriendRequestList;
    }

    protected boolean isFromSearchSelect() {
        return isFromSearchSelect;
    }

    /**
     * Applies a result intent carrying a new alias and a star-changed flag, then updates the
     * header, the IM cache and other screens.
     */
    public void updateBaseInfo(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing ALIAS extra yields null, which clears the alias, and the display falls back to
        // the name.
        String newAlias = intent.getStringExtra(Const.ALIAS);
        boolean favContactChanged = intent.getBooleanExtra(Const.FAV_CONTACT_CHANGED, false);
        alias = newAlias;
        // Picks the alias first, then the name, then the saved displayName. For example, with an
        // empty alias and empty name, the value saved in onSaveInstanceState is shown.
        String displayName = !TextUtils.isEmpty(alias) ? alias : (TextUtils.isEmpty(name) ? this.displayName : name);
        // The event carries the activity's POSITION extra, or -1 when it is absent.
        Event.AliasChangedEvent postAliasChangedEvent = new Event.AliasChangedEvent(userId, alias, getActivity().getIntent().getIntExtra(Const.POSITION, -1));
        RongContext.getInstance().getEventBus().post(postAliasChangedEvent);
        showName.setText(displayName);
        // Generates a default avatar from name and id when no portrait has been set yet, so the
        // cache entry always has a portrait URI.
        if (TextUtils.isEmpty(portrait)) {
            portrait = DefaultPortraitGenerate.generateDefaultAvatar(name, userId);
        }
        UserInfo userInfo = new UserInfo(userId, displayName, Uri.parse(portrait));
        IMTask.IMKitApi.refreshUserInfoCache(userInfo);

        // The star icon is flipped locally rather than reloaded, so it stays correct only if the
        // flag is sent once per actual change.
        if (favContactChanged) {
            UserTask.getInstance().onStarContactChanged();

            favContactView.setVisibility(favContactView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stores the observer in a protected field so a subclass can report whether an option should
     * be shown.
     */
    public void setOptionObserver(OptionShowObserver optionShowObserver) {
        this.optionShowObserver = optionShowObserver;
    }

    /**
     * Empty hook, run from onViewCreated once the friend relationship has loaded and the user id
     * is non-empty.
     */
    protected void updateUIWithFriendState() {

    }

    /**
     * An empty manager id hides the superior row right away; otherwise the manager is fetched
     * asynchronously.
     */
    protected void updateManagerInfo(String managerId, final View rootView) {
        if (TextUtils.isEmpty(managerId)) {
            setSuperiorVisibility(false, rootView);
        } else {
            UserTask.getInstance().getStaffInfo(managerId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo managerInfo) {
                    // The row is shown only when the manager has a name, but its detail text is
                    // set either way.
                    setSuperiorVisibility(!TextUtils.isEmpty(managerInfo.getName()), rootView);
                    ((ListItemTextView) rootView.findViewById(R.id.liv_superior)).setDetail(managerInfo.getName());
                    if(isOpenWaterMark){
                        ((ListItemTextView) rootView.findViewById(R.id.liv_superior)).setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                    }

                }
            });
        }
    }

    /**
     * The null check makes this a no-op when called before initView has cached the layout.
     */
    protected void setFriendRequestContentVisible(boolean isVisible) {
        if (friendRequestLayout != null) {
            if (isVisible) {
                friendRequestLayout.setVisibility(View.VISIBLE);
            } else {
                friendRequestLayout.setVisibility(View.GONE);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getPortrait() {
        return portrait;
    }

    /**
     * Observer type stored by setOptionObserver; showOption tells it whether to show an option.
     */
    public interface OptionShowObserver extends ITaskObserver {
        void showOption(boolean show);
    }

}
