/*
 * Confirms a login on another device by QR code. The screen shows which platform asked, and the
 * login button sends the scanned token to QRCodeTask. The token and platform come from the
 * launching intent's extras, and an unknown platform throws during onCreate. A DownTimer started
 * in onCreate marks the token invalid after five minutes and asks QRCodeTask to reset it; after
 * that, the login button only shows an expiry toast. The action bar is hidden, so the cancel and
 * finish buttons are the on-screen ways out.
 */
package cn.rongcloud.rce.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.QRCodeTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.downtime.DownTimer;
import cn.rongcloud.rce.ui.utils.downtime.DownTimerListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 扫二维码登录页面
 */

public class LoginToComputerActivity extends BaseActivity implements DownTimerListener {

    /**
     * Scanned token from the login_token extra. It is read after the click listeners are attached
     * but before any click can run.
     */
    private String token;
    /**
     * Set only by onFinish when the timer expires and never cleared here, so an expired screen
     * stays expired.
     */
    private boolean isInvalid;
    private TextView loginTextStatus;
    private DownTimer downTimer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_login_to_computer);

        loginTextStatus = (TextView) findViewById(R.id.qr_login_txt);
        findViewById(R.id.cancel_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //扫码登陆错误之后的finish按钮，跟取消登陆功能类似
        findViewById(R.id.qr_pager_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.qr_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: expired token first, then a connected IM client, and
                // only then the confirm request.
                if (isInvalid) {
                    Toast.makeText(LoginToComputerActivity.this
                            , R.string.rce_qr_token_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    Toast.makeText(LoginToComputerActivity.this
                            , getString(R.string.rce_qr_network_unavailable) + "," + getString(R.string.rce_qr_network_check), Toast.LENGTH_SHORT).show();
                    return;
                }

                // On success the screen closes. On failure it stays open and shows the same
                // network message as the disconnected case, whatever the error code.
                QRCodeTask.getInstance().confirmLogin(token, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        finish();
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        Toast.makeText(LoginToComputerActivity.this
                                , getString(R.string.rce_qr_network_unavailable) + "," + getString(R.string.rce_qr_network_check), Toast.LENGTH_SHORT).show();                    }
                });
            }
        });

        token = getIntent().getStringExtra("login_token");
        switchText(getPlatformType(getIntent().getStringExtra("login_platform")));

        downTimer = new DownTimer();
        downTimer.setListener(this);
        // 1000*60*5 = 300000 ms, so onFinish runs five minutes after onCreate.
        downTimer.startDown(1000*60*5);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //ignore , no use
    }

    @Override
    public void onFinish() {
        isInvalid = true;
        // The null callback means the result of the reset is not observed here.
        QRCodeTask.getInstance().resetToken(token,null);
    }


    /**
     * This is a linear search over the enum by its string value. A missing or null extra matches
     * nothing and throws, which aborts onCreate.
     */
    private QRCodeManager.PlatformType getPlatformType(String platformType) {
        QRCodeManager.PlatformType[] platformTypes = QRCodeManager.PlatformType.values();
        for (int i = 0; i < platformTypes.length; i++) {
            if (platformTypes[i].getPlatformType().equals(platformType)) {
                return platformTypes[i];
            }
        }
        throw new IllegalArgumentException("can not find platformType of : " + platformType);
    }


    /**
     * Only Windows, Web and Mac set a label; any other enum value leaves the layout's default
     * text.
     */
    private void switchText(QRCodeManager.PlatformType platformType){
        switch (platformType){
            case Windows:
                loginTextStatus.setText(R.string.rce_qr_login_status_windows);
                break;
            case Web:
                loginTextStatus.setText(R.string.rce_qr_login_status_web);
                break;
            case Mac:
                loginTextStatus.setText(R.string.rce_qr_login_status_mac);
                break;
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setActionBarVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // A closed screen no longer resets the token five minutes later.
        if (downTimer != null) {
            downTimer.stopDown();
        }
        super.onDestroy();
    }
}
