/*
 * Sends a friend invitation to the user given in Const.USER_ID, with an editable message prefilled
 * from the current user's name. The send action in the custom action bar checks the network and
 * rapid repeat taps before calling FriendTask.inviteFriend. On success with a REQUEST_ID, it also
 * marks that pending request as INVITE and posts FriendRequestUpdateEvent. An already existing
 * friendship is reported to the user as success.
 */
package cn.rongcloud.rce.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;

import io.rong.eventbus.EventBus;

/**
 * 邀请好友界面
 */
public class InviteFriendActivity extends BaseActivity {
    private static final String TAG = "InviteFriendActivity";

    private EditText edContent;
    private ImageView imgClear, imgBack;
    private TextView tvRightTitle, tvNavTitle;
    private String userId;
    /**
     * Present only when the invite answers an existing friend request. Plain invites leave it
     * null.
     */
    private String requestId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_invite_firend);
        userId = getIntent().getStringExtra(Const.USER_ID);
        requestId = getIntent().getStringExtra(Const.REQUEST_ID);
        edContent = (EditText) findViewById(R.id.rce_edit_content);
        StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
        // rce_i_am is a format string that takes the current user's name as its single argument.
        edContent.setText(String.format(getString(R.string.rce_i_am), staffInfo.getName()));
        // Places the cursor after the prefilled text so typing continues from the end.
        edContent.setSelection(edContent.length());
        imgClear = (ImageView) findViewById(R.id.iv_clear);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edContent.setText(null);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        final View view = actionBar.setActionBar(R.layout.rce_title_invite);
        tvRightTitle = (TextView) view.findViewById(R.id.rce_right_title);
        imgBack = (ImageView) view.findViewById(R.id.rce_img_back);
        tvNavTitle = (TextView) view.findViewById(R.id.rce_tv_title);
        tvRightTitle.setText(R.string.rce_send);
        tvNavTitle.setText(R.string.rce_verification_request);

        tvRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline check runs before the repeat-tap check, so every offline tap shows
                // the network toast.
                if (!Utils.isNetWorkAvailable(InviteFriendActivity.this)) {
                    Toast.makeText(InviteFriendActivity.this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                doInviteFriend();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void doInviteFriend() {
        // The message is sent exactly as typed. After the clear button it may be empty.
        FriendTask.getInstance().inviteFriend(userId, edContent.getText().toString(),
                new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        Toast.makeText(InviteFriendActivity.this, R.string.rce_request_friend_success, Toast.LENGTH_SHORT).show();
                        // finish only schedules the close, so the request status update and event
                        // below still run.
                        finish();
                        if (TextUtils.isEmpty(requestId)) {
                            return;
                        }
                        // Runs only on success and only for a known request. Failure paths leave
                        // the request status untouched.
                        FriendTask.getInstance().updateFriendRequestStatus(requestId, FriendStatus.INVITE);
                        EventBus.getDefault().post(new Event.FriendRequestUpdateEvent());
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        // An invite to someone who is already a friend shows the same toast and
                        // closes as a success. Any other error is logged and keeps the screen open
                        // for another try.
                        if (errorCode.equals(RceErrorCode.FRIEND_ALREADY_CREATED)) {
                            Toast.makeText(InviteFriendActivity.this, R.string.rce_request_friend_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            RceLog.d(TAG, "invite friend failed " + errorCode);
                            Toast.makeText(InviteFriendActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
