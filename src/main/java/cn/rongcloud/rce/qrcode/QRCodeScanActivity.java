/*
 * Ties the camera to the screen's life: it opens in onResume and closes in onPause. Each preview
 * frame is shown, then decoded unless busy is set. A decoded code sets busy, plays the scan
 * feedback and is routed by its URI. busy is cleared again on a failed callback or an unrecognised
 * code, so scanning goes on. A successful callback finishes the activity.
 */
package cn.rongcloud.rce.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.QRCodeTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGroupVO;
import cn.rongcloud.rce.lib.custom.appcan.task.ACServiceTask;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.login.LoginToComputerActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import replacement.camera.Camera;

/**
 * Scans a QR code with the camera (the main screen's "+" → scan). On a code it follows the scan
 * settings (QRCodeManager) and acts on it: a computer's login code (rce://login?token=…&amp;platform=…)
 * is verified with the server and confirmed on LoginToComputerActivity; a group code
 * (rce://chat/group?targetId=…, as QRCodeGenerateActivity draws it) is checked with the IM server,
 * which gives the group, and its chat opens; any other code's text is shown.
 */
public class QRCodeScanActivity extends BaseActivity implements Camera.PreviewCallback {
    /**
     * Shows the latest camera frame.
     */
    private ImageView preview;
    /**
     * Shows the raw text of a code that matches neither deep link.
     */
    private TextView text;
    /** A code is being acted on; the camera's pictures wait. */
    private boolean busy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_qrcode_scan);
        preview = (ImageView) findViewById(R.id.iv_qr_scan_preview);
        text = (TextView) findViewById(R.id.tv_qr_scan_text);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_scan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with Camera.close in onPause, so the camera is held only while the screen is in
        // front.
        Camera.open(this);
    }

    @Override
    protected void onPause() {
        Camera.close(this);
        super.onPause();
    }

    @Override
    public void onPreviewFrame(Bitmap frame) {
        // Every frame is displayed, even while busy; only the decoding is skipped.
        preview.setImageBitmap(frame);
        // While busy, decodeQRCode isn't called and code stays null, so the frame is dropped.
        String code = busy ? null : QRCodeManager.decodeQRCode(frame);
        if (code == null) {
            return;
        }
        // Set before the feedback and the asynchronous call, so frames that arrive meanwhile can't
        // start a second verification or open a second chat.
        busy = true;
        QRCodeManager.onScanned(this);
        Uri uri = Uri.parse(code);
        // Login codes are matched only on scheme and the "login" authority. A missing token or
        // platform parameter comes through as null and is passed on unchanged.
        if (Const.SCHEME.equals(uri.getScheme()) && "login".equals(uri.getAuthority())) {
            verifyLogin(uri.getQueryParameter("token"), uri.getQueryParameter("platform"));
        } else if (Const.SCHEME.equals(uri.getScheme()) && Const.AUTHORITY.equals(uri.getAuthority())
                && "/group".equals(uri.getPath()) && uri.getQueryParameter(Const.TARGET_ID) != null) {
            openGroup(uri.getQueryParameter(Const.TARGET_ID));
        } else {
            // Cleared at once, so the next frame is decoded again.
            text.setText(code);
            busy = false;
        }
    }

    private void verifyLogin(final String token, final String platform) {
        QRCodeTask.getInstance().verifyToken(token, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                // The confirmation screen gets the scanned token and platform as the extras
                // "login_token" and "login_platform".
                Intent intent = new Intent(QRCodeScanActivity.this, LoginToComputerActivity.class);
                intent.putExtra("login_token", token);
                intent.putExtra("login_platform", platform);
                startActivity(intent);
                // Closing the scanner keeps it from reading frames behind the confirmation screen.
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // Cleared so scanning resumes once the toast is shown.
                busy = false;
                // by value: 10122 is also USER_BLOCKED, which valueOf finds first
                if (errorCode.getValue() == RceErrorCode.QRCODE_LOGIN_TOKEN_TIMEOUT.getValue()
                        || errorCode.getValue() == RceErrorCode.QRCODE_LOGIN_TOKEN_INVALID.getValue()) {
                    // Only timeout and invalid-token codes get this message; every other error is
                    // reported as a network problem.
                    Toast.makeText(QRCodeScanActivity.this, R.string.rce_qr_token_invalid, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QRCodeScanActivity.this, getString(R.string.rce_qr_network_unavailable) + ","
                            + getString(R.string.rce_qr_network_check), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openGroup(String groupId) {
        ACServiceTask.getInstance().checkGroupQRCode(groupId, new SimpleResultCallback<AcImGroupVO>() {
            @Override
            public void onSuccessOnUiThread(AcImGroupVO group) {
                // The chat opens with the id and name the server returned, not the scanned text.
                RongIM.getInstance().startConversation(QRCodeScanActivity.this, Conversation.ConversationType.GROUP,
                        group.getGroupId(), group.getGroupName());
                finish();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // Any failure shows the same generic message and lets scanning resume.
                busy = false;
                Toast.makeText(QRCodeScanActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
