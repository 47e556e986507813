/*
 * Three controls drive the flow: the country row starts SelectCountryActivity and takes its answer
 * in onActivityResult, the send-code text calls requestCode, and the register button calls
 * register. requestCode and the DownTimer callbacks share sendCodeTextView, which is disabled and
 * shows a countdown for 60 seconds or until the code request fails; onFinish restores it.
 * Messages, errors included, go to the registerToast text view; only success uses a Toast.
 * register chains two AuthTask calls, so the account request is made only after the code is
 * verified.
 */
package cn.rongcloud.rce.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.RegisterInfo;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.downtime.DownTimer;
import cn.rongcloud.rce.ui.utils.downtime.DownTimerListener;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;

/**
 * Registers a visitor account from the login screen: the user picks a country code
 * (SelectCountryActivity), asks AuthTask for a code sent to the mobile number, and then enters the
 * code, a name and a password. The code is checked first (verifyCode gives the verify token), then
 * the account is registered with that token; on success the screen closes.
 */
public class RegisterActivity extends BaseActivity implements DownTimerListener {

    /**
     * Matched in onActivityResult to recognise the country picker's reply.
     */
    private static final int REQUEST_COUNTRY = 1;

    private TextView countryTextView;
    private ClearWriteEditText mobileEditText;
    private ClearWriteEditText verifyCodeEditText;
    private ClearWriteEditText nameEditText;
    private ClearWriteEditText passwordEditText;
    private TextView sendCodeTextView;
    private TextView registerToast;
    /**
     * Created anew for each code request, and null until the first one, which onDestroy checks
     * for.
     */
    private DownTimer downTimer;
    /** Dialling code without the "+", sent as the zone. */
    private String zipCode = "86";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_register);
        countryTextView = (TextView) findViewById(R.id.tv_register_country);
        mobileEditText = (ClearWriteEditText) findViewById(R.id.register_mobile);
        verifyCodeEditText = (ClearWriteEditText) findViewById(R.id.register_verify_code);
        nameEditText = (ClearWriteEditText) findViewById(R.id.register_name);
        passwordEditText = (ClearWriteEditText) findViewById(R.id.register_password);
        sendCodeTextView = (TextView) findViewById(R.id.tv_register_send_code);
        registerToast = (TextView) findViewById(R.id.register_toast);
        Button registerButton = (Button) findViewById(R.id.btn_register);

        countryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(RegisterActivity.this, SelectCountryActivity.class), REQUEST_COUNTRY);
            }
        });
        sendCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_register);
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra(SelectCountryActivity.ZIP_CODE);
            // The picker's code may carry a leading "+". For example, "+852" is stored as "852"
            // for the zone, while the label keeps the "+852" form.
            zipCode = code.startsWith("+") ? code.substring(1) : code;
            countryTextView.setText(data.getStringExtra(SelectCountryActivity.COUNTRY_NAME) + " " + code);
        }
    }

    private void requestCode() {
        String mobile = mobileEditText.getText();
        // An empty number stops here with a message, before the control is disabled or the timer
        // is started.
        if (TextUtils.isEmpty(mobile)) {
            registerToast.setText(R.string.rce_account_length_error);
            return;
        }
        // The control is disabled and the countdown started before the server answers, so repeated
        // taps cannot send another request while one is pending or during the following 60
        // seconds.
        sendCodeTextView.setEnabled(false);
        downTimer = new DownTimer();
        downTimer.setListener(this);
        downTimer.startDown(60 * 1000);
        AuthTask.getInstance().registerRequestCode(mobile, new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String code) {
                registerToast.setText(R.string.rce_verify_code_sent_prompt);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                registerToast.setText(ProviderConfig.getReminderMessage(errorCode, RegisterActivity.this));
                // stopDown followed by a direct onFinish call re-enables the control at once, so
                // the user can try again.
                downTimer.stopDown();
                onFinish();
            }
        });
    }

    private void register() {
        final String mobile = mobileEditText.getText();
        final String name = nameEditText.getText();
        final String password = passwordEditText.getText();
        String code = verifyCodeEditText.getText();
        // The password is not in this emptiness check; the length rule below covers it, since an
        // empty password is shorter than 6.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code) || TextUtils.isEmpty(name)) {
            registerToast.setText(R.string.rce_register_input_empty);
            return;
        }
        // The length must be 6 to 16 chars inclusive: 6 and 16 pass, while 5 and 17 are rejected.
        if (password.length() < 6 || password.length() > 16) {
            registerToast.setText(R.string.rce_password_format_error);
            return;
        }
        AuthTask.getInstance().verifyCode(mobile, code, new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String verifyToken) {
                // The token returned by verifyCode, not the typed code, goes with the
                // registration, together with zipCode as last picked (86 by default).
                AuthTask.getInstance().visitorRegister(name, zipCode, mobile, verifyToken, password, new SimpleResultCallback<RegisterInfo>() {
                    @Override
                    public void onSuccessOnUiThread(RegisterInfo registerInfo) {
                        Toast.makeText(RegisterActivity.this, R.string.rce_register_success, Toast.LENGTH_SHORT).show();
                        // The screen closes only after the account is created; no result is set
                        // for the caller.
                        finish();
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        registerToast.setText(ProviderConfig.getReminderMessage(errorCode, RegisterActivity.this));
                    }
                });
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // A failed code check ends the chain, so visitorRegister is not called.
                registerToast.setText(ProviderConfig.getReminderMessage(errorCode, RegisterActivity.this));
            }
        });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Seconds come from integer division: 59500 ms left shows 59.
        sendCodeTextView.setText(getString(R.string.rce_verify_code_get_again)
                + String.format(getString(R.string.rce_time_count_down), millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        // This also runs when called directly from the failed code request, not only when the
        // timer ends.
        sendCodeTextView.setText(R.string.rce_send_code);
        sendCodeTextView.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // downTimer is still null if no code was ever requested.
        if (downTimer != null) {
            downTimer.stopDown();
        }
        super.onDestroy();
    }
}
