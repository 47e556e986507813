/*
 * Base screen that wraps every subclass layout in a shared frame with a title bar and checks login
 * state before the subclass sets up its title bar. onCreate inflates the frame, wires the back and
 * option buttons and reads a push flag from the launch URI. It then either continues, logs in
 * again from cache, or hands off to another activity and finishes. Subclasses configure the title
 * bar through the ActionBar passed to onCreateActionBar. Relogin and disabled-account notices
 * appear as a blocking dialog that leads to the login screen.
 */
package cn.rongcloud.rce.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.ui.login.LoginActivity;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;

/**
 * 标题栏基类 包括标题、左按钮和右按钮
 *
 */
public class BaseActivity extends FragmentActivity implements AuthTask.LoginStateObserver {
    /**
     * Runtime class name, so log lines carry the subclass name, for example QRCodeActivity.
     */
    protected final String TAG = getClass().getSimpleName();

    // 是否从推送启动app
    protected boolean isPush;

    /**
     * Views of the base frame layout; each is looked up in onCreate and stays null until then.
     */
    private ViewGroup actionBarContainer;
    private ViewGroup titleLinearLayout;
    private TextView titleTextView;
    private ImageButton backImgBtn;
    private ImageButton optionImgBtn;
    private TextView subTitleTextView;
    private LinearLayout contentLinearLayout;
    private TextView tvMidTitle;
    /**
     * Public text-style option button, shown by ActionBar.setOptionTv in place of the image option
     * button.
     */
    public TextView tv_nav_option;

    @NonNull
    @Override
    public Resources getResources() {
        // Forces fontScale back to 1 on every lookup so the system font size setting does not
        // scale text; a scale of 1.15 is reset to 1 and the configuration rewritten, while a scale
        // of exactly 1 skips the update.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {//非默认值
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
    /**
     * Set by onCreateActionBar; stays null if onCreate finishes early before reaching that call.
     */
    protected ActionBar actionBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the one the IM kit's configuration manager returns before
        // the activity uses it.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        RceLog.i(TAG, "onCreate, savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // The frame is set through super to bypass this class's own setContentView override, which
        // adds views into the content container that is only found on the following lines.
        super.setContentView(R.layout.rce_activity_base);
        actionBarContainer = (ViewGroup) findViewById(R.id.rl_actionbar);
        backImgBtn = (ImageButton) findViewById(R.id.imgbtn_nav_back);
        optionImgBtn = (ImageButton) findViewById(R.id.imgbtn_nav_option);
        titleTextView = (TextView) findViewById(R.id.tv_nav_title);
        subTitleTextView = (TextView) findViewById(R.id.tv_nav_sub_title);
        titleLinearLayout = (LinearLayout) findViewById(R.id.ll_nav_title);
        contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
        tvMidTitle = (TextView) findViewById(R.id.tv_nav_mid_title);
        tv_nav_option = (TextView) findViewById(R.id.tv_nav_option);

        // Clicks go to overridable hooks, so subclasses change button behavior by overriding
        // onBackClick and onOptionClick.
        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        optionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick();
            }
        });

        // 读取启动参数 isFromPush
        Intent intent = getIntent();
        // The flag comes from the launch URI's query string: isFromPush=true sets isPush,
        // isFromPush=false sets isPushEnable, and a missing parameter, URI or intent leaves both
        // false.
        Uri intentData = null;
        if (intent != null) {
            intentData = intent.getData();
        }
        String isFromPush = null;
        if (intentData != null) {
            isFromPush = intentData.getQueryParameter("isFromPush");
        }
        isPush = (isFromPush != null && isFromPush.equals("true"));
        boolean isPushEnable = isFromPush != null && isFromPush.equals("false");

        // Without the IM kit API the screen hands off to the other activity and finishes before
        // the title bar is built.
        if (IMTask.IMKitApi == null) {
            RceLog.e(TAG, "IMTask.IMKitApi == null, ERROR");
            backToAppCanActivity();
            finish();
            return;
        }

        // 推送启动或连接状态异常时，使用缓存重新登录
        if (!isPush && IMTask.IMKitApi != null &&
                (!(isPushEnable) || !IMTask.IMKitApi.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED))
                && (savedInstanceState == null || IMTask.IMKitApi.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED))) {
        } else if (IMTask.IMKitApi == null || TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
            // Reached when the continue-as-is test fails and no user id is cached; that test fails
            // when launched from push, when launched with isFromPush=false while disconnected, or
            // when restored from saved state while not connected. The posted event tells other
            // screens listening for it to finish as well.
            backToAppCanActivity();
            EventBus.getDefault().post(new Event.BackToAppCanActivityEvent());
            finish();
            return;
        } else {
            // Same failed test but a cached user id exists, so login is retried from cache and
            // setup goes on.
            AuthTask.getInstance().loginWithCache();
        }
        // Runs only once the login checks above let the screen stay; subclasses override
        // onCreateActionBar to set titles and buttons.
        onCreateActionBar(new ActionBar());

        // A pending relogin reason from AuthTask takes precedence; a blocked account is reported
        // only when none is pending.
        if (AuthTask.getInstance().getReLoginType() != null) {
            onReLogin(AuthTask.getInstance().getReLoginType());
        } else if(IMTask.getInstance().isAccountBlocked()) {
            onReLogin(ITask.ReLoginType.TYPE_ACCOUNT_DISABLE);
        }
    }

    /**
     * Called by EventBus on the main thread when a back-to-app event is posted, for example by
     * another screen's onCreate.
     */
    public void onEventMainThread(Event.BackToAppCanActivityEvent event) {
        // 收到退出消息 finish
        finish();
    }

    /**
     * Explicit intent by class name inside this app's package, with no extras or flags.
     */
    protected void backToAppCanActivity() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, "org.sytavik.wbpalmstar.engine.EBrowserActivity"));

        startActivity(intent);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts are inflated as children of the content container, so the title bar
        // above them stays; this needs super.onCreate to have run first, since the container is
        // null before that.
        LayoutInflater.from(this).inflate(layoutResID, contentLinearLayout);
    }

    @Override
    public void setContentView(View view) {
        contentLinearLayout.addView(view);
    }

    public void onCreateActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Default handling of the title bar back button; subclasses override it to intercept the
     * button.
     */
    public void onBackClick() {
        finish();
    }

    /**
     * Does nothing by default; called when the image option button is clicked.
     */
    public void onOptionClick() {

    }

    @Override
    public void onInactive() {
        RceLog.w(TAG, "onInactive");
        // The disabled-user notice reuses the same blocking dialog as onReLogin.
        reloginDialog(getString(R.string.rce_user_disabled));
    }

    private void reloginDialog(final String msg) {
        // Nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            PromptDialog promptDialog = PromptDialog.newInstance(this, msg);
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the activities of the current task, so the
                    // login screen starts a fresh task and back cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            // The dialog is made non-cancelable so the user answers through its buttons; the
            // negative button's handler does nothing here.
            promptDialog.disableCancel();
            promptDialog.setCancelable(false);
            promptDialog.show();
        }
    }

    @Override
    public void onForceOffline(String kick) {

    }

    @Override
    public void onReLogin(ITask.ReLoginType type) {
        RceLog.i(TAG, "onReLogin : " + type);
        // A type not listed in the switch keeps the empty message and the dialog is still shown.
        String reLoginMsg = "";
        switch (type) {
            case TYPE_LOGIN_EXPIRED:
                reLoginMsg = getString(R.string.rce_login_expired);
                break;
            case TYPE_NOT_LOGIN:
                reLoginMsg = getString(R.string.rce_not_login);
                break;
            case TYPE_PASSWORD_CHANGED:
                reLoginMsg = getString(R.string.rce_password_reset);
                break;
            case TYPE_ACCOUNT_DISABLE:
                reLoginMsg = getString(R.string.rce_account_forbidden);
                break;
        }

        reloginDialog(reLoginMsg);
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 255 always goes to super whatever was granted; other codes go to super only
        // when checkPermissions passes, otherwise an alert lists the permissions not granted.
        if (requestCode == 255 || PermissionCheckUtil.checkPermissions(this, permissions)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            String notGrantedPermissions = PermissionCheckUtil.getNotGrantedPermissionMsg(this, permissions, grantResults);
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, notGrantedPermissions);
        }
    }

    /**
     * Inner class, so each call edits the enclosing activity's frame views directly; it works only
     * after onCreate has looked those views up.
     */
    public class ActionBar {
        public ActionBar() {
        }

        /**
         * 设置 选项Text
         */
        public void setOptionTv(String str) {
            // Text and image option buttons are alternatives: showing the text hides the image
            // button.
            tv_nav_option.setVisibility(View.VISIBLE);
            tv_nav_option.setText(str);
            //隐藏图片
            optionImgBtn.setVisibility(View.GONE);
        }

        public void setBackDrawable(Drawable drawable) {
            backImgBtn.setVisibility(View.VISIBLE);
            backImgBtn.setImageDrawable(drawable);
        }

        public void setOptionDrawable(Drawable drawable) {
            optionImgBtn.setVisibility(View.VISIBLE);
            optionImgBtn.setImageDrawable(drawable);
        }

        public void setOptionVisible(int visible) {
            optionImgBtn.setVisibility(visible);
        }

        public void setTitle(String title) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        public void setTitle(@StringRes int resId) {
            setTitle(getString(resId));
        }

        /**
         * A null or empty subtitle hides the view instead of showing blank text; nonempty text
         * also gets the gray text color.
         */
        public void setSubTitle(String subTitle) {
            if(!TextUtils.isEmpty(subTitle)) {
                subTitleTextView.setVisibility(View.VISIBLE);
                subTitleTextView.setText(subTitle);
                subTitleTextView.setTextColor(getResources().getColor(R.color.color_gray_text));
            } else {
                subTitleTextView.setVisibility(View.GONE);
            }
        }

        public void setActionBarVisibility(int visibility) {
            actionBarContainer.setVisibility(visibility);
        }

        /**
         * 设置居中标题
         */
        public void setMiddleTitle(String namestr) {
            // Follows the same null-or-empty rule as setSubTitle.
            if(!TextUtils.isEmpty(namestr)) {
                tvMidTitle.setVisibility(View.VISIBLE);
                tvMidTitle.setText(namestr);
            } else {
                tvMidTitle.setVisibility(View.GONE);
            }
        }

        /**
         * 添加full screen 的 actionbar  返回根 View
         */
        public View setActionBar(int resId) {

            // The standard back, option and title views are hidden so the custom layout takes over
            // the bar.
            backImgBtn.setVisibility(View.GONE);
            optionImgBtn.setVisibility(View.GONE);
            titleLinearLayout.setVisibility(View.GONE);

            // Inflating with a root attaches the layout to the container and returns the container
            // itself, not the inflated layout's own root view.
            return LayoutInflater.from(BaseActivity.this).inflate(resId, actionBarContainer);
        }
    }

    @Override
    protected void onDestroy() {
        RceLog.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
