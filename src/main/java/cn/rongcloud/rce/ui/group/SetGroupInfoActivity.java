/*
 * Lets the user name a new group and choose or generate its portrait, then creates the group from
 * the chosen members. onCreate turns the member ids from the intent into StaffInfo records
 * asynchronously and fills selectedIds, adding the current user first if absent. It then shows
 * either a restored uploaded portrait or a default one assembled from up to nine member avatars.
 * Uploads go through UploadPortraitUtil: its activity results arrive via onActivityResult, and its
 * listener stores the uploaded URL in groupPortraitUrl. finishCreateGroup reads the name, falls
 * back to one built from member names, and returns the new group id and name as the activity
 * result.
 */
package cn.rongcloud.rce.ui.group;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.RceGlobal;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.PhotoUtils;
import cn.rongcloud.rce.ui.utils.UploadPortraitUtil;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.SmoothScrollLinearLayout;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetGroupInfoActivity extends BaseActivity {
    private ClearWriteEditText groupNameClearWriteEditText;
    /**
     * Holds the trimmed name being submitted; generateDefaultGroupName appends to it, so it must
     * be empty, not null, when that runs.
     */
    private String groupName;
    /**
     * Kept so onDestroy can recycle the assembled default portrait.
     */
    private Bitmap groupPortraitBitmap;
    private AsyncImageView groupPortrait, addGroupPortrait;
    /**
     * Null until the staff lookup in onCreate returns; generateDefaultGroupPortrait and
     * generateDefaultGroupName both read it.
     */
    private List<StaffInfo> groupMembers;
    /**
     * Ids sent to createGroup; also hashed by Utils.shortMD5 to name the photo file and the
     * assembled portrait, so the same member set yields the same name.
     */
    private List<String> selectedIds = new ArrayList<>();

    public static final String UPLOAD_URI = "UPLOAD_URI";
    public static final String GROUP_PORTRAIT_URI = "GROUP_PORTRAIT_URI";
    public static final String GROUP_MEMBERS = "groupMembers";
    public static final String GROUP_FROM = "from_search";
    /**
     * Cap, in characters, for an auto-built group name and for any single member name taken into
     * it.
     */
    private static final int GROUP_NAME_MAX_CHARACTER_COUNT = 16;
    private UploadPortraitUtil uploadPortrait;
    /**
     * Empty means nothing has been uploaded; that decides between updatePortrait and the default
     * portrait, and whether createGroup's success records the assembled file locally.
     */
    private String groupPortraitUrl = "";
    /**
     * File URI of the assembled default portrait; stays null until assembly finishes.
     */
    private String groupPortraitUrlAssembled;
    /**
     * Passed to requestPermissions when camera and storage access is missing.
     */
    public static final int REQUEST_CODE_PERMISSION_CAMERA_STORAGE = 101;
    /**
     * Shown in onActivityResult for request code 2 and dismissed by updatePortrait or
     * onUploadFailed.
     */
    private LoadingDialog updatePortraitLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_group_name);
        groupNameClearWriteEditText = (ClearWriteEditText) findViewById(R.id.editGroupName);
        groupPortrait = (AsyncImageView) findViewById(R.id.groupPortrait);
        addGroupPortrait = (AsyncImageView) findViewById(R.id.addGroupPortrait);
        // Must run before the saved state is read, because the restored URI is handed to
        // uploadPortrait.
        initUploadPortrait();

        if (savedInstanceState != null) {
            String uploadUri = savedInstanceState.getString(UPLOAD_URI);
            if (!TextUtils.isEmpty(uploadUri)) {
                // Restores the file URI of a capture in progress so the photo result can still be
                // handled after the activity is recreated.
                uploadPortrait.setUploadFileUri(Uri.parse(uploadUri));
            }
            groupPortraitUrl = savedInstanceState.getString(GROUP_PORTRAIT_URI);
        }
        ArrayList<String> groupMembersIds = getIntent().getStringArrayListExtra(GROUP_MEMBERS);
        // The callback runs on the UI thread, so the view updates inside it need no posting.
        UserTask.getInstance().getStaffInfoList(groupMembersIds, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                groupMembers = staffInfos;
                for (int i = 0; i < groupMembers.size(); ++i) {
                    StaffInfo groupMember = groupMembers.get(i);
                    selectedIds.add(groupMember.getUserId());
                }
                // The creator must be a member; when the intent list lacks the current user, they
                // go to index 0 of both lists so the two stay aligned and the creator's avatar is
                // drawn first.
                if (!selectedIds.contains(IMTask.IMKitApi.getCurrentUserId())) {
                    selectedIds.add(0, IMTask.IMKitApi.getCurrentUserId());
                    StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
                    groupMembers.add(0, myStaffInfo);
                }
                // A non-empty URL at this point comes from the saved state, and it is shown
                // instead of assembling a new default.
                if (!TextUtils.isEmpty(groupPortraitUrl)) {
                    updatePortrait();
                } else {
                    generateDefaultGroupPortrait();
                }
            }
        });
        SmoothScrollLinearLayout ll_content_container = (SmoothScrollLinearLayout) findViewById(R.id.ll_content_container);
        final Button bt_create_group = (Button) findViewById(R.id.bt_create_group);
        addLayoutListener(ll_content_container, bt_create_group);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Uri uploadFileUri = uploadPortrait.getUploadFileUri();
        if (uploadFileUri != null && !TextUtils.isEmpty(uploadFileUri.toString())) {
            outState.putString(UPLOAD_URI, uploadFileUri.toString());
        }
        if (!TextUtils.isEmpty(groupPortraitUrl)) {
            outState.putString(GROUP_PORTRAIT_URI, groupPortraitUrl);
        }
        // The URI and portrait URL are read back in onCreate from the same keys.
        super.onSaveInstanceState(outState);
    }

    /**
     * Scrolls the content so the create button stays visible above the soft keyboard. A visible
     * frame more than 100 pixels shorter than the root view is taken as the keyboard being open: a
     * 1920 root with r.bottom 1100 gives 820, and a button whose bottom sits at 1300 scrolls the
     * container down 200 over 1000 ms. Otherwise the scroll resets to the top. The listener is
     * never removed, so this runs on every layout pass.
     */
    private void addLayoutListener(final SmoothScrollLinearLayout contentContainer, final View createGroupButton) {
        final ViewTreeObserver viewTreeObserver = contentContainer.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentContainer.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentContainer.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > 100) {
                    int[] location = new int[2];
                    createGroupButton.getLocationInWindow(location);
                    int fullHeight = location[1] + createGroupButton.getHeight();
                    int distance = fullHeight - r.bottom;
                    Scroller scroller = new Scroller(SetGroupInfoActivity.this);
                    scroller.startScroll(0, contentContainer.getScrollY(), 0, distance, 1000);
                    contentContainer.setScroller(scroller);
                    contentContainer.invalidate();
                } else {
                    contentContainer.scrollTo(0, 0);
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(l);
    }

    private void initUploadPortrait() {
        uploadPortrait = new UploadPortraitUtil(this);
        addGroupPortrait.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Names the photo after the member set on each click, since selectedIds is filled
                // asynchronously after this listener is set.
                uploadPortrait.getPhotoUtils().setName(Utils.shortMD5(selectedIds));
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                // With both permissions granted the dialog opens at once; otherwise only the
                // permission request is made here.
                if (PermissionCheckUtil.checkPermissions(SetGroupInfoActivity.this, perms)) {
                    uploadPortrait.showPhotoDialog();
                } else {
                    PermissionCheckUtil.requestPermissions(SetGroupInfoActivity.this, perms, REQUEST_CODE_PERMISSION_CAMERA_STORAGE);
                }
            }
        });
        // The add-portrait view is shown, so the user can tap it to upload a portrait.
        addGroupPortrait.setVisibility(View.VISIBLE);
        uploadPortrait.setUploadPortraitListener(new UploadPortraitUtil.onUploadPortraitListener() {
            @Override
            public void onUploadSuccess(String avatarUrl, String groupIdOrContractId) {
                // Stored before updatePortrait so the saved state and createGroup both see the
                // uploaded URL.
                groupPortraitUrl = avatarUrl;
                updatePortrait();
            }

            @Override
            public void onUploadFailed(RceErrorCode rceErrorCode) {
                RceLog.e(TAG, "upload fail : " + rceErrorCode);
                if (updatePortraitLoading != null) {
                    updatePortraitLoading.dismiss();
                }
                Toast.makeText(SetGroupInfoActivity.this, rceErrorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sizes the add-portrait view to the rce_dimen_size_75 dimension, centres it in its parent and
     * loads groupPortraitUrl into it, then closes any upload loading dialog; groupPortraitUrl must
     * be set before calling.
     */
    private void updatePortrait() {
        int size = (int) (getResources().getDimension(R.dimen.rce_dimen_size_75));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addGroupPortrait.setLayoutParams(layoutParams);
        addGroupPortrait.setAvatar(Uri.parse(groupPortraitUrl));
        if (updatePortraitLoading != null) {
            updatePortraitLoading.dismiss();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton backImg = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard before leaving; the window token is checked because
                // hideSoftInputFromWindow needs one.
                if (imm.isActive() && getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
            }
        });
        TextView titleView = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_title);
        titleView.setText(R.string.rce_group_name_1);
    }

    /**
     * 点击 Button 结束创建群组
     *
     * @param view
     */
    public void finishCreateGroup(View view) {
        groupName = groupNameClearWriteEditText.getText().trim();
        groupName = AndroidEmoji.ensure(groupName).toString();
        // Only a non-empty name shorter than two characters is rejected, such as "A"; an empty
        // name passes and is replaced by a generated one.
        if (!TextUtils.isEmpty(groupName) && groupName.length() < 2) {
            Toast.makeText(SetGroupInfoActivity.this, R.string.rce_group_name_length_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.create(SetGroupInfoActivity.this);
        loadingDialog.show();
        // The default name is built after the dialog shows and before the request, so the group is
        // created with it; if no members were loaded it stays empty.
        if (TextUtils.isEmpty(groupName)) {
            generateDefaultGroupName();
        }
        GroupTask.getInstance().createGroup(groupName, groupPortraitUrl, selectedIds, new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String groupId) {
                RceLog.d(TAG, "createGroup : " + groupId);
                InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(groupNameClearWriteEditText.getWindowToken(), 0);
                Intent intent = new Intent();
                intent.putExtra(Const.TARGET_ID, groupId);
                intent.putExtra(Const.NAME, groupName);
                setResult(RESULT_OK, intent);
                // Without an uploaded portrait the server gets an empty URL, so the locally
                // assembled file URI is recorded for the new group instead; it is null if assembly
                // has not finished.
                if (TextUtils.isEmpty(groupPortraitUrl)) {
                    GroupTask.getInstance().updateLocalGroupPortrait(groupId, groupPortraitUrlAssembled);
                }
                loadingDialog.dismiss();
                finish();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode rongErrorCode) {
                RceLog.e(TAG, "createGroup : " + rongErrorCode);
                Toast.makeText(SetGroupInfoActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
                // The activity stays open on failure so the user can retry with the same input.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 with RESULT_OK starts the upload loading dialog, then falls through so codes 2, 3
        // and 4 all reach the photo utils; other codes are ignored.
        switch (requestCode) {
            case PhotoUtils.INTENT_CROP:
                if (resultCode == RESULT_OK) {
                    updatePortraitLoading = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_upload_avatar_loading)).show();
                }
                // falls through to hand the result to the photo utils
            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_SELECT:
                uploadPortrait.getPhotoUtils().onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While a view has focus, a touch only hides the keyboard, and the event counts as handled
        // when that hide succeeds.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected void onDestroy() {
        if (groupPortraitBitmap != null && !groupPortraitBitmap.isRecycled()) {
            groupPortraitBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * 自定义头像个数不能超过九个
     */
    private void generateDefaultGroupPortrait() {
        // Builds the default portrait by passing member avatars to PortraitUtils.assembleAvatar at
        // the rce_dimen_size_75 size.
        float dimension = getResources().getDimension(R.dimen.rce_dimen_size_75);
        int actualAvatarCount;
        // At most nine avatars are combined. With 12 members the count is 9 and members 0 to 8 are
        // used; with 5 members it is 6, but the loop ends at 5, so all five are used.
        if (groupMembers.size() > 8) {
            actualAvatarCount = 9;
        } else {
            actualAvatarCount = groupMembers.size() + 1;
        }
        List<UserInfo> userInfoList = new ArrayList<>();
        for (int i = 0; i < groupMembers.size(); ++i) {
            StaffInfo staffInfo = groupMembers.get(i);
            if (i < actualAvatarCount) {
                // An empty portrait URL becomes a null Uri rather than an empty one.
                Uri portraitUrl = TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? null : Uri.parse(staffInfo.getPortraitUrl());
                userInfoList.add(new UserInfo(staffInfo.getUserId(), staffInfo.getName(), portraitUrl));
            }
        }
        // Same hash as the photo name, taken over selectedIds including the current user.
        String name = Utils.shortMD5(selectedIds);
        PortraitUtils.getInstance().assembleAvatar(name, (int) dimension, new PortraitUtils.CreatePortraitCallback() {
            @Override
            public void onCreated(final Bitmap bitmap, final File pic) {
                // The bitmap is applied through a post to the application handler, while the file
                // URI below is stored directly inside the callback.
                RceGlobal.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        groupPortraitBitmap = bitmap;
                        groupPortrait.setImageBitmap(bitmap);
                    }
                });
                // Read later by finishCreateGroup when no portrait was uploaded.
                groupPortraitUrlAssembled = Uri.fromFile(pic).toString();
            }

            @Override
            public void onError() {
                RceLog.e(TAG, "createPortrait error");
            }
        }, userInfoList);
    }

    /**
     * Appends member names, each followed by "、", to groupName, which is empty on entry, until the
     * next name would push it past 16 characters. Names that are empty or longer than 16 are
     * skipped. With names of 5, 3 and 11 characters: the first gives length 6, 6+3=9 fits and
     * gives 10, 10+11=21 exceeds 16 so the loop stops, and cutting the trailing separator leaves
     * 9.
     */
    private void generateDefaultGroupName() {
        // With no members loaded, only a waiting message is shown and groupName stays empty.
        if (groupMembers == null || groupMembers.size() == 0) {
            Toast.makeText(getApplicationContext(), R.string.rce_normal_waiting, Toast.LENGTH_SHORT).show();
            return;
        }
        for (StaffInfo groupMember : groupMembers) {
            if (TextUtils.isEmpty(groupMember.getName())) {
                continue;
            }
            if (groupMember.getName().length() > GROUP_NAME_MAX_CHARACTER_COUNT) {
                continue;
            }
            if (groupName.length() + groupMember.getName().length() > GROUP_NAME_MAX_CHARACTER_COUNT) {
                break;
            }
            groupName += groupMember.getName() + "、";
            // Stops once the name, separator included, reaches 16; since the check above allows up
            // to 16 before the separator, the length can reach 17 before the trim below.
            if (groupName.length() >= GROUP_NAME_MAX_CHARACTER_COUNT) {
                break;
            }
        }
        // Removes only the final separator.
        if (groupName.endsWith("、")) {
            groupName = groupName.substring(0, groupName.length() - 1);
        }
    }
}
