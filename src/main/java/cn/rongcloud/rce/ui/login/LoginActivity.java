/*
 * Shows the account and password login screen and reacts to the results that AuthTask reports back
 * through the LoginStateObserver callbacks. onCreate wires the input fields, registers this
 * activity as an observer and hides the register or forgot-password links according to feature
 * flags. login() reads both fields, shows the loading dialog and hands the credentials to
 * AuthTask. The account and pwd fields keep the last submitted values so that onConnectSuccess can
 * forward them to the first-login password reset screen. Failure callbacks dismiss the loading
 * dialog and choose a toast or a dialog from the error code.
 */
package cn.rongcloud.rce.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.ui.MainActivity;
import cn.rongcloud.rce.ui.register.RegisterActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PwdErrorDialog;
import cn.rongcloud.rce.update.UpdateApp;

public class LoginActivity extends BaseNoActionbarActivity implements AuthTask.LoginStateObserver {

    private final String TAG             = getClass().getSimpleName();

    private Button       loginButton;

    private ClearWriteEditText accountClearWriteEditText;

    private ClearWriteEditText pwdClearWriteEditText;

    /**
     * Last submitted account. It starts empty, is prefilled from CacheTask in onCreate, is
     * overwritten by login() and is then passed on in onConnectSuccess.
     */
    private String       account         = "";

    /**
     * Password from the last login() call, kept so onConnectSuccess can pass it to
     * FirstLoginResetPwdActivity as the old password.
     */
    private String       pwd             = "";

    /**
     * Built once at the end of onCreate. login() shows it, and the failure, inactive and destroy
     * paths dismiss it.
     */
    private LoadingDialog loadingDialog;

    private TextView forgetPwdTxt;

    private TextView signUpTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RceLog.d(TAG, "onCreate");
        this.setContentView(R.layout.rce_activity_login);
        loginButton = (Button) findViewById(R.id.loginButton);
        // Clicks do not re-check the input here; the button's enabled state, set by the text
        // watchers, is what holds back an empty account or a short password.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(LoginStatus.LOGIN_STATUS.online);
            }
        });

        accountClearWriteEditText = (ClearWriteEditText) findViewById(R.id.loginAccount);
        pwdClearWriteEditText = (ClearWriteEditText) findViewById(R.id.loginPwd);
        pwdClearWriteEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action validates with toasts turned on. It returns true even
                // when the input is invalid, so the event counts as handled either way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isInputValid(true)) {
                        login(LoginStatus.LOGIN_STATUS.online);
                    }
                    return true;
                }
                return false;
            }
        });

        // On a relogin, the cache and every registered login state observer are cleared before
        // this activity registers itself.
        boolean isRelogin = getIntent().getBooleanExtra(Const.RE_LOGIN, false);
        if (isRelogin) {
            CacheTask.getInstance().clearAllCache();
            AuthTask.getInstance().clearLoginStateObserver();
        }

        AuthTask.getInstance().addLoginStateObserver(this);
        if (!TextUtils.isEmpty(CacheTask.getInstance().getAccount())) {
            this.account = CacheTask.getInstance().getAccount();
        }

        // This runs before initClearEditTextListener, so this setText does not pass through the
        // watchers that toggle the login button.
        accountClearWriteEditText.setText(account);

        initClearEditTextListener();

        forgetPwdTxt = (TextView) findViewById(R.id.tv_forget_password);
        signUpTxt = (TextView) findViewById(R.id.tv_register_newuser);
        forgetPwdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });

        signUpTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // With registration off, the register link is hidden and the forgot-password link is
        // centred in its RelativeLayout parent. In addRule, -1 is the value RelativeLayout uses
        // for TRUE.
        boolean isRegisterEnable = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REGISTRATION);
        if (!isRegisterEnable) {
            signUpTxt.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            forgetPwdTxt.setLayoutParams(lp);
        }
        // This does the same swap for SMS: forgot-password is hidden and the register link is
        // centred. If both flags are off, both links end up hidden.
        boolean isResetPwdEnabled = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_SMS_ENABLE);
        if (!isResetPwdEnabled) {
            forgetPwdTxt.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            signUpTxt.setLayoutParams(lp);
        }

        loadingDialog = LoadingDialog.create(this)
                .setDetailLabel(getString(R.string.rce_logging));

        UpdateApp.checkUpdate(this, null);
    }

    // 页面显示时始终隐藏软键盘
    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Nothing is done here; navigation waits for onConnectSuccess, and the loading dialog is not
     * dismissed on this path.
     */
    @Override
    public void onLoginSuccess() {
        RceLog.d(TAG, "onLoginSuccess");

    }

    @Override
    public void onConnectSuccess() {
        RceLog.d(TAG, "onConnectSuccess");
        // A positive value goes to MainActivity. Zero goes to the first-login reset screen,
        // carrying the account and password from the last login() call. Either branch finishes
        // this activity, and a negative value starts nothing.
        int pwdSecurity = CacheTask.getInstance().getPwdSecurity();
        if (pwdSecurity > 0) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (pwdSecurity == 0) {
            Intent intent = new Intent(this, FirstLoginResetPwdActivity.class);
            intent.putExtra("login_oldPwd", pwd);
            intent.putExtra("login_account", account);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
        RceLog.d(TAG, "onLoginFailure : " + errorCode);
        loadingDialog.dismiss();
        // An unknown user or staff member asks for the account again. The other branches handle
        // lockout, wrong password and device lock, and any other code falls back to the provider's
        // reminder text.
        if (errorCode.equals(RceErrorCode.USER_NOT_FOUND)|| errorCode.equals(RceErrorCode.STAFF_NOT_FOUND)) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_account_input_again));
        } else if (errorCode.equals(RceErrorCode.USER_ACCOUNT_LOCKED)) {
            // Integer division turns milliseconds into whole minutes. For example, 150000 ms
            // becomes 150 s and then 2 minutes; the remainder is dropped.
            long unlock_expiredTime = loginInfo.getUnlockExpiredTime() / 1000 / 60;//毫秒转分钟
            String title = getString(R.string.rce_pwd_errors) + unlock_expiredTime + getString(R.string.rce_pwd_unlock_time);
            // Passing true makes the dialog's negative button only close it, instead of clearing
            // the password.
            showErrorMessageDialog(getString(R.string.rce_pwd_know), title, true);
        } else if (errorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) { // 密码错误
            // -1 marks a missing LoginInfo, which falls through to the plain toast.
            long count = -1;
            if (loginInfo != null) {
                count = loginInfo.getRetryCount();
            }
            // Only 2 or 3 remaining tries get the plural dialog text, and 1 gets the singular
            // text. For example, a count of 3 builds the locked prefix, then 3, then the retry
            // suffix. Counts of 0, 4 or more, and -1 show the generic account or password toast.
            if (count < 4 && count > 1) {
                String title = getString(R.string.rce_pwd_locked) + count + getString(R.string.rce_pwd_retry_time);
                showErrorMessageDialog(getString(R.string.rce_pwd_input_again), title, false);
            } else if (count == 1) {
                String title = getString(R.string.rce_pwd_locked) + count + getString(R.string.rce_pwd_1_retry_time);
                showErrorMessageDialog(getString(R.string.rce_pwd_input_again), title, false);
            } else {
                Utils.showErrorMessageToast(this, getString(R.string.rce_pwd_account_error));
            }
        } else if (errorCode.equals(RceErrorCode.DEVICES_LOCKED)) {//设备锁定
            Toast.makeText(this,R.string.rce_account_is_locked,Toast.LENGTH_SHORT).show();
        } else {
            String errorMsg = ProviderConfig.getReminderMessage(errorCode, this);

            Utils.showErrorMessageToast(this, errorMsg);
        }
    }

    @Override
    public void onReLogin(ITask.ReLoginType type) {
    }

    @Override public void onForceOffline(String message) {
    }

    /**
     * A disabled user gets the USER_DISABLED reminder text, the same one the failure path would
     * produce for that code.
     */
    @Override
    public void onInactive() {
        String errorMsg = ProviderConfig.getReminderMessage(RceErrorCode.USER_DISABLED, this);
        Utils.showErrorMessageToast(LoginActivity.this, errorMsg);
        loadingDialog.dismiss();
    }

    /**
     * The status argument is forwarded to AuthTask, and both callers pass online. Results arrive
     * later through the observer methods above.
     */
    private void login(LoginStatus.LOGIN_STATUS status) {
        loadingDialog.show();
        // Reading the fields here refreshes account and pwd, which onConnectSuccess later reuses.
        account = accountClearWriteEditText.getText();
        pwd = pwdClearWriteEditText.getText();
        RceLog.d(TAG, "login account " + account);
        AuthTask.getInstance().login(account, pwd, status);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The observer stays registered while another screen, such as reset password or register,
        // covers this one. It is dropped here when the activity is finishing, including after the
        // finish() calls in onConnectSuccess, and otherwise in onDestroy.
        if (this.isFinishing()) {
            AuthTask.getInstance().removeLoginStateObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        RceLog.d(TAG, "onDestroy");
        super.onDestroy();
        AuthTask.getInstance().removeLoginStateObserver(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void initClearEditTextListener() {
        accountClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is re-evaluated on every edit with toasts off. The button is enabled only
                // while the account is non-empty and the password has at least 6 characters.
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Using the clear control on the account field also empties the password field.
        accountClearWriteEditText.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View v) {
                pwdClearWriteEditText.setText("");
            }
        });
        pwdClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(isInputValid(false));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * checkPassword only turns the toasts on; the checks are the same either way. The account is
     * checked first, so an empty account reports only the account error even when the password is
     * also short. A 5-character password fails and a 6-character one passes.
     */
    private boolean isInputValid(boolean checkPassword) {
        String account = accountClearWriteEditText.getText();
        if (TextUtils.isEmpty(account)) {
            if (checkPassword) {
                Toast.makeText(this, R.string.rce_login_user_name_invalid,
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        String password = pwdClearWriteEditText.getText();
        if (password.length() < 6) {
            if (checkPassword) {
                Toast.makeText(this, R.string.rce_login_password_invalid,
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    /**
     * 点击空白处时收起软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent gets only touches that no view consumed, such as taps on blank
        // space. On ACTION_UP with a focused view, it hides the keyboard and returns whether
        // hiding succeeded. Other actions, or no focus, go to the default handling.
        if (this.getCurrentFocus() != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                return manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The dialog is titled with the prepared message, and tip is set as its left text. The
     * positive button opens ResetPasswordActivity. The negative button depends on isLocked: for a
     * lockout it just closes the dialog, otherwise it clears the password and toggles the keyboard
     * so the user can retype.
     */
    private void showErrorMessageDialog(String tip, String title, final boolean isLocked) {
        final PwdErrorDialog pwdErrorDialog = new PwdErrorDialog(this);
        pwdErrorDialog.setTitle(title);
        pwdErrorDialog.setLeftTip(tip);
        pwdErrorDialog.setButtonClickedListener(new PwdErrorDialog.OnButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {//重新设置
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }

            @Override
            public void onNegativeButtonClicked() {//重新输入
                if (isLocked) {
                    pwdErrorDialog.dismiss();
                } else {
                    pwdClearWriteEditText.setText("");
                    forceSoftInputOut();
                }
            }
        });
        // Being non-cancellable, the dialog ignores the back key, so one of its two buttons has to
        // be used.
        pwdErrorDialog.setCancelable(false);
        pwdErrorDialog.show();
    }

    /**
     * toggleSoftInput flips the keyboard's current visibility rather than forcing it open. Called
     * after the password is cleared, it shows the keyboard only if the keyboard was hidden.
     */
    private void forceSoftInputOut() {
        // 获取InputMethodManager，这是一个管理输入法的工具类
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 切换输入法键盘的显示状态
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
