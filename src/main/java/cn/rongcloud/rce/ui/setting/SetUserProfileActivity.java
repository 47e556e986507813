/*
 * Shows extra settings for one staff member: editing the alias through SetAliasActivity, toggling
 * the star-contact mark, and adding or deleting a friend when the friend feature is on. The star
 * switch starts from the server state loaded by updateMarkState. User toggles are throttled and
 * sent by markContact, and a failed request flips the switch back. The broadcasting flag lets code
 * move the switch without sending that change to the server. On leaving, setBackIntent returns the
 * current alias and whether the star state differs from the one first loaded.
 */
package cn.rongcloud.rce.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.utils.FastOperationsThrottle;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.contact.InviteFriendActivity;
import cn.rongcloud.rce.ui.contact.MyFriendsListActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.PromptDialog;

public class SetUserProfileActivity extends BaseActivity {
    private ListItemTextView itemTextViewAddFriend;
    private Button btnDeleteFriend;

    /**
     * Star state as first loaded from the server; setBackIntent compares the switch against it on
     * exit.
     */
    private boolean isFavContact;
    /**
     * Starts from the intent and is replaced by the result of SetAliasActivity, so the latest
     * alias is returned on exit.
     */
    private String alias;
    private String staffId;
    /**
     * Code sets this to false just before it changes the switch itself, in updateMarkState and in
     * markContact's rollbacks. The next throttled handler then skips the server call, so a state
     * that came from the server is not sent back.
     */
    private boolean broadcasting = true; // 开关状态变化时，是否需要走unMark,mark流程
    private ListItemSwitchButton markSwitchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_user_profile);
        alias = getIntent().getStringExtra(Const.USER_ALIAS);
        staffId = getIntent().getStringExtra(Const.USER_ID);
        ListItemTextView aliasItemTextView = (ListItemTextView) findViewById(R.id.liv_alias_name);
        aliasItemTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetUserProfileActivity.this, SetAliasActivity.class);
                intent.putExtra(Const.USER_ALIAS, alias);
                intent.putExtra(Const.USER_ID, staffId);
                intent.putExtra(Const.USER_NAME, getIntent().getStringExtra(Const.USER_NAME));
                // Request code 42 is the one onActivityResult matches to read the new alias.
                startActivityForResult(intent, IntentRequestCode.SET_STAFF_ALIAS);
            }
        });

        markSwitchButton = (ListItemSwitchButton) findViewById(R.id.lisBtn_mark);
        markSwitchButton.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Each change is submitted to FastOperationsThrottle under a fixed key with a 1000
                // ms period and PERIOD_LAST. The runnable captures both isChecked and broadcasting
                // at change time.
                final boolean shouldSend = broadcasting;
                broadcasting = true; // 无论markContact(isChecked)是否被调用，都要将其设为true，以保证下次状态变化时能走设置流程
                FastOperationsThrottle.getInstance().submitOperation("addOrRemoveFavGroup", FastOperationsThrottle.ThrottleType.PERIOD_LAST, 1000L, new Runnable() {
                    @Override
                    public void run() {
                        if (shouldSend) {
                            markContact(isChecked);
                        }
                    }
                });

            }
        });

        // The switch stays unclickable from updateMarkState until the star state has loaded.
        initView();
        updateMarkState();
    }


    private void initView() {
        itemTextViewAddFriend = (ListItemTextView) findViewById(R.id.liv_add_friend);
        btnDeleteFriend = (Button) findViewById(R.id.btn_delete_friend);
        // With the friend feature off, both controls are hidden, and there is no isFriend query
        // and no click listeners.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FRIEND)) {
            itemTextViewAddFriend.setVisibility(View.GONE);
            btnDeleteFriend.setVisibility(View.GONE);
            return;
        }
        // Which of the two controls shows is decided when this asynchronous answer arrives; until
        // then both keep their layout visibility.
        FriendTask.getInstance().isFriend(staffId, new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean isFriend) {
                if (isFriend) {
                    btnDeleteFriend.setVisibility(View.VISIBLE);
                    itemTextViewAddFriend.setVisibility(View.GONE);
                } else {
                    btnDeleteFriend.setVisibility(View.GONE);
                    itemTextViewAddFriend.setVisibility(View.VISIBLE);
                }
            }
        });

        // The click listeners are attached right away, before isFriend answers.
        itemTextViewAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddFriend();
            }
        });
        btnDeleteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFriend();
            }
        });
    }


    private void doAddFriend() {
        Intent intent = new Intent(this, InviteFriendActivity.class);
        intent.putExtra(Const.USER_ID, staffId);
        startActivity(intent);
    }

    private void deleteFriend() {
        // Deletion runs only after the user confirms; the negative button does nothing.
        PromptDialog.newInstance(this, null, getString(R.string.rce_tip_delete_friend), getString(R.string.rce_button_delete))
                .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        doDeleteFriend();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                }).show();
    }

    private void doDeleteFriend() {
        // On success, MyFriendsListActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which clears
        // activities above an existing instance of it in the task, and this screen finishes.
        FriendTask.getInstance().deleteFriend(staffId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(SetUserProfileActivity.this, getString(R.string.rce_delete_friend_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SetUserProfileActivity.this, MyFriendsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode error) {
                RceLog.d(TAG, "delete friend failed " + error);
                Toast.makeText(SetUserProfileActivity.this, getString(R.string.rce_operation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View customView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ((ImageButton) customView.findViewById(R.id.imgbtn_custom_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the result before finishing, the same way onBackPressed does, so either
                // exit reports the alias and star change.
                setBackIntent();
                finish();
            }
        });
        ((TextView) customView.findViewById(R.id.tv_custom_nav_title)).setText(R.string.rce_more_setting);
    }

    private void updateMarkState() {
        // Clicks are blocked while the star state loads, so the user cannot toggle the switch
        // before it shows the server value.
        markSwitchButton.setClickable(false);
        UserTask.getInstance().isStarContact(staffId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                isFavContact = true;
                // broadcasting is cleared before the switch is checked, so the change that follows
                // does not send addStarContact for a state just read from the server.
                broadcasting = false;
                markSwitchButton.setCheckedImmediately(true);
                markSwitchButton.setClickable(true);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode error) {
                // Any false answer, including an error, is treated as not starred.
                isFavContact = false;
                markSwitchButton.setCheckedImmediately(false);
                markSwitchButton.setClickable(true);
            }
        });
    }

    private void setBackIntent() {
        Intent data = new Intent();
        data.putExtra(Const.ALIAS, alias);
        boolean newFavState = markSwitchButton.isChecked();
        // The flag is set only if the final switch state differs from the loaded one. For example,
        // loaded true and now false sets FAV_CONTACT_CHANGED; toggling twice back to true sets
        // nothing.
        if (isFavContact != newFavState) {
            data.putExtra(Const.FAV_CONTACT_CHANGED, true);
        }
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to the base class; an OK result with request code 42 replaces the
        // stored alias.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IntentRequestCode.SET_STAFF_ALIAS:
                    String newAlias = data.getStringExtra(Const.ALIAS);
                    if (!newAlias.equals(alias)) {
                        alias = newAlias;
                    }
                    break;
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // setResult runs before super.onBackPressed so the result is in place when the activity
        // finishes.
        setBackIntent();
        super.onBackPressed();
    }

    /**
     * Success needs no action because the switch already shows the new state. On failure the
     * switch is rolled back with broadcasting cleared, so the rollback is not sent as a new
     * request.
     */
    private void markContact(boolean newFavState) {
        if (newFavState) {
            UserTask.getInstance().addStarContact(staffId, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {

                }

                @Override
                public void onFalseOnUiThread(RceErrorCode error) {
                    // For example, if adding fails, broadcasting becomes false and
                    // setChecked(false) fires a change. The change handler sees false, resets the
                    // flag to true, and its throttled runnable skips deleteStarContact.
                    broadcasting = false;
                    markSwitchButton.setChecked(false);
                }
            });
        } else {
            UserTask.getInstance().deleteStarContact(staffId, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode error) {
                    // This is the mirror case: a failed removal puts the switch back to checked
                    // without sending addStarContact.
                    broadcasting = false;
                    markSwitchButton.setChecked(true);
                }
            });
        }
    }
}
