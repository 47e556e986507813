/*
 * Shows one group's notice and lets permitted members create, re-edit or clear it. On start it
 * reads the group id from the launching intent and paints the locally stored notice, or the empty
 * state, straight away. It then asks the server and repaints from the reply, so the cached copy
 * only fills the gap until the answer arrives. setEmptyStatus and setNoticeStatus each switch the
 * visible panel and rebind the action-bar text button, so its label and click action always match
 * the state last painted. Creating and editing open GroupNoticeEditActivity for a result, and a
 * successful publish also closes this screen; clearing happens here and falls back to the empty
 * state.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupNoticeInfoResult;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.GeneralDialog;

import io.rong.imkit.widget.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 群公告 Activity
 */
public class GroupNoticeActivity extends BaseActivity {
    private String groupId;
    private LinearLayout linearEmpty;
    private LinearLayout linearNoticeContainer;
    private TextView rightText;
    private Button btnReEdit;
    private AsyncImageView ivAvatar;
    private TextView tvName;
    private TextView tvPublishTime;
    private TextView tvNoticeContent;
    /**
     * Request code shared by the create and re-edit launches; onActivityResult matches on it.
     */
    private final static int REQUEST_GROUP_NOTICE = 91;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_notice);
        // Views must be bound before initGroupNotice paints them. rightText is bound separately in
        // onCreateActionBar, and both status painters use it.
        initView();
        groupId = getIntent().getStringExtra(Const.GROUP_ID);
        initGroupNotice();
        initMuteAndManagerStatus();
    }

    /**
     * Hides the re-edit and clear controls unless the current user is the group's manager. Both
     * branches hide the same two views, so in effect only the manager id sees them, and a
     * blacklisted manager loses them too. Visibility is only ever set to GONE here, never back to
     * VISIBLE.
     */
    private void initMuteAndManagerStatus() {
        // The member's mute status is read synchronously from the local store before the
        // asynchronous group lookup, and the callback captures it.
        GroupTask.GroupMemberMuteStatus status = GroupTask.getInstance().getGroupMemberFromDb(groupId, IMTask.IMKitApi.getCurrentUserId()).getMemberMuteStatus();
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                // 群禁言中且自己既非管理员也不在白名单，或自己在黑名单中：隐藏编辑入口
                if ((groupInfo.getGroupMuteStatus() == GroupTask.GroupMuteStatus.MUTE_ON
                        && !groupInfo.getManagerId().equals(IMTask.IMKitApi.getCurrentUserId())
                        && !status.equals(GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST))
                        || status.equals(GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST)
                        ) {
                    btnReEdit.setVisibility(View.GONE);
                    rightText.setVisibility(View.GONE);
                    // 非管理员
                } else if (!groupInfo.getManagerId().equals(IMTask.IMKitApi.getCurrentUserId())){
                    btnReEdit.setVisibility(View.GONE);
                    rightText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Paints from the local store first so the screen is not blank while the network call runs.
     * The server call follows in both cases.
     */
    private void initGroupNotice() {
        GroupNoticeInfoResult.GroupNoticeInfo groupNoticeInfo = GroupTask.getInstance().getGroupNoticeFromDb(groupId);
        if (groupNoticeInfo == null) {//本地没有群公告
            setEmptyStatus();
        } else {//有群公告，优先显示本地群公告
            setNoticeStatus(groupNoticeInfo);
        }
        updateNoticeFromServer();
    }

    /**
     * A notice counts as absent only when content and title are both empty, createTime is 0 and
     * creatorId is the string "0". Any one of these being set makes it valid; for example, empty
     * text with createTime 1 still shows the notice panel.
     */
    private boolean isValidNotice(GroupNoticeInfoResult.GroupNoticeInfo groupNoticeInfo) {
        return !(TextUtils.isEmpty(groupNoticeInfo.getContent()) && TextUtils.isEmpty(groupNoticeInfo.getTitle())
            && groupNoticeInfo.getCreateTime() == 0 && "0".equals(groupNoticeInfo.getCreatorId()));
    }
    /**
     * The server reply overrides whatever initGroupNotice painted. An empty-looking reply or the
     * GROUP_NOTICE_NOT_FOUND error switches to the empty state. Any other failure leaves the
     * cached view as it was, after the base callback's own handling.
     */
    private void updateNoticeFromServer() {
        GroupTask.getInstance().getGroupNotice(groupId, new SimpleResultCallback<GroupNoticeInfoResult.GroupNoticeInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupNoticeInfoResult.GroupNoticeInfo notice) {
                if (!isValidNotice(notice)) {
                    setEmptyStatus();
                } else {
                    setNoticeStatus(notice);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                if (RceErrorCode.GROUP_NOTICE_NOT_FOUND.equals(errorCode)) {
                    setEmptyStatus();
                }
            }
        });
    }

    /**
     * Empty state: only the empty panel is visible, and the action-bar button opens the editor
     * without any notice text, so it starts blank.
     */
    private void setEmptyStatus() {
        linearEmpty.setVisibility(View.VISIBLE);
        linearNoticeContainer.setVisibility(View.GONE);
        rightText.setText(getString(R.string.rce_group_notice_create));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupNoticeActivity.this, GroupNoticeEditActivity.class);
                intent.putExtra(Const.GROUP_ID, groupId);
                startActivityForResult(intent, REQUEST_GROUP_NOTICE);
            }
        });
    }

    /**
     * Notice state: shows the creator, the time and the content, and rebinds the action-bar button
     * to clearing. The creator's name and avatar arrive asynchronously, so they may fill in after
     * the rest.
     */
    private void setNoticeStatus(GroupNoticeInfoResult.GroupNoticeInfo notice) {
        linearEmpty.setVisibility(View.GONE);
        linearNoticeContainer.setVisibility(View.VISIBLE);
        UserTask.getInstance().getStaffInfo(notice.getCreatorId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo data) {
                // The name shown is resolved per group through GroupTask from the staff member's
                // user id and name.
                tvName.setText(GroupTask.getInstance().getDisplayName(groupId, data.getUserId(), data.getName()));
                ivAvatar.setAvatar(data.getUserId(), data.getName(), R.drawable.rc_default_portrait);
            }
        });
        // createTime is passed to Date as milliseconds since the epoch and formatted as
        // year/month/day with a 24-hour hour:minute, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        tvPublishTime.setText(sdf.format(new Date(notice.getCreateTime())));
        tvNoticeContent.setText(notice.getContent());
        btnReEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupNoticeActivity.this, GroupNoticeEditActivity.class);
                intent.putExtra(Const.GROUP_ID, groupId);
                // Passes the text currently shown rather than the notice object, so the editor
                // starts from what the user sees.
                intent.putExtra(Const.GROUP_NOTICE, tvNoticeContent.getText().toString());
                startActivityForResult(intent, REQUEST_GROUP_NOTICE);
            }
        });
        rightText.setText(getString(R.string.rce_group_notice_clear));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is confirmed first; only the positive button calls clearNotice.
                GeneralDialog confirmClearDialog = new GeneralDialog(GroupNoticeActivity.this,
                    getString(R.string.rce_group_confirm_clear_notice));
                confirmClearDialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        clearNotice();
                    }
                });
                confirmClearDialog.show();
            }
        });
    }

    /**
     * Connectivity is checked locally first, so an offline attempt shows an immediate toast and
     * makes no server call. On success the screen switches to the empty state in place. On failure
     * the notice stays, and the toast distinguishes a permission refusal from other errors.
     */
    private void clearNotice() {
        if (!Utils.isNetWorkAvailable(GroupNoticeActivity.this)) {
            Toast.makeText(GroupNoticeActivity.this, R.string.rce_tips_net_work_error,
                Toast.LENGTH_SHORT).show();
            return;
        }
        GroupTask.getInstance().clearGroupNotice(groupId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(GroupNoticeActivity.this, getString(R.string.rce_group_notice_clear_success),
                    Toast.LENGTH_SHORT).show();
                setEmptyStatus();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                if (RceErrorCode.GROUP_NOTICE_HAS_NO_PERMISSION.equals(errorCode)) {
                    Toast.makeText(GroupNoticeActivity.this, getString(R.string.rce_group_notice_has_no_permission_clear),
                        Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GroupNoticeActivity.this, getString(R.string.rce_group_notice_clear_fail),
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        linearEmpty = (LinearLayout) findViewById(R.id.linear_group_notice_empty);
        linearNoticeContainer = (LinearLayout) findViewById(R.id.rce_group_notice_container);
        btnReEdit = (Button) findViewById(R.id.btn_group_notice_reedit);
        ivAvatar = (AsyncImageView) findViewById(R.id.rce_group_notice_portrait);
        tvName = (TextView) findViewById(R.id.rce_group_notice_name);
        tvPublishTime = (TextView) findViewById(R.id.rce_group_notice_time);
        tvNoticeContent = (TextView) findViewById(R.id.rce_group_notice_content);
        // ScrollingMovementMethod lets a long notice scroll inside its own TextView.
        tvNoticeContent.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Builds the action bar with the title, a back arrow that just finishes, and the right text
     * button. That button starts with the create label until one of the status painters rebinds
     * it.
     */
    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_group);
        ((TextView)actionBarView.findViewById(R.id.tv_nav_group_title)).setText(getString(R.string.rce_group_notice));
        actionBarView.findViewById(R.id.imgbtn_nav_group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightText = (TextView) actionBarView.findViewById(R.id.tv_right_text);
        rightText.setText(getString(R.string.rce_group_notice_create));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful publish closes this screen as well instead of reloading it; any other
        // result leaves it as it was.
        if (requestCode == REQUEST_GROUP_NOTICE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
