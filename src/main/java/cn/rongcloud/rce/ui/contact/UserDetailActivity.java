/*
 * Shows the profile of the user whose id arrives in the intent, inside a detail fragment chosen by
 * the staff record's user type. Staff data is requested from UserTask with two callbacks: a newer
 * local record creates the fragment, and a server record refreshes it. Name, alias and portrait
 * are copied out of the fragment and handed to the profile editor from the action-bar option, and
 * the editor's result is passed back to the fragment. EventBus delivers friend-info and navigation
 * events between registration in onCreate and unregistration in onDestroy.
 */
package cn.rongcloud.rce.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.setting.SetUserProfileActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.eventbus.EventBus;

public class UserDetailActivity extends BaseActivity {

    /**
     * Ties the editor launched in onOptionClick to the branch in onActivityResult.
     */
    private static final int REQUEST_EDIT_USER_BASE_INFO = 41;

    private String userId;
    /**
     * Keys under which onSaveInstanceState stores the portrait and the display name.
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String PORTRAIT = "PORTRAIT";

    /**
     * Holds the newest record seen. A local result replaces it only when its version is higher,
     * while a server result always replaces it.
     */
    private StaffInfo staffInfo;
    private String alias;
    private String name;
    private String portrait;
    private StaffInfo myStaffInfo;


    /**
     * Stays null until addFragment runs, so event handlers and callbacks that can fire earlier
     * check it first.
     */
    UserDetailBaseFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra(Const.USER_ID);
        // Without a user id the activity closes before any layout is set or any event registration
        // happens.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        // Also called from onCreateActionBar, once the bar object has been handed to this
        // activity.
        updateActionBarVisibility();
        setContentView(R.layout.rce_activity_user_base_detail);
        initStaffInfo();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (portrait != null) {
            outState.putString(PORTRAIT, portrait);
        }
        // The alias is preferred when non-empty. For example, an alias of "" and a name of "Li"
        // stores "Li".
        outState.putString(DISPLAY_NAME, TextUtils.isEmpty(alias) ? name : alias);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        this.actionBar = actionBar;
        updateActionBarVisibility();
    }

    private void updateActionBarVisibility() {
        // The emptiness check comes before equals. Viewing one's own profile hides the option
        // button.
        if (!TextUtils.isEmpty(userId) && userId.equals(IMTask.IMKitApi.getCurrentUserId())) {
            actionBar.setOptionVisible(View.GONE);
        }
    }

    @Override
    public void onOptionClick() {
        // Re-reads the fields from the fragment so the editor receives current values rather than
        // those copied when the fragment was added.
        getFragmentBaseInfo();
        Intent intent = new Intent(this, SetUserProfileActivity.class);
        intent.putExtra(Const.USER_ID, userId);
        intent.putExtra(Const.USER_ALIAS, alias);
        intent.putExtra(Const.USER_NAME, name);
        startActivityForResult(intent, REQUEST_EDIT_USER_BASE_INFO);
    }

    private void initStaffInfo() {
        myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        SimpleResultCallback<StaffInfo> getFromLocal = new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo target) {
                RceLog.i(TAG, "UserDetail getStaffInfoFromLocal onSuccessOnUiThread: "+ (target != null ? target.getUserId() : null));
                if (target != null) {
                    // With a held version of 3, a local record with version 5 replaces it and adds
                    // a fragment, while one with version 2 is ignored.
                    if (staffInfo == null || staffInfo.getVersion() < target.getVersion()) {
                        staffInfo = target;
                        addFragment(staffInfo);
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode value) {
                RceLog.e(TAG, "get staff from local error: " + value);
            }
        };
        SimpleResultCallback<StaffInfo> getFromServer = new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo target) {
                RceLog.i(TAG, "UserDetail getStaffInfoFromServer onSuccessOnUiThread: "+ (target != null ? target.getUserId() : null));
                if (target != null) {
                    // A non-empty alias from the previously held record overwrites the alias
                    // carried by the server record.
                    if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
                        target.setAlias(staffInfo.getAlias());
                    }
                    staffInfo = target;
                    // A server result that comes before the local one shows the page itself: the
                    // local one, no newer, is then ignored.
                    if (fragment != null) {
                        fragment.upDateStaffInfo(staffInfo);
                    } else {
                        addFragment(staffInfo);
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode value) {
                RceLog.e(TAG, "get staff from server error: " + value);
            }
        };

        // Both callbacks are handed over together, and UserTask decides when, and whether, each
        // one fires.
        UserTask.getInstance().getStaffInfo(userId, getFromLocal, getFromServer);
    }


    private void addFragment(StaffInfo staffInfo) {
        if (staffInfo != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // STAFF and VISITOR users share StaffDetailFragment.
            switch (staffInfo.getUserType()) {
                case STAFF:
                case VISITOR:
                    fragment = StaffDetailFragment.newInstance(staffInfo);
                    break;
                default:
                    break;
            }
            transaction.add(R.id.detail_content, fragment);
            // Allows the commit even after instance state has been saved, which can happen because
            // this runs from an asynchronous callback.
            transaction.commitAllowingStateLoss();
            // The fragment decides whether the option button shows. For the current user the
            // request is ignored, so the button stays hidden.
            fragment.setOptionObserver(new UserDetailBaseFragment.OptionShowObserver() {
                @Override
                public void showOption(boolean isShow) {
                    if (!userId.equals(IMTask.IMKitApi.getCurrentUserId())) {
                        actionBar.setOptionVisible(isShow ? View.VISIBLE : View.GONE);
                    }
                }
            });
            // Seeds name, alias and portrait right away, so onSaveInstanceState and onOptionClick
            // have values.
            getFragmentBaseInfo();
        }
    }

    private void getFragmentBaseInfo() {
        if (fragment != null) {
            name = fragment.getName();
            alias = fragment.getAlias();
            portrait = fragment.getPortrait();
        }
    }

    private void updateFragmentInfo(Intent data) {
        fragment.updateBaseInfo(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled here, and all other results go to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_USER_BASE_INFO:
                    if (data != null) {
                        updateFragmentInfo(data);
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 好友信息变更事件
     */
    public void onEventMainThread(Event.FriendInfoEvent friendInfoEvent) {
        // Runs on the main thread, and the event is dropped if no fragment exists yet.
        FriendInfo friendInfo = friendInfoEvent.getFriendInfo();
        if (fragment != null) {
            fragment.updateFriendInfo(friendInfo);
        }
    }

    /**
     * 跳转到会话列表页面事件
     */
    public void onEventMainThread(Event.BackToConversationListEvent backToConversationListEvent) {
        finish();
    }

    @Override
    public void onEventMainThread(Event.BackToAppCanActivityEvent backToAppCanActivityEvent) {
        super.onEventMainThread(backToAppCanActivityEvent);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onOpenResumeButtonClick(View view) {
        Intent intent = new Intent(this, UserResumeActivity.class);
        // Relies on staffInfo having been set by one of the load callbacks before the button is
        // clicked.
        intent.putExtra(Const.USER_ID, staffInfo.getUserId());
        startActivity(intent);
    }


}
