/*
 * Resets a forgotten password in three steps: the user requests a code for an account, submits
 * that code, then types a new password twice. One ResetPasswordState field decides which layout
 * section is shown and what the action button does, and it is saved as its ordinal when the
 * activity is recreated. Text watchers switch the send-code link and the action button on and off
 * as fields change. DownTimer callbacks hold back resending for a countdown. The AuthTask
 * callbacks run on the UI thread and move the state forward: a sent code leads to VERIFY_CODE, an
 * accepted code to CHANGE_PASSWORD, and an accepted reset finishes the activity.
 */
package cn.rongcloud.rce.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.utils.downtime.DownTimer;
import cn.rongcloud.rce.ui.utils.downtime.DownTimerListener;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;

import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseActivity implements DownTimerListener, View.OnClickListener {

    /**
     * The whole string must match. It needs one of the listed two- or three-character prefixes
     * followed by exactly eight digits, so a value such as a 13x prefix plus eight digits is 11
     * characters long.
     */
    public static final String MOBILE_PHONE_PATTERN = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[7])|(17[0|3|6|7|8]))\\d{8}$";

    /**
     * Bundle key for the state's ordinal, written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String STATE = "RESET_STATE";

    private static final String STATE_ACCOUNT = "RESET_ACCOUNT";

    private static final String STATE_VERIFICATION_CODE = "RESET_VERIFICATION_CODE";

    private ClearWriteEditText accountClearWriteEditText;

    private ClearWriteEditText verifyCodeClearWriteEditText;

    private ClearWriteEditText passwordClearWriteEditText;

    private ClearWriteEditText passwordConfirmClearWriteEditText;

    private TextView verifyCodeTextView;

    private TextView resetToast;

    private Button actionButton;

    /**
     * Captured from the account field when a code is requested. It is reused for verifyCode and
     * resetPassword, so later edits to the field do not change which account is reset.
     */
    private String account;

    /**
     * Code the user typed, sent to AuthTask.verifyCode.
     */
    private String verifyCode;

    /**
     * Value returned by a successful verifyCode call. It is passed to resetPassword in place of
     * the typed code.
     */
    private String verificationCode;

    /**
     * Countdown currently holding back resending, or null when none is running.
     */
    private DownTimer countDownTimer;

    private View underline;

    private View underlineFocus;

    /**
     * Steps of the flow in order. The ordinals 0, 1 and 2 are what gets saved, so reordering the
     * constants would change how saved state is restored.
     */
    private enum ResetPasswordState {
        RESET_PASSWORD_INIT,
        RESET_PASSWORD_VERIFY_CODE,
        RESET_PASSWORD_CHANGE_PASSWORD;

        // Unknown ordinals fall back to the initial state
        public static ResetPasswordState valueOf(int state) {
            for (ResetPasswordState resetPasswordState : values()) {
                if (state == resetPasswordState.ordinal()) {
                    return resetPasswordState;
                }
            }
            return ResetPasswordState.RESET_PASSWORD_INIT;
        }
    }

    /**
     * Starts at INIT. It moves only forward, to VERIFY_CODE and then CHANGE_PASSWORD, through the
     * AuthTask success callbacks.
     */
    private ResetPasswordState resetPasswordState = ResetPasswordState.RESET_PASSWORD_INIT;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_reset_password);
        // The state must be restored before initView, because initView builds the visible section
        // from it. For example, a saved ordinal of 2 reopens directly on the password section.
        if (savedInstanceState != null) {
            resetPasswordState = ResetPasswordState.valueOf(savedInstanceState.getInt(STATE));
            account = savedInstanceState.getString(STATE_ACCOUNT);
            verificationCode = savedInstanceState.getString(STATE_VERIFICATION_CODE);
        }
        initView();
        verifyCodeTextView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void initView() {
        accountClearWriteEditText = (ClearWriteEditText) findViewById(R.id.account);
        verifyCodeClearWriteEditText = (ClearWriteEditText) findViewById(R.id.verifyCode);
        passwordClearWriteEditText = (ClearWriteEditText) findViewById(R.id.newPassword);
        passwordConfirmClearWriteEditText = (ClearWriteEditText) findViewById(R.id.confirmPassword);
        verifyCodeTextView = (TextView) findViewById(R.id.tv_verifyCode);
        resetToast = (TextView) findViewById(R.id.resetToast);
        actionButton = (Button) findViewById(R.id.actionButton);
        underline = findViewById(R.id.underline);
        underlineFocus = findViewById(R.id.underline_focus);
        updateViewByResetPasswordState();
    }

    /**
     * INIT and VERIFY_CODE both show the account and code section. They differ only in whether the
     * send-code link starts enabled. CHANGE_PASSWORD shows the password section and relabels the
     * action button as OK. The button stays disabled until handlePasswordTextChanged enables it.
     */
    private void updateViewByResetPasswordState() {
        if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_INIT)
                || resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            findViewById(R.id.ll_verifyCode).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_reset_password).setVisibility(View.GONE);
            initEditTextListener();
            if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_INIT)) {
                setVerifyCodeEnable(false);
            } else {
                setVerifyCodeEnable(true);
            }
        } else {
            findViewById(R.id.ll_verifyCode).setVisibility(View.GONE);
            findViewById(R.id.ll_reset_password).setVisibility(View.VISIBLE);
            initPasswordEditTextListener();
            actionButton.setText(R.string.rce_OK);
            actionButton.setEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The ordinal, the captured account and the returned verification value are stored. The
        // typed code is not put in the bundle.
        outState.putInt(STATE, resetPasswordState.ordinal());
        outState.putString(STATE_ACCOUNT, account);
        outState.putString(STATE_VERIFICATION_CODE, verificationCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_verifyCode) {
            handleVerifyCodeClicked();
        } else if (view.getId() == R.id.actionButton) {
            handleActionButtonClicked();
        }
    }

    private void initEditTextListener() {
        accountClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A reminder message is cleared only once an account has been captured and the
                // text now differs from it. Typing before the first request therefore leaves the
                // message alone.
                if (!TextUtils.isEmpty(account) && !account.equals(s.toString())) {
                    resetToast.setText(null);
                }
                // The link is enabled only for 11 characters that also match MOBILE_PHONE_PATTERN,
                // and only while no countdown is running. A 10-digit entry keeps it gray and
                // unclickable.
                setVerifyCodeEnable(countDownTimer == null && s.length() == 11 && isMobileNumber(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verifyCodeClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In INIT the code field does not affect the button. Only after a code has been
                // sent does a non-empty code enable it, and clearing the field disables it again.
                if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
                    if (s.length() > 0) {
                        actionButton.setEnabled(true);
                    } else {
                        actionButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Swaps the plain underline for the focused one while the code field has focus.
        verifyCodeClearWriteEditText.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                underline.setVisibility(focus ? View.GONE : View.VISIBLE);
                underlineFocus.setVisibility(focus ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initPasswordEditTextListener() {
        passwordClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handlePasswordTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordConfirmClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handlePasswordTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Both fields must reach six characters before the button is enabled. The 16-character upper
     * limit and the equality check are only applied on click in handleActionButtonClicked. Any
     * edit also clears a visible reminder message.
     */
    private void handlePasswordTextChanged() {
        String firstPassword = passwordClearWriteEditText.getText();
        String secondPassword = passwordConfirmClearWriteEditText.getText();
        if (firstPassword.length() >= 6 && secondPassword.length() >= 6) {
            actionButton.setEnabled(true);
        } else {
            actionButton.setEnabled(false);
        }
        if (resetToast.getVisibility() == View.VISIBLE) {
            resetToast.setText(null);
        }
    }

    private void handleVerifyCodeClicked() {
        // The account is read again on every request, so the latest field text becomes the account
        // used for the rest of the flow.
        account = accountClearWriteEditText.getText();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.rce_account_length_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (Utils.isNetWorkAvailable(this)) {
            // The countdown starts before the request returns. The link therefore stays locked
            // even while the server call is pending. The length is 60 * 1000 = 60000 milliseconds.
            final DownTimer downTimer = new DownTimer();
            downTimer.setListener(this);
            downTimer.startDown(60 * 1000);
            countDownTimer = downTimer;
            AuthTask.getInstance().requestCode(account, new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String data) {
                    resetToast.setText(R.string.rce_verify_code_sent_prompt);
                    resetToast.setTextColor(getResources().getColor(R.color.color_primary));
                    // Only the state changes here, and the view is not rebuilt. The code section
                    // is already visible, and the code watcher now starts enabling the action
                    // button.
                    resetPasswordState = ResetPasswordState.RESET_PASSWORD_VERIFY_CODE;
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    resetToast.setText(ProviderConfig.getReminderMessage(errorCode, ResetPasswordActivity.this));
                    // For an unknown user the countdown is stopped and the link is reset to its
                    // send label. The link is also disabled, so the account text must change
                    // before it can be used again. Other errors keep the countdown running.
                    if (errorCode.equals(RceErrorCode.USER_NOT_FOUND)) {
                        downTimer.stopDown();
                        if (countDownTimer == downTimer) {
                            countDownTimer = null;
                        }
                        setVerifyCodeEnable(false);
                        verifyCodeTextView.setText(R.string.rce_send_code);
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.rce_group_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleActionButtonClicked() {
        // In INIT the button has no effect, because neither branch matches.
        if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            verifyCode = verifyCodeClearWriteEditText.getText();
            AuthTask.getInstance().verifyCode(account, verifyCode, new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String data) {
                    verificationCode = data;
                    resetPasswordState = ResetPasswordState.RESET_PASSWORD_CHANGE_PASSWORD;
                    // After the state changes, the view switches to the password section, which
                    // also attaches the password watchers. Focus moves to the first password
                    // field, and the message is cleared with its color reset to the reminder
                    // color.
                    updateViewByResetPasswordState();
                    passwordClearWriteEditText.requestFocus();
                    resetToast.setText(null);
                    resetToast.setTextColor(getResources().getColor(R.color.color_remind));
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    resetToast.setTextColor(getResources().getColor(R.color.color_remind));
                    resetToast.setText(ProviderConfig.getReminderMessage(errorCode, ResetPasswordActivity.this));
                }
            });
        } else if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_CHANGE_PASSWORD)) {
            String firstPassword = passwordClearWriteEditText.getText();
            String secondPassword = passwordConfirmClearWriteEditText.getText();
            // Each password must have 6 to 16 characters. For example, "abc123" and "abc124" both
            // pass this check but fail the equality check below, which shows the not-equal
            // message.
            if (!isPasswordLengthValid(firstPassword) || !isPasswordLengthValid(secondPassword)) {
                resetToast.setText(R.string.rce_password_format_error);
                return;
            }
            if (!firstPassword.equals(secondPassword)) {
                resetToast.setText(R.string.rce_change_password_not_equal);
                return;
            }
            // The stored verification value from the verify step is sent here, not the typed code.
            // On success the activity closes.
            AuthTask.getInstance().resetPassword(account, firstPassword, verificationCode, new
                    BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            Toast.makeText(ResetPasswordActivity.this, R.string.rce_reset_password_success,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            super.onFalseOnUiThread(errorCode);
                            // Password-format and network errors get their own messages. Every
                            // other error code falls back to one generic change-password failure
                            // message.
                            if (errorCode.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)) {
                                resetToast.setText(R.string.rce_password_format_error);
                            } else if (errorCode.equals(RceErrorCode.NETWORK_ERROR)) {
                                resetToast.setText(getString(R.string.rce_group_network_error));
                            } else {
                                resetToast.setText(R.string.rce_change_password_error_prompt);
                            }
                        }
                    });
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.rce_reset_password));
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    /**
     * Null or empty input counts as invalid. Otherwise the length must be between 6 and 16,
     * inclusive at both ends.
     */
    private boolean isPasswordLengthValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        if (password.length() >= 6 && password.length() <= 16) {
            return true;
        }

        return false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds are found with integer division. For example, 45500 ms becomes 45, which
        // is formatted into the countdown string and added after the get-again label.
        long time = millisUntilFinished / 1000;
        String timeCountDown = String.format(getResources().getString(R.string.rce_time_count_down), time);
        verifyCodeTextView.setText(getString(R.string.rce_verify_code_get_again) + timeCountDown);
        // Disabling the link on every tick keeps it locked. This matters because the account
        // watcher could otherwise re-enable it when the user edits the number during the
        // countdown.
        setVerifyCodeEnable(false);
    }

    @Override
    public void onFinish() {
        // When the countdown ends, the link drops the seconds suffix and can be clicked again to
        // request another code.
        countDownTimer = null;
        verifyCodeTextView.setText(R.string.rce_verify_code_get_again);
        setVerifyCodeEnable(true);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.stopDown();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        // Hides the keyboard tied to the account field before the normal back handling runs.
        Utils.closeKeyBoard(this, accountClearWriteEditText);
        super.onBackClick();
    }

    /**
     * Clickability and color always change together. The primary color marks the link as active,
     * and gray marks it as locked.
     */
    private void setVerifyCodeEnable(boolean enable) {
        verifyCodeTextView.setClickable(enable);
        verifyCodeTextView.setTextColor(enable ? getResources().getColor(R.color.color_primary) :
                getResources().getColor(R.color.color_gray_text));
    }

    public static boolean isMobileNumber(String mobiles) {
        // The pattern is compiled on every call and must match the whole input.
        return Pattern.compile(MOBILE_PHONE_PATTERN).matcher(mobiles).matches();
    }
}
