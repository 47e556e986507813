/*
 * Shows one contact's resume screen. It reads the target user id from the launching Intent and
 * closes at once if the id is absent. Otherwise it asks UserTask for that user's StaffInfo. On
 * success it copies name, portrait URL and position into a ResumeDetailVO, which seeds a
 * UserResumeFragment placed in the resume_content container. The fragment reports through an
 * observer whether the action bar option should show. The activity registers with EventBus after
 * the layout is set, unregisters in onDestroy, and finishes when a back-to-conversation-list event
 * arrives.
 */
package cn.rongcloud.rce.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.ResumeDetailVO;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.eventbus.EventBus;

/**
 * 联系人－人员履历
 */
public class UserResumeActivity extends BaseActivity {
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String PORTRAIT = "PORTRAIT";
    /**
     * Holds the fragment added or found by addFragment, so it stays null until the staff info callback
     * succeeds.
     */
    UserResumeFragment fragment;
    private StaffInfo myStaffInfo;
    private ResumeDetailVO resumeDetailVO;
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 必要的参数判断
        userId = getIntent().getStringExtra(Const.USER_ID);
        // A null or empty id ends the activity before the layout is set, the staff lookup starts
        // or the EventBus registration happens.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        setContentView(R.layout.rce_activity_user_resume);
        initStaffInfo();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // Kept in a field so the observer set in addFragment can toggle the option later; the
        // option starts hidden and stays hidden until the fragment asks otherwise.
        this.actionBar = actionBar;
        actionBar.setTitle(R.string.rce_person_resume);
        actionBar.setOptionVisible(View.GONE);
    }

    private void initStaffInfo() {
        myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        SimpleResultCallback<StaffInfo> staffInfoCallback = new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                RceLog.i(TAG, "UserResume getStaffInfoFromLocal onSuccessOnUiThread: "
                        + (staffInfo != null ? staffInfo.getUserId() : null));
                // Only a non-null result builds the seed VO; on a null result or on failure no
                // fragment is added and the content area stays empty.
                if (staffInfo != null) {
                    resumeDetailVO = new ResumeDetailVO();
                    resumeDetailVO.setUserName(staffInfo.getName());
                    resumeDetailVO.setPhoto(staffInfo.getPortraitUrl());
                    resumeDetailVO.setPositionName(staffInfo.getPositionName());
                    addFragment(resumeDetailVO);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                RceLog.e(TAG, "get staff from local error: " + errorCode);
            }
        };
        UserTask.getInstance().getStaffInfo(userId, staffInfoCallback, null);
    }


    private void addFragment(ResumeDetailVO resumeDetailVO) {
        if (resumeDetailVO != null) {
            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();

            // The VO built from StaffInfo gets no id from it, so the id is set here; the fragment
            // passes getUserId to the network resume request and to its log lines.
            resumeDetailVO.setUserId(userId);
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.resume_content);
            if (restored instanceof UserResumeFragment) {
                fragment = (UserResumeFragment) restored;
            } else {
                fragment = UserResumeFragment.newInstance(resumeDetailVO);
                transaction.add(R.id.resume_content, fragment);
            }
            // The callback can arrive after the activity has saved its state; a plain commit would
            // throw IllegalStateException then, while this variant accepts losing the transaction.
            transaction.commitAllowingStateLoss();

            // The observer is attached right after commit, which runs asynchronously, so it is in
            // place before the fragment's lifecycle methods run.
            fragment.setOptionObserver(new UserResumeFragment.OptionShowObserver() {
                @Override
                public void showOption(boolean showOption) {
                    actionBar.setOptionVisible(showOption ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Delivered on the main thread by EventBus because of the onEventMainThread name; any
     * BackToConversationListEvent closes this screen.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    @Override
    public void onEventMainThread(Event.BackToAppCanActivityEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onOptionClick() {

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
