/*
 * Checks and submits a new password. onCreate reuses the reset-password layout with only its
 * password section shown and sends the button to changePassword. changePassword checks the length
 * and the confirmation locally, then calls AuthTask.changePassword with the old password. Errors
 * appear in the resetToast text view; success opens MainActivity and closes this screen.
 */
package cn.rongcloud.rce.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.MainActivity;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;

/**
 * Shown after a first login (pwdSecurity 0): the user replaces the password given to them. The
 * old password comes from LoginActivity's "login_oldPwd" extra. On success the first reset is
 * recorded in CacheTask and the main screen opens.
 */
public class FirstLoginResetPwdActivity extends BaseActivity {

    private ClearWriteEditText passwordEditText;
    private ClearWriteEditText passwordConfirmEditText;
    private TextView resetToast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_reset_password);
        // The shared layout also holds a verification-code section, which this screen does not
        // use.
        findViewById(R.id.ll_verifyCode).setVisibility(View.GONE);
        findViewById(R.id.ll_reset_password).setVisibility(View.VISIBLE);
        passwordEditText = (ClearWriteEditText) findViewById(R.id.newPassword);
        passwordConfirmEditText = (ClearWriteEditText) findViewById(R.id.confirmPassword);
        resetToast = (TextView) findViewById(R.id.resetToast);
        Button actionButton = (Button) findViewById(R.id.actionButton);
        actionButton.setText(R.string.rce_OK);
        // The button is enabled from the start, and the checks run when it is tapped.
        actionButton.setEnabled(true);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_first_login_reset_password);
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    private void changePassword() {
        String password = passwordEditText.getText();
        // Accepts 6 to 16 characters inclusive. "abc12" (5 characters) or a 17-character entry
        // fails here, without a server call.
        if (password.length() < 6 || password.length() > 16) {
            resetToast.setText(R.string.rce_password_format_error);
            return;
        }
        // The confirmation must match exactly, case included.
        if (!password.equals(passwordConfirmEditText.getText())) {
            resetToast.setText(R.string.rce_change_password_not_equal);
            return;
        }
        String oldPassword = getIntent().getStringExtra("login_oldPwd");
        AuthTask.getInstance().changePassword(password, oldPassword, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                // Records the completed first reset in CacheTask before leaving this screen.
                CacheTask.getInstance().setFirstResetPwdSuccess(true);
                Toast.makeText(FirstLoginResetPwdActivity.this, R.string.rce_reset_password_success, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(FirstLoginResetPwdActivity.this, MainActivity.class));
                // finish removes this screen, so Back from the main screen does not return to it.
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // Maps the error to a message: a format error and a network error each get their
                // own text, and any other code gets the general change-password error.
                if (errorCode.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)) {
                    resetToast.setText(R.string.rce_password_format_error);
                } else if (errorCode.equals(RceErrorCode.NETWORK_ERROR)) {
                    resetToast.setText(R.string.rce_group_network_error);
                } else {
                    resetToast.setText(R.string.rce_change_password_error_prompt);
                }
            }
        });
    }
}
