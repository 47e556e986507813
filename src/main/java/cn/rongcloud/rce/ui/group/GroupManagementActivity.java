/*
 * Group management screen for the group whose id arrives in the launching intent: it toggles join
 * verification, opens the mute and owner-transfer screens, and dismisses the group. onCreate
 * registers with EventBus, binds the rows and fetches the group info to preset the verification
 * switch, and onDestroy unregisters, keeping that pair balanced. Results come back through
 * GroupTask callbacks on the UI thread, through onActivityResult after an owner transfer, and
 * through onEventMainThread when group info changes. A successful transfer or dismissal closes the
 * screen; a dismissal also returns RESULT_OK with a flag to its caller.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.GeneralDialog;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class GroupManagementActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "GroupManagementActivity";
    /**
     * Read once from the intent; getStringExtra yields null when the extra is missing, and every
     * GroupTask call here passes it on as it is.
     */
    private String groupId;
    private ListItemTextView livGroupManageTransfer;
    private ListItemTextView livGroupDismiss;
    private ListItemSwitchButton groupValidationSwitch;
    private ListItemTextView livGroupMute;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_management);
        // Registered before any view work, and removed only in onDestroy, so group updates reach
        // onEventMainThread for the screen's whole life.
        EventBus.getDefault().register(this);
        groupId = getIntent().getStringExtra(Const.GROUP_ID);
        initViews();
    }

    private void initViews() {
        groupValidationSwitch = (ListItemSwitchButton) findViewById(R.id.groupJoinValidation);
        livGroupMute = (ListItemTextView) findViewById(R.id.groupMute);
        livGroupManageTransfer = (ListItemTextView) findViewById(R.id.groupManagerTransfer);
        livGroupDismiss = (ListItemTextView) findViewById(R.id.groupDismiss);
        livGroupMute.setOnClickListener(this);
        livGroupManageTransfer.setOnClickListener(this);
        livGroupDismiss.setOnClickListener(this);
        // The listener field is set by its field initializer during construction, so it is already
        // non-null when onCreate reaches this line.
        groupValidationSwitch.setSwitchButtonClickListener(groupValidationClickListener);
        // Fills the switch in asynchronously; until the group info arrives, the switch shows its
        // layout default.
        setGroupJoinButtonStatus();
    }

    /**
     * Reads the switch's checked state when the click happens: checked sends VERIFY_ON, unchecked
     * sends VERIFY_OFF.
     */
    View.OnClickListener groupValidationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GroupTask.GroupJoinVerify groupJoinVerify;
            if (groupValidationSwitch.isChecked()) {
                groupJoinVerify = GroupTask.GroupJoinVerify.VERIFY_ON;
            } else {
                groupJoinVerify = GroupTask.GroupJoinVerify.VERIFY_OFF;
            }
            setGroupJoinVerifyStatus(groupId, groupJoinVerify);
        }
    };

    private void setGroupJoinVerifyStatus(String groupId, final GroupTask.GroupJoinVerify groupJoinVerify) {
        GroupTask.getInstance().updateGroupPermission(groupId, groupJoinVerify, new BooleanResultCallback(){
            @Override
            public void onTrueOnUiThread() {
                // Follow-up work happens only after verification was successfully turned off;
                // turning it on needs nothing further.
                if(groupJoinVerify == GroupTask.GroupJoinVerify.VERIFY_OFF) {
                    GroupTask.getInstance().getGroupJoinApprovalList(new SimpleResultCallback<List<GroupJoinApprovalInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<GroupJoinApprovalInfo> result) {
                            // With verification off and no requests left, the private conversation
                            // with the approval robot is emptied; if requests remain, its messages
                            // are kept.
                            if(result == null || result.size() == 0) {
                                IMTask.IMKitApi.clearMessages(Conversation.ConversationType.PRIVATE,
                                        FeatureConfigManager.getInstance().getApprovalRobotId(), null);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errCode) {
                super.onFalseOnUiThread(errCode);
            }
        });
    }

    private void setGroupJoinButtonStatus() {
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                // Sets the switch to the server's value without going through the click listener,
                // so presetting it sends no permission update.
                if(groupInfo.getJoinVerify() == GroupTask.GroupJoinVerify.VERIFY_ON) {
                    groupValidationSwitch.setCheckedImmediately(true);
                } else {
                    groupValidationSwitch.setCheckedImmediately(false);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errCode) {
                super.onFailOnUiThread(errCode);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_group_management));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // 92 is the same request code passed to startActivityForResult for ChooseNewOwnerActivity,
        // and the two must stay equal for this branch to run.
        if (resultCode == RESULT_OK && requestCode == IntentRequestCode.TRANSFER_GROUP_OWNER) {
            if (result != null) {
                // Defaults to false, so a result without the flag leaves this screen open.
                boolean isSuccess = result.getBooleanExtra("group_owner_transfer_success", false);
                //after transfer group owner successfully to a new one, finish myself
                if (isSuccess) {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.groupMute) {
            Intent intent = new Intent(this, GroupMuteActivity.class);
            intent.putExtra(Const.GROUP_ID, groupId);
            startActivity(intent);
        } else if (v.getId() == R.id.groupManagerTransfer) {
            Intent intent = new Intent(this, ChooseNewOwnerActivity.class);
            intent.putExtra(Const.GROUP_ID, groupId);
            startActivityForResult(intent, IntentRequestCode.TRANSFER_GROUP_OWNER);
        } else if (v.getId() == R.id.groupDismiss) {
            // The group is dismissed only from the dialog's positive button; closing the dialog
            // any other way does nothing.
            GeneralDialog generalDialog = new GeneralDialog(this, getString(R.string.rce_group_dismiss_confirm) ,
                    getString(R.string.rce_dismiss_this_group_dialog));
            generalDialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    dismissGroup();
                }
            });
            generalDialog.show();
        }
    }

    private void dismissGroup() {
        // Checked before the loading dialog is shown, so an offline user gets only a toast and no
        // server call is made.
        if (!Utils.isNetWorkAvailable(this)) {
            Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        GroupTask.getInstance().deleteGroup(groupId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(GroupManagementActivity.this, GroupManagementActivity.this.getString(R.string.rce_group_dismiss_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("group_dismiss_success", true);
                // RESULT_OK with the group_dismiss_success flag tells the calling screen that the
                // group no longer exists.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errCode) {
                // On failure the screen stays open after the toast, so the user can try again.
                super.onFalseOnUiThread(errCode);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(GroupManagementActivity.this, GroupManagementActivity.this.getString(R.string.rce_group_dismiss_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Paired with the register call in onCreate; skipping it would keep the bus delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The onEventMainThread name makes EventBus deliver GroupInfoUpdateEvent on the main thread,
     * so the dialog can be shown directly.
     */
    public void onEventMainThread(Event.GroupInfoUpdateEvent event) {
        final GroupInfo groupInfo = event.getGroupInfo();
        if (!TextUtils.equals(groupId, groupInfo.getId())) {
            return;
        }
        // A manager id different from the current user means ownership has passed to someone else,
        // so this user may no longer use the screen.
        if (!IMTask.IMKitApi.getCurrentUserId().equals(groupInfo.getManagerId())) {
            PromptDialog promptDialog = PromptDialog.newInstance(GroupManagementActivity.this,
                    getString(R.string.rce_group_owner_transfer_success));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    GroupManagementActivity.this.finish();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            // With cancel disabled and the dialog not cancelable, the positive button is the only
            // way out, and it always finishes the activity.
            promptDialog.disableCancel();
            promptDialog.setCancelable(false);
            promptDialog.show();
        }
    }
}
