/*
 * Builds the device screen for one other platform, then keeps three things in step with the
 * server: the login-status lines, the notify switch and the lock button. Cached values are drawn
 * first: the static DevicesManagerTask.isNotification, AuthTask's statuses, and computerLocked as
 * false. When getDevicesManagerStatus answers, it replaces the switch and lock state. The status
 * lines are redrawn on each EventBus login-status event or presence message, which needs the
 * registration made in onCreate and dropped in onDestroy. A switch or lock change is kept only
 * after the server reports success, and a failed switch change is rolled back.
 */
package cn.rongcloud.rce.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.DevicesManagerTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import io.rong.eventbus.EventBus;

import java.util.List;

/**
 * Opened from the "logged in on PC/Web" bar of the conversation list, with the platform's
 * QRCodeManager.PlatformType ordinal as "DevicesTypeInt". Shows the login status of the user's
 * other platforms as the server reports them (AuthTask's login statuses, kept current by presence
 * messages), and offers what DevicesManagerTask allows: the mobile_notify switch (while the other
 * platform is online, new messages do not notify on this phone) and, for the computer, locking and
 * unlocking it.
 */
public class MoreDevicesManagerActivity extends BaseActivity {

    private LinearLayout statusContainer;
    private ListItemSwitchButton notifySwitch;
    private Button lockButton;
    /**
     * Lock state as last reported by the server or confirmed by a successful lock or unlock; it
     * stays false until getDevicesManagerStatus answers, so the button first offers locking.
     */
    private boolean computerLocked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_more_devices_manager);
        // A missing extra defaults to Web; any ordinal other than Web's counts as the computer,
        // which shows the computer title and the lock button.
        int typeInt = getIntent().getIntExtra("DevicesTypeInt", QRCodeManager.PlatformType.Web.ordinal());
        boolean isWeb = typeInt == QRCodeManager.PlatformType.Web.ordinal();
        ((TextView) findViewById(R.id.tv_devices_title)).setText(isWeb
                ? R.string.rce_devices_web_logged_in : R.string.rce_devices_computer_logged_in);
        statusContainer = (LinearLayout) findViewById(R.id.ll_devices_status);
        notifySwitch = (ListItemSwitchButton) findViewById(R.id.lisb_mobile_notify);
        lockButton = (Button) findViewById(R.id.btn_lock_computer);
        lockButton.setVisibility(isWeb ? View.GONE : View.VISIBLE);

        // The listener is attached only after this first setChecked, and removed around the later
        // setChecked calls, so state set from code never reaches notifyListener and is not sent to
        // the server as a change.
        notifySwitch.setChecked(DevicesManagerTask.isNotification);
        notifySwitch.setSwitchButtonChangedListener(notifyListener);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One callback serves both directions. On success the local state flips and the
                // button text follows: with computerLocked false, a successful setComputerLock
                // makes it true and the button then offers unlocking. On failure only a toast
                // appears.
                BooleanResultCallback callback = new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        computerLocked = !computerLocked;
                        updateLockButton();
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        Toast.makeText(MoreDevicesManagerActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                    }
                };
                // The request is chosen from computerLocked at the moment of the click.
                if (computerLocked) {
                    DevicesManagerTask.getInstance().setComputerUnLock(callback);
                } else {
                    DevicesManagerTask.getInstance().setComputerLock(callback);
                }
            }
        });
        updateLockButton();
        // The cached statuses are drawn before registering, so the screen is filled even if no
        // event ever arrives.
        showLoginStatuses(AuthTask.getInstance().getLoginStatuses());
        EventBus.getDefault().register(this);

        DevicesManagerTask.getInstance().getDevicesManagerStatus(new SimpleResultCallback<DevicesManagerStatusInfo>() {
            @Override
            public void onSuccessOnUiThread(DevicesManagerStatusInfo info) {
                // With no data, the cached switch and lock state stay as shown.
                if (info.getData() == null) {
                    return;
                }
                for (DevicesManagerStatusInfo.DataBean bean : info.getData()) {
                    if (DevicesManagerTask.MOBILE_NOTIFY.equals(bean.getName())) {
                        // parseBoolean gives true only for "true" in any letter case, so any other
                        // value counts as off. The static cache is updated too, so the next screen
                        // opens with this value.
                        DevicesManagerTask.isNotification = Boolean.parseBoolean(bean.getValue());
                        notifySwitch.setSwitchButtonChangedListener(null);
                        notifySwitch.setChecked(DevicesManagerTask.isNotification);
                        notifySwitch.setSwitchButtonChangedListener(notifyListener);
                    } else if (DevicesManagerTask.PC_LOCK_SCREEN.equals(bean.getName())) {
                        computerLocked = Boolean.parseBoolean(bean.getValue());
                        updateLockButton();
                    }
                }
            }
        });
    }

    /**
     * A field initializer runs while the activity is constructed, before onCreate, so this
     * listener is already set when onCreate attaches it.
     */
    private final CompoundButton.OnCheckedChangeListener notifyListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            DevicesManagerTask.getInstance().setNotificationStatus(isChecked, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    // The cache changes only on success, so it keeps the last value the server
                    // accepted.
                    DevicesManagerTask.isNotification = isChecked;
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    Toast.makeText(MoreDevicesManagerActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                    // The switch is rolled back with the listener detached, so the rollback is not
                    // sent as a new request.
                    notifySwitch.setSwitchButtonChangedListener(null);
                    notifySwitch.setChecked(!isChecked);
                    notifySwitch.setSwitchButtonChangedListener(notifyListener);
                }
            });
        }
    };

    private void updateLockButton() {
        lockButton.setText(computerLocked ? R.string.rce_devices_unlock_computer : R.string.rce_devices_lock_computer);
    }

    /**
     * One line per PC or Web entry: the platform and whether it is online ("offline" or not).
     */
    private void showLoginStatuses(List<LoginInfo.LoginStatusEntity> statuses) {
        // Clearing first makes each call replace the lines; a null list leaves the container
        // empty.
        statusContainer.removeAllViews();
        if (statuses == null) {
            return;
        }
        for (LoginInfo.LoginStatusEntity status : statuses) {
            int platform;
            if ("Login_Status_PC".equals(status.getTitle())) {
                platform = R.string.rce_devices_computer;
            } else if ("Login_Status_Web".equals(status.getTitle())) {
                platform = R.string.rce_devices_web;
            } else {
                continue;
            }
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.rce_item_devices_status, statusContainer, false);
            textView.setText(getString(R.string.rce_devices_status, getString(platform),
                    getString("offline".equals(status.getValue()) ? R.string.rce_devices_offline : R.string.rce_devices_online)));
            statusContainer.addView(textView);
        }
    }

    public void onEventMainThread(Event.LoginStatusEvent event) {
        showLoginStatuses(event.getEntityList());
    }

    /**
     * The message's content is not read; the current list is taken again from AuthTask.
     */
    public void onEventMainThread(PresenceNotificationMessage message) {
        showLoginStatuses(AuthTask.getInstance().getLoginStatuses());
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_devices_manager);
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
